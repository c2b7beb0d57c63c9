/*
 * Provides mark schemes, which are named lists of marks, each with a label and a numeric value.
 * They are read from the database through Database queries, and a fixed table of built-in lists is
 * also available. loadScheme and loadMarks each keep a one-entry cache in static fields:
 * currentScheme for schemes, and currentMarks with currentSchemeId and markLabels for marks.
 * getCachedScheme and getNonEmptyMarks look up the keyed maps schemesById and marksBySchemeId,
 * which clearCaches empties. The course and grade helpers first turn a record id into a scheme id,
 * through a Track's end time or a grade's getTime(), and then call those loaders.
 * buildDefaultMarks stands alone and returns its table for a given scheme id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handle the mark schemes
 */
public class MarkSchemes {

	/**
	 * Texts of the marks in the list last built by loadMarks, indexed by category, with one extra
	 * slot for the trailing add entry. Its length is the row count plus one, or zero after a load
	 * for id -1. Only a rebuild in loadMarks replaces it, so it stays in step with currentMarks.
	 */
	public static String[] markLabels;
	/**
	 * Filtered mark lists that getNonEmptyMarks reads, keyed by a scheme id or by a registry
	 * value's time. clearCaches empties it.
	 */
	public static Map<Long, List<Transaction>> marksBySchemeId = new HashMap<Long, List<Transaction>>();
	/**
	 * Schemes already resolved by getCachedScheme, keyed by the record id passed to it. A key may
	 * map to null when loadScheme found no row, so a hit is decided by containsKey and not by a
	 * null result.
	 */
	public static Map<Long, ViewType> schemesById = new HashMap<Long, ViewType>();
	/**
	 * One-entry cache of the last list built by loadMarks, and null until the first load. getMark
	 * reads its size before anything else, so loadMarks must have run before the first getMark
	 * call.
	 */
	public static List<Transaction> currentMarks = null;
	/**
	 * Last scheme that loadScheme read from a database row, reused when the same id is asked for
	 * again. clearCaches does not reset it.
	 */
	public static ViewType currentScheme = null;
	/**
	 * Scheme id that currentMarks belongs to. loadMarks sets it before querying, so it holds -1
	 * after a load for id -1. The start value 1 matters only while currentMarks is still null or
	 * empty.
	 */
	public static long currentSchemeId = 1;

	/**
	 * Load a scheme from the database, using the last loaded one when it has the same id.
	 * Returns null if the scheme is not found.
	 */
	public static ViewType loadScheme(Database db, long scheme_id) {
		// Starts from an empty ViewType. When the id is -1 and does not match the cached scheme,
		// this empty object is returned rather than null.
		ViewType scheme = new ViewType();
		// The cache hit compares ids only, so edits to the stored row made after loading are not
		// seen until another id replaces currentScheme.
		if (currentScheme != null && currentScheme.getId() == scheme_id) {
			scheme = currentScheme;
		}
		else if (scheme_id != -1L) {
			// A null cursor is handled like one with no rows, and any non-null cursor is closed on
			// both paths.
			Cursor cursor = db.queryMarkSchemeById(scheme_id);
			if (cursor != null && cursor.getCount() > 0) {
				// Only the first row is used. Column 0 gives the id, and the name and kind are
				// read through the columns msc_n and msc_t.
				cursor.moveToPosition(0);
				scheme.setId(cursor.getLong(0));
				scheme.setText(cursor.getString(cursor.getColumnIndexOrThrow("msc_n")));
				scheme.setKind(cursor.getInt(cursor.getColumnIndexOrThrow("msc_t")));
				cursor.close();
				// Only a found row replaces the cache, so a failed lookup leaves the earlier
				// currentScheme in place.
				currentScheme = scheme;
			}
			else {
				if (cursor != null) {
					cursor.close();
				}
				// A missing row yields null, which loadSchemeNames takes as the cue to fall back
				// to the resource name.
				scheme = null;
			}
		}
		return scheme;
	}

	/**
	 * Find the mark with the given position in the marks of a scheme
	 */
	public static Transaction getMark(Database db, int category, long scheme_id) {
		// Reloads when the cached list is empty or belongs to another scheme. loadMarks replaces
		// currentMarks, so the search below always runs over the marks of scheme_id.
		if (currentMarks.size() == 0 || scheme_id != currentSchemeId) {
			loadMarks(db, scheme_id);
		}
		// Linear search for the first mark whose category equals the one requested. loadMarks sets
		// the category to the row position, so category 2 gives the third mark and a category
		// equal to the row count gives the trailing add entry. Any other value returns null.
		Iterator<Transaction> iterator = currentMarks.iterator();
		while (iterator.hasNext()) {
			Transaction mark = iterator.next();
			if (mark.getCategory() == category) {
				return mark;
			}
		}
		return null;
	}

	public static int getMarkSchemeId(SharedPreferences preferences) {
		// The preference is stored as text and defaults to "1". A non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(preferences.getString("MARKSCHEMAID", "1"));
	}
	
	/**
	 * Builds the built-in marks for one scheme id. Each entry carries the scheme id, a label, a
	 * numeric value and an empty last argument. Labelled marks come first and blank entries (empty
	 * label, value 0.0) follow. An id that matches no branch gets an empty list.
	 */
	public static List<Transaction> buildDefaultMarks(long scheme_id) {
		List<Transaction> marks = new ArrayList<Transaction>();
		// Values rise from 0.7 for "1+" to 6.0 for "6". Sixteen labels, two blanks and 59 - 13 =
		// 46 more blanks give 64 entries.
		if (scheme_id == 1) {
	        marks.add(new Transaction(scheme_id, "1+", 0.7, ""));
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "1-", 1.3, ""));
	        marks.add(new Transaction(scheme_id, "2+", 1.7, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "2-", 2.3, ""));
	        marks.add(new Transaction(scheme_id, "3+", 2.7, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "3-", 3.3, ""));
	        marks.add(new Transaction(scheme_id, "4+", 3.7, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "4-", 4.3, ""));
	        marks.add(new Transaction(scheme_id, "5+", 4.7, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "5-", 5.3, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "", 0.0, ""));
	        for (int i = 0; i < 59 - 13; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		} else if (scheme_id == 6) {
	        // Six whole marks and 58 blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        for (int i = 0; i < 58; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 2) {
	        // Runs from 15 down to 0 with the highest first. 16 labels and 48 blanks give 64
	        // entries.
	        marks.add(new Transaction(scheme_id, "15", 15.0, ""));
	        marks.add(new Transaction(scheme_id, "14", 14.0, ""));
	        marks.add(new Transaction(scheme_id, "13", 13.0, ""));
	        marks.add(new Transaction(scheme_id, "12", 12.0, ""));
	        marks.add(new Transaction(scheme_id, "11", 11.0, ""));
	        marks.add(new Transaction(scheme_id, "10", 10.0, ""));
	        marks.add(new Transaction(scheme_id, "9", 9.0, ""));
	        marks.add(new Transaction(scheme_id, "8", 8.0, ""));
	        marks.add(new Transaction(scheme_id, "7", 7.0, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "0", 0.0, ""));
	        for (int i = 0; i < 48; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 3) {
	        // 5 labels and 59 blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        for (int i = 0; i < 59; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 4) {
	        // The same labels and values as scheme 1 up to "5", without "5-" and "6". 14 labels
	        // and 50 blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "1+", 0.7, ""));
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "1-", 1.3, ""));
	        marks.add(new Transaction(scheme_id, "2+", 1.7, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "2-", 2.3, ""));
	        marks.add(new Transaction(scheme_id, "3+", 2.7, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "3-", 3.3, ""));
	        marks.add(new Transaction(scheme_id, "4+", 3.7, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "4-", 4.3, ""));
	        marks.add(new Transaction(scheme_id, "5+", 4.7, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        for (int i = 0; i < 50; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 5) {
	        // E and F both carry 0.0, so their values cannot tell them apart. 6 labels and 58
	        // blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "A", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "B", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "C", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "D", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "E", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "F", 0.0, ""));
	        for (int i = 0; i < 58; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 7) {
	        // Half steps are written with a comma, for example "1,5" for 1.5. 11 labels and 53
	        // blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "1,5", 1.5, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "2,5", 2.5, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "3,5", 3.5, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "4,5", 4.5, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "5,5", 5.5, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        for (int i = 0; i < 53; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 8) {
	        // A+ and A share 4.0, and E and F share 0.0, so a value does not pick out one label.
	        // 12 labels and 52 blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "A+", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "A", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "A-", 3.7, ""));
	        marks.add(new Transaction(scheme_id, "B+", 3.3, ""));
	        marks.add(new Transaction(scheme_id, "B", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "B-", 2.7, ""));
	        marks.add(new Transaction(scheme_id, "C+", 2.3, ""));
	        marks.add(new Transaction(scheme_id, "C", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "C-", 1.7, ""));
	        marks.add(new Transaction(scheme_id, "D", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "E", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "F", 0.0, ""));
	        for (int i = 0; i < 52; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 9) {
	        // Values run from 5.0 for A* down to 1.0 for D, and E, F, G and U all carry 0.0. 9
	        // labels and 55 blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "A*", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "A", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "B", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "C", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "D", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "E", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "F", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "G", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "U", 0.0, ""));
	        for (int i = 0; i < 55; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 10) {
	        // All 24 labels carry 0.0, so only the label and the position tell these marks apart.
	        // 40 blanks follow, giving 64 entries.
	        marks.add(new Transaction(scheme_id, "1a", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "1b", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "1c", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "2a", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "2b", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "2c", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "3a", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "3b", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "3c", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "4a", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "4b", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "4c", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "5a", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "5b", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "5c", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "6a", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "6b", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "6c", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "7a", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "7b", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "7c", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "8a", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "8b", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "8c", 0.0, ""));
	        for (int i = 0; i < 40; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 11) {
	        // Runs from 10 down to 0. 11 labels and 53 blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "10", 10.0, ""));
	        marks.add(new Transaction(scheme_id, "9", 9.0, ""));
	        marks.add(new Transaction(scheme_id, "8", 8.0, ""));
	        marks.add(new Transaction(scheme_id, "7", 7.0, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "0", 0.0, ""));
	        for (int i = 0; i < 53; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 12) {
	        // Quarter steps run from 10 down to 0.75. "+" is a quarter above the digit, "½" a half
	        // above and "-" a quarter below, so "9+" is 9.25, "9½" is 9.5 and "10-" is 9.75. 38
	        // labels and 60 - 34 = 26 blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "10", 10.0, ""));
	        marks.add(new Transaction(scheme_id, "10-", 9.75, ""));
	        marks.add(new Transaction(scheme_id, "9½", 9.5, ""));
	        marks.add(new Transaction(scheme_id, "9+", 9.25, ""));
	        marks.add(new Transaction(scheme_id, "9", 9.0, ""));
	        marks.add(new Transaction(scheme_id, "9-", 8.75, ""));
	        marks.add(new Transaction(scheme_id, "8½", 8.5, ""));
	        marks.add(new Transaction(scheme_id, "8+", 8.25, ""));
	        marks.add(new Transaction(scheme_id, "8", 8.0, ""));
	        marks.add(new Transaction(scheme_id, "8-", 7.75, ""));
	        marks.add(new Transaction(scheme_id, "7½", 7.5, ""));
	        marks.add(new Transaction(scheme_id, "7+", 7.25, ""));
	        marks.add(new Transaction(scheme_id, "7", 7.0, ""));
	        marks.add(new Transaction(scheme_id, "7-", 6.75, ""));
	        marks.add(new Transaction(scheme_id, "6½", 6.5, ""));
	        marks.add(new Transaction(scheme_id, "6+", 6.25, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "6-", 5.75, ""));
	        marks.add(new Transaction(scheme_id, "5½", 5.5, ""));
	        marks.add(new Transaction(scheme_id, "5+", 5.25, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "5-", 4.75, ""));
	        marks.add(new Transaction(scheme_id, "4½", 4.5, ""));
	        marks.add(new Transaction(scheme_id, "4+", 4.25, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "4-", 3.75, ""));
	        marks.add(new Transaction(scheme_id, "3½", 3.5, ""));
	        marks.add(new Transaction(scheme_id, "3+", 3.25, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "3-", 2.75, ""));
	        marks.add(new Transaction(scheme_id, "2½", 2.5, ""));
	        marks.add(new Transaction(scheme_id, "2+", 2.25, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "2-", 1.75, ""));
	        marks.add(new Transaction(scheme_id, "1½", 1.5, ""));
	        marks.add(new Transaction(scheme_id, "1+", 1.25, ""));
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "1-", 0.75, ""));
	        for (int i = 0; i < 60 - 34; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 13) {
	        // Generated rather than listed. k takes the whole numbers 10 to 64, so there are 55
	        // entries with values k / 10 from 1.0 to 6.4. For k = 23 the value is 2.3 and the
	        // label is that value formatted with the pattern #0.0. No blanks are added.
	        DecimalFormat df = UiUtils.createFormat("#0.0");
	        for (double k = 10.; k <= 64.; k += 1.)
	            marks.add(new Transaction(scheme_id, df.format(k / 10.), k / 10., ""));
		}
		else if (scheme_id == 15) {
	        // Half steps run from 10 down to 0 with comma labels. 21 labels and 47 blanks give 68
	        // entries.
	        marks.add(new Transaction(scheme_id, "10", 10.0, ""));
	        marks.add(new Transaction(scheme_id, "9,5", 9.5, ""));
	        marks.add(new Transaction(scheme_id, "9", 9.0, ""));
	        marks.add(new Transaction(scheme_id, "8,5", 8.5, ""));
	        marks.add(new Transaction(scheme_id, "8", 8.0, ""));
	        marks.add(new Transaction(scheme_id, "7,5", 7.5, ""));
	        marks.add(new Transaction(scheme_id, "7", 7.0, ""));
	        marks.add(new Transaction(scheme_id, "6,5", 6.5, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "5,5", 5.5, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "4,5", 4.5, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "3,5", 3.5, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "2,5", 2.5, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "1,5", 1.5, ""));
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "0,5", 0.5, ""));
	        marks.add(new Transaction(scheme_id, "0", 0.0, ""));
	        for (int i = 0; i < 47; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 14) {
	        // Half steps run from 20 down to 0. 41 labels and 27 blanks give 68 entries.
	        marks.add(new Transaction(scheme_id, "20", 20.0, ""));
	        marks.add(new Transaction(scheme_id, "19,5", 19.5, ""));
	        marks.add(new Transaction(scheme_id, "19", 19.0, ""));
	        marks.add(new Transaction(scheme_id, "18,5", 18.5, ""));
	        marks.add(new Transaction(scheme_id, "18", 18.0, ""));
	        marks.add(new Transaction(scheme_id, "17,5", 17.5, ""));
	        marks.add(new Transaction(scheme_id, "17", 17.0, ""));
	        marks.add(new Transaction(scheme_id, "16,5", 16.5, ""));
	        marks.add(new Transaction(scheme_id, "16", 16.0, ""));
	        marks.add(new Transaction(scheme_id, "15,5", 15.5, ""));
	        marks.add(new Transaction(scheme_id, "15", 15.0, ""));
	        marks.add(new Transaction(scheme_id, "14,5", 14.5, ""));
	        marks.add(new Transaction(scheme_id, "14", 14.0, ""));
	        marks.add(new Transaction(scheme_id, "13,5", 13.5, ""));
	        marks.add(new Transaction(scheme_id, "13", 13.0, ""));
	        marks.add(new Transaction(scheme_id, "12,5", 12.5, ""));
	        marks.add(new Transaction(scheme_id, "12", 12.0, ""));
	        marks.add(new Transaction(scheme_id, "11,5", 11.5, ""));
	        marks.add(new Transaction(scheme_id, "11", 11.0, ""));
	        marks.add(new Transaction(scheme_id, "10,5", 10.5, ""));
	        marks.add(new Transaction(scheme_id, "10", 10.0, ""));
	        marks.add(new Transaction(scheme_id, "9,5", 9.5, ""));
	        marks.add(new Transaction(scheme_id, "9", 9.0, ""));
	        marks.add(new Transaction(scheme_id, "8,5", 8.5, ""));
	        marks.add(new Transaction(scheme_id, "8", 8.0, ""));
	        marks.add(new Transaction(scheme_id, "7,5", 7.5, ""));
	        marks.add(new Transaction(scheme_id, "7", 7.0, ""));
	        marks.add(new Transaction(scheme_id, "6,5", 6.5, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "5,5", 5.5, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "4,5", 4.5, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "3,5", 3.5, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "2,5", 2.5, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "1,5", 1.5, ""));
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "0,5", 0.5, ""));
	        marks.add(new Transaction(scheme_id, "0", 0.0, ""));
	        for (int i = 0; i < 27; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 16) {
	        // Scheme 1's labels with a comma half step added after each digit's "-" mark, for
	        // example "1,5" at 1.5 between "1-" at 1.3 and "2+" at 1.7. 21 labels, 2 blanks and 41
	        // more blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "1+", 0.7, ""));
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "1-", 1.3, ""));
	        marks.add(new Transaction(scheme_id, "1,5", 1.5, ""));
	        marks.add(new Transaction(scheme_id, "2+", 1.7, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "2-", 2.3, ""));
	        marks.add(new Transaction(scheme_id, "2,5", 2.5, ""));
	        marks.add(new Transaction(scheme_id, "3+", 2.7, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "3-", 3.3, ""));
	        marks.add(new Transaction(scheme_id, "3,5", 3.5, ""));
	        marks.add(new Transaction(scheme_id, "4+", 3.7, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "4-", 4.3, ""));
	        marks.add(new Transaction(scheme_id, "4,5", 4.5, ""));
	        marks.add(new Transaction(scheme_id, "5+", 4.7, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "5-", 5.3, ""));
	        marks.add(new Transaction(scheme_id, "5,5", 5.5, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "", 0.0, ""));
	        marks.add(new Transaction(scheme_id, "", 0.0, ""));
	        for (int i = 0; i < 41; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 17) {
	        // Starts at "1" with no "1+" and adds "6+" at 5.7. 16 labels, 1 blank and 47 more
	        // blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "1-", 1.3, ""));
	        marks.add(new Transaction(scheme_id, "2+", 1.7, ""));
	        marks.add(new Transaction(scheme_id, "2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "2-", 2.3, ""));
	        marks.add(new Transaction(scheme_id, "3+", 2.7, ""));
	        marks.add(new Transaction(scheme_id, "3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "3-", 3.3, ""));
	        marks.add(new Transaction(scheme_id, "4+", 3.7, ""));
	        marks.add(new Transaction(scheme_id, "4", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "4-", 4.3, ""));
	        marks.add(new Transaction(scheme_id, "5+", 4.7, ""));
	        marks.add(new Transaction(scheme_id, "5", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "5-", 5.3, ""));
	        marks.add(new Transaction(scheme_id, "6+", 5.7, ""));
	        marks.add(new Transaction(scheme_id, "6", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "", 0.0, ""));
	        for (int i = 0; i < 47; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 18) {
	        // Thirds are written with two decimals. Each "+" is 0.34 below its whole value and
	        // each "-" 0.33 above it, for example "E2+" 1.66, "E2" 2.0 and "E2-" 2.33. "E4/G1"
	        // joins the two series at 4.0. 25 labels and 39 blanks give 64 entries.
	        marks.add(new Transaction(scheme_id, "E1+", 0.66, ""));
	        marks.add(new Transaction(scheme_id, "E1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "E1-", 1.33, ""));
	        marks.add(new Transaction(scheme_id, "E2+", 1.66, ""));
	        marks.add(new Transaction(scheme_id, "E2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "E2-", 2.33, ""));
	        marks.add(new Transaction(scheme_id, "E3+", 2.66, ""));
	        marks.add(new Transaction(scheme_id, "E3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "E3-", 3.33, ""));
	        marks.add(new Transaction(scheme_id, "E4/G1+", 3.66, ""));
	        marks.add(new Transaction(scheme_id, "E4/G1", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "E4/G1-", 4.33, ""));
	        marks.add(new Transaction(scheme_id, "G2+", 4.66, ""));
	        marks.add(new Transaction(scheme_id, "G2", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "G2-", 5.33, ""));
	        marks.add(new Transaction(scheme_id, "G3+", 5.66, ""));
	        marks.add(new Transaction(scheme_id, "G3", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "G3-", 6.33, ""));
	        marks.add(new Transaction(scheme_id, "G4+", 6.66, ""));
	        marks.add(new Transaction(scheme_id, "G4", 7.0, ""));
	        marks.add(new Transaction(scheme_id, "G4-", 7.33, ""));
	        marks.add(new Transaction(scheme_id, "G5+", 7.66, ""));
	        marks.add(new Transaction(scheme_id, "G5", 8.0, ""));
	        marks.add(new Transaction(scheme_id, "G5-", 8.33, ""));
	        marks.add(new Transaction(scheme_id, "G6", 9.0, ""));
	        for (int i = 0; i < 39; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 19) {
	        // Whole values only, from 1.0 for E1 to 9.0 for G6. 9 labels and 55 blanks give 64
	        // entries.
	        marks.add(new Transaction(scheme_id, "E1", 1.0, ""));
	        marks.add(new Transaction(scheme_id, "E2", 2.0, ""));
	        marks.add(new Transaction(scheme_id, "E3", 3.0, ""));
	        marks.add(new Transaction(scheme_id, "E4/G1", 4.0, ""));
	        marks.add(new Transaction(scheme_id, "G2", 5.0, ""));
	        marks.add(new Transaction(scheme_id, "G3", 6.0, ""));
	        marks.add(new Transaction(scheme_id, "G4", 7.0, ""));
	        marks.add(new Transaction(scheme_id, "G5", 8.0, ""));
	        marks.add(new Transaction(scheme_id, "G6", 9.0, ""));
	        for (int i = 0; i < 55; i++)
	            marks.add(new Transaction(scheme_id, "", 0.0, ""));
		}
		else if (scheme_id == 0) {
	        // Numeric scheme with 59 + 4 = 63 entries labelled "0" to "62", each value equal to
	        // its index.
	        for (int i = 0; i < 59 + 4; i++)
				marks.add(new Transaction(scheme_id, "" + i, i, ""));
		}
		// A new list is built on every call, so a caller may change it without affecting other
		// callers.
		return marks;
	}
	
	/**
	 * Makes one NamedItem per entry of the markingSchemas string array, using the array index as
	 * both the item id and the scheme id. A name found in the database takes precedence over the
	 * resource name. Each successful loadScheme call replaces currentScheme, so once the loop ends
	 * that cache holds the last scheme found.
	 */
	public static List<NamedItem> loadSchemeNames(Context context, Database db) {
        List<NamedItem> schemes = new ArrayList<NamedItem>();
        String[] schemaNames = context.getResources().getStringArray(R.array.markingSchemas);
        for (int i = 0; i < schemaNames.length; i++) {
        	NamedItem li = new NamedItem();
        	li.setId(i);
        	ViewType scheme = MarkSchemes.loadScheme(db, i);
        	if (scheme != null) {
            	li.setText(scheme.getText());
        	}
        	else {
            	// The index is never -1, so loadScheme returns null only when the row is missing,
            	// and the resource text fills in.
            	li.setText(schemaNames[i]);
        	}
            schemes.add(li);
        }
		return schemes;
	}

	/**
	 *  Load and return the marks of a scheme, using the cached
	 *  list when it belongs to the same scheme
	 */
	public static List<Transaction> loadMarks(Database db, long scheme_id) {
		List<Transaction> marks;
        // A cache hit needs a non-empty list for the same id. A real scheme always yields at least
        // the trailing add entry, so repeat calls hit. Id -1 leaves an empty list and is therefore
        // rebuilt every time.
        if (currentMarks != null && currentMarks.size() > 0 && scheme_id == currentSchemeId) {
        	marks = currentMarks;
        }
        else {
        	marks = new ArrayList<Transaction>();
        	// Set before the query, so currentSchemeId names the new scheme even on the -1 path.
        	currentSchemeId = scheme_id; 

		    if (scheme_id != -1L) {
	    	    // The resource names are indexed by the scheme id, so scheme_id must lie between 0
	    	    // and the array length minus one, or the lookup throws
	    	    // ArrayIndexOutOfBoundsException. The name found is passed to queryMarkScheme
	    	    // together with the id.
	    	    String[] schemaNames = Database.context.getResources().getStringArray(R.array.markingSchemas);
	            Cursor cursor = db.queryMarkScheme(scheme_id, schemaNames[(int) scheme_id]);
	            int rowCount = cursor.getCount();
	            int i = 0;
	            // One slot per row plus one for the add entry. With 3 rows the array has length 4:
	            // the rows take indexes 0 to 2 and the add entry takes index 3.
	            markLabels = new String[rowCount + 1];
	            // Each row maps column 0 to the id, and the columns markname, markvalue,
	            // markdescription and markschema to text, amount, label and timestamp. The
	            // category is the row position, which getMark searches on and which also indexes
	            // markLabels.
	            for (i = 0; i < rowCount; i++) {
		        	cursor.moveToPosition(i);
	            	Transaction m = new Transaction();
		            m.setId(cursor.getLong(0));
		            m.setText(cursor.getString(cursor.getColumnIndexOrThrow("markname")));
		            m.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("markvalue")));
		            m.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("markdescription")));
		            m.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("markschema")));
		            m.setCategory(i);
		            markLabels[i] = m.getText();
		        	marks.add(m);
	           }
	           cursor.close();
	           // Extra entry at the end for adding a new mark
	           Transaction m = new Transaction();
	           // The trailing "add mark" entry uses id 99999, amount 999 and schema -1, so it
	           // cannot be taken for a database row. Its category is the row count, one past the
	           // last real mark, because i equals rowCount after the loop.
	           m.setId(99999L);
	           // The add entry's text comes from the add_mark string resource, so getNonEmptyMarks
	           // keeps this entry whenever that string is non-empty.
	           m.setText(UiUtils.getString(Database.context, R.string.add_mark).toString()); 
	           m.setAmount(999.);
	           m.setLabel("");
	           m.setTimestamp(-1L);
	           m.setCategory(i);
	           markLabels[i] = m.getText();
	           marks.add(m);
		    }
	        else {
	           // For id -1 no query runs, the labels array is empty and the cached list stays
	           // empty.
	           markLabels = new String[0];
		    }
            // Only a rebuild replaces the cache. Callers receive the cached list object itself, so
            // changing a returned list changes what later calls return.
            currentMarks = marks;
        }
        return marks;
	}
	
	/**
	 * Treats grade_id as a record id. The Track found for it supplies the scheme id through
	 * toSchemeId, and loadMarks reads that scheme. Returns null for -1. A missing Track, or one
	 * whose end time is -1, yields scheme id -1, so loadMarks then returns an empty list.
	 */
	public static List<Transaction> getMarksForCourse(Database db, long grade_id) {
		List<Transaction> mx = null;
    	if (grade_id != -1L) {
    		Track course = DbRecordLoader.findItemById(Database.context, db, grade_id);
    		mx = loadMarks(db, toSchemeId(course).longValue());
    	}
    	return mx;
	}
	
	public static ViewType getSchemeForCourse(Database db, long grade_id) {
		ViewType scheme = null;
    	// Returns null for id -1 or for a grade the registry does not hold. Otherwise the registry
    	// value's getTime() becomes the key passed to getCachedScheme.
    	if (grade_id != -1L && Registry.valuesById.containsKey(grade_id)) {
    		scheme = MarkSchemes.getCachedScheme(db, Registry.valuesById.get(grade_id).getTime());
    	}
    	return scheme;
	}
    
    /**
     * Memoises loadScheme per key, and the key is used as a record id to find a Track whose end
     * time is the scheme id. A missing Track gives -1, so loadScheme returns a fresh empty
     * ViewType, which is cached like any other result; a null from loadScheme is cached too.
     */
    public static ViewType getCachedScheme(Database db, long schemeId) {
    	ViewType scheme;
    	if (schemeId != -1L) {
    		if (schemesById.containsKey(schemeId)) {
        		scheme = schemesById.get(schemeId);
    		}
    		else {
	    		Track course = DbRecordLoader.findItemById(Database.context, db, schemeId); 
	    		scheme = MarkSchemes.loadScheme(db, MarkSchemes.toSchemeId(course));
	    		schemesById.put(schemeId, scheme);
    		}
    	}
    	else {
    		scheme = null;
    	}
		return scheme;
    }

	public static void clearCaches() {
		// Only the two maps are emptied. currentScheme, currentMarks, currentSchemeId and
		// markLabels keep their values, so loadScheme and loadMarks can still return earlier
		// results for the same id.
		schemesById.clear();
		marksBySchemeId.clear();
	}

	public static Long toSchemeId(Track course) {
		// The scheme id is the Track's end time. For example, an end time of 12 gives 12, while a
		// null Track or an end time of -1 gives -1.
		Long scheme_id = new Long(-1L);
		if (course != null && course.getEndTime() != -1L)
			scheme_id = new Long(course.getEndTime());
		return scheme_id;
	}
	
	/**
	 * If no scheme_id is given, take it from the grade
	 */
	public static List<Transaction> getMarks(Database db, long grade_id, long scheme_id) {
		// With no scheme given, the grade supplies it. If the result is still -1, null is
		// returned.
		if (scheme_id == -1L) {
			scheme_id = getSchemeIdForCourse(db, grade_id);
		}
		// The scheme id is passed as the record id that getMarksForCourse uses to find a Track,
		// and that Track's end time then selects the marks to load.
		return  (scheme_id == -1L ? null : getMarksForCourse(db, scheme_id));
	}

	/**
	 * Returns -1 for grade id -1. Otherwise it returns the found grade's getTime() value, which
	 * getMarks uses as the scheme id.
	 */
	public static long getSchemeIdForCourse(Database db, long grade_id) {
		long scheme_id = -1L;
		Price grade = null;
    	if (grade_id != -1L) {
    		grade = DbRecordLoader.findGradeById(db, grade_id);
    		scheme_id = grade.getTime();
    	}
    	return scheme_id;
	}

	/**
	 * If no scheme_id is given, take it from the grade.
	 * 
	 * Trim the list to only have non-blank marks
	 */
	public static List<Transaction> getNonEmptyMarks(SharedPreferences preferences, Database db, long grade_id, long scheme_id) {
		List<Transaction> marks = new ArrayList<Transaction>();
		long cacheKey;
		// The registry supplies the key only when a grade is given without a scheme and the
		// registry knows that grade. Otherwise scheme_id, which may be -1, is the key.
		if (grade_id != -1L && scheme_id == -1L &&
			Registry.valuesById.containsKey(grade_id)) {
			cacheKey = Registry.valuesById.get(grade_id).getTime();
		}
		else {
			cacheKey = scheme_id;
		}
        // A cache hit returns the stored list itself, not a copy. On a miss a new filtered list is
        // built from getMarks for this call.
        if (MarkSchemes.marksBySchemeId.containsKey(cacheKey)) {
			marks = MarkSchemes.marksBySchemeId.get(cacheKey);
		}
		else {
			marks = new ArrayList<Transaction>();
			List<Transaction> mx = MarkSchemes.getMarks(db, grade_id, scheme_id);
			// getMarks returns null when no scheme can be found, which leaves the result empty
			// rather than null.
			if (mx != null) {
			    for (Transaction t: mx) {
			    	// Keeps entries whose text is non-null and non-empty, in their original order,
			    	// so the categories of the kept marks may skip numbers. For example,
			    	// categories 0, 1 and 3 remain when row 2 had empty text.
			    	if (t.getText() != null && t.getText().length() > 0) {
			    		marks.add(t);
			    	}
			    }
			}
		 }
		return marks;
	}
}
