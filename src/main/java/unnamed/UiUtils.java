/*
 * Gathers static helpers that the screens call instead of repeating platform code. Numbers typed
 * by the user pass through textOf, which trims and turns a comma into a dot, and then through
 * parsers that return a default instead of throwing. Values a screen needs on start are looked up
 * first in the saved state and only then in the intent extras. The message, question and view
 * dialogs end in the private show builder, which leaves out a missing title, an empty message, a
 * zero or -1 icon and an absent negative text; the list and date dialogs build their own. Many
 * public methods are aliases that forward to one of these cores.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass_d.R;

/**
 * Shared helpers of the screens: inflating layouts, binding form fields, reading extras and
 * numbers, formats, screen sizes and the standard dialogs.
 */
public class UiUtils {

	/**
	 * Three names for the same single newline; the dialog joiners use NEWLINE.
	 */
	public static final String LINE_BREAK = "\n";
	public static final String NEWLINE = "\n";
	public static final String lineSeparator = "\n";
	/** Decimal places of target values. */
	public static final int TARGET_DIGITS = 2;
	/** Two to five decimals. */
	public static final String VALUE_PATTERN = "##0.00###";
	/**
	 * At most two decimals, and none if the value is whole. formatScore builds the same pattern
	 * inline.
	 */
	public static final String defaultNumberFormat = "##0.##";

	/** Default category colours, picked by index. */
	private static final int[] CATEGORY_COLORS = { 0xFFFFFFFF, 0xFFE57373, 0xFF81C784, 0xFF64B5F6,
			0xFFFFD54F, 0xFFBA68C8, 0xFF4DB6AC, 0xFFFF8A65, 0xFFA1887F, 0xFF90A4AE, 0xFFF06292,
			0xFFAED581, 0xFF7986CB, 0xFFFFB74D, 0xFF4FC3F7, 0xFFDCE775 };

	// ---------------------------------------------------------------- texts

	private static CharSequence res(Context context, int resId) {
		// Both -1 and 0 mean no resource, so an optional title or message id can be passed as
		// either. The null result then makes show leave that part out.
		return (resId == -1 || resId == 0) ? null : context.getText(resId);
	}

	/**
	 * This and the next five are plain context.getString aliases. They throw for an unknown id,
	 * unlike res, which maps -1 and 0 to null.
	 */
	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getText(Context context, int resId) {
		return context.getString(resId);
	}

	public static String loadString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String loadText(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getResourceText(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getStringRes(Context context, int resId) {
		return context.getString(resId);
	}

	/** A resource text as column alias in SQL: blanks become underscores, so that callers can join it to a prefix. */
	public static String getLabelText(Context context, int resId) {
		// Example: a label "Mark 1" becomes "Mark_1", which can stand as an SQL alias without
		// quoting.
		return context.getString(resId).replace(' ', '_');
	}

	/** The progress text of a task started with a string resource as its mode. */
	public static CharSequence getProgressMessage(Context context, int resId) {
		// Returns the resource as styled text, so any markup in it is kept, unlike getString.
		return context.getText(resId);
	}

	/** A value from an array resource, e.g. a day count; def where the entry is no number. */
	public static int getArrayValue(Context context, int index, int arrayRes, int def) {
		// First tries the entry as text, so a string array of numbers works. If that throws for
		// any reason (a bad index, text that is no number), it reads the same index from an int
		// array. Only when that also fails does it return def.
		try {
			String[] values = context.getResources().getStringArray(arrayRes);
			return Integer.parseInt(values[index].trim());
		} catch (Exception e) {
			try {
				return context.getResources().getIntArray(arrayRes)[index];
			} catch (Exception e2) {
				return def;
			}
		}
	}

	public static String abbreviate(String text, int length) {
		return truncate(text, length);
	}

	public static String shorten(String text, int length) {
		return truncate(text, length);
	}

	/**
	 * Cuts to at most length characters, and null gives an empty string. length must not be
	 * negative, or substring throws for any non-empty text.
	 */
	public static String truncate(String text, int length) {
		if (text == null) {
			return "";
		}
		return text.length() > length ? text.substring(0, length) : text;
	}

	public static String normalizeText(String text) {
		return text == null ? "" : text.trim();
	}

	/**
	 * A null list gives an empty array; otherwise each label is the item's getText, in list order.
	 */
	public static String[] toLabelArray(List<? extends NamedItem> items) {
		String[] labels = new String[items == null ? 0 : items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = items.get(i).getText();
		}
		return labels;
	}

	// ---------------------------------------------------------------- formats

	public static DecimalFormat createFormat(String pattern) {
		return new DecimalFormat(pattern);
	}

	/** A format with the given number of decimal places, e.g. 2 gives "#0.00". */
	public static DecimalFormat createFormat(int places) {
		// Example: places 3 gives "#0.000"; zero or a negative count gives "#0", whole numbers
		// only.
		StringBuilder pattern = new StringBuilder("#0");
		if (places > 0) {
			pattern.append('.');
			for (int i = 0; i < places; i++) {
				pattern.append('0');
			}
		}
		return new DecimalFormat(pattern.toString());
	}

	public static DecimalFormat decimalFormatFor(int places) {
		return createFormat(places);
	}

	public static DecimalFormat createDecimalFormat(String pattern) {
		return new DecimalFormat(pattern);
	}

	public static DecimalFormat getDecimalFormat(String pattern) {
		return new DecimalFormat(pattern);
	}

	public static DecimalFormat getDecimalFormat(int places) {
		return createFormat(places);
	}

	public static DecimalFormat getNumberFormat(String pattern) {
		return new DecimalFormat(pattern);
	}

	/** A score without needless decimals: 2.0 gives "2", 2.25 gives "2.25". */
	public static String formatScore(double score) {
		// Rounds in DecimalFormat's default half-even mode, so 2.125 gives "2.12" and 2.135 gives
		// "2.14".
		return new DecimalFormat("#0.##").format(score);
	}

	// ---------------------------------------------------------------- numbers from text

	private static String textOf(TextView view) {
		// A null view or null text gives "". A decimal comma such as "2,5" becomes "2.5", so that
		// Double and Float parsing accept it.
		return view == null || view.getText() == null ? "" : view.getText().toString().trim().replace(',', '.');
	}

	/**
	 * Any failure, including null, "" or "abc", returns 0.0. A grouped number such as "1.234,5"
	 * becomes "1.234.5" and also gives 0.0.
	 */
	public static double parseNumber(String text) {
		try {
			return Double.parseDouble(text.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * Same comma rule; def on any failure, so an empty field yields def rather than an exception.
	 */
	public static float parseFloat(String text, float def) {
		try {
			return Float.parseFloat(text.trim().replace(',', '.'));
		} catch (Exception e) {
			return def;
		}
	}

	public static Float parseFloatValue(String text, float def) {
		return Float.valueOf(parseFloat(text, def));
	}

	/**
	 * Empty or unreadable text reads as 0.
	 */
	public static float parseFloat(TextView view) {
		return parseFloat(textOf(view), 0.0f);
	}

	public static float parseFloatOr(TextView view, float def) {
		return parseFloat(textOf(view), def);
	}

	public static float parseWeight(TextView view) {
		return parseFloat(textOf(view), 0.0f);
	}

	public static float getFloatValue(TextView view) {
		return parseFloat(textOf(view), 0.0f);
	}

	public static double parseValue(TextView view) {
		return parseNumber(textOf(view));
	}

	public static double parseDouble(TextView view) {
		return parseNumber(textOf(view));
	}

	public static double parseDoubleText(TextView view) {
		return parseNumber(textOf(view));
	}

	public static double readDouble(TextView view) {
		return parseNumber(textOf(view));
	}

	/**
	 * Whole numbers only: "2.5", or "2,5" after the comma swap, fails Integer.parseInt and gives
	 * 0.
	 */
	public static int parseIntValue(TextView view) {
		try {
			return Integer.parseInt(textOf(view));
		} catch (Exception e) {
			return 0;
		}
	}

	public static int parseIntText(TextView view) {
		return parseIntValue(view);
	}

	public static int getIntFromText(TextView view) {
		return parseIntValue(view);
	}

	/**
	 * Text of spaces only counts as blank, because textOf trims.
	 */
	public static boolean isBlank(TextView view) {
		return textOf(view).length() == 0;
	}

	public static boolean isEmpty(TextView view) {
		return textOf(view).length() == 0;
	}

	// ---------------------------------------------------------------- saved state and extras

	/** The value under key: from the saved state if it holds it, else from the extras. */
	private static Object value(Bundle saved, String savedKey, Bundle extras, String extraKey) {
		// The saved state is checked before the extras, so a value kept across a rotation is not
		// reset to the one the screen was started with.
		if (saved != null && saved.containsKey(savedKey)) {
			return saved.get(savedKey);
		}
		if (extras != null && extras.containsKey(extraKey)) {
			return extras.get(extraKey);
		}
		return null;
	}

	private static long asLong(Object o, long def) {
		// Any Number is accepted, so Integer and Long extras both work. The value is truncated, so
		// a Double of 2.9 gives 2.
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		// A numeric string such as "15" also works; any other string or type falls back to def.
		if (o instanceof String) {
			try {
				return Long.parseLong((String) o);
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static long getLong(Bundle saved, Bundle extras, String key, long def) {
		// The same key is used for the saved state and the extras.
		return asLong(value(saved, key, extras, key), def);
	}

	public static int getInt(Bundle saved, Bundle extras, String key, int def) {
		// Narrowed with an int cast, so a stored long beyond the int range keeps only its low 32
		// bits.
		return (int) asLong(value(saved, key, extras, key), def);
	}

	public static boolean getBoolean(Bundle saved, Bundle extras, String key, boolean def) {
		Object o = value(saved, key, extras, key);
		// Only a real Boolean counts; the string "true" gives def.
		return o instanceof Boolean ? ((Boolean) o).booleanValue() : def;
	}

	public static String getString(Bundle saved, Bundle extras, String key, String def) {
		Object o = value(saved, key, extras, key);
		// Any stored object is turned into text, so a number extra of 5 reads as "5".
		return o != null ? o.toString() : def;
	}

	public static long getLongExtra(Bundle saved, Bundle extras, String key, long def) {
		return getLong(saved, extras, key, def);
	}

	public static boolean getBooleanExtra(Bundle saved, Bundle extras, String key, boolean def) {
		return getBoolean(saved, extras, key, def);
	}

	public static String getStringExtra(Bundle saved, Bundle extras, String key, String def) {
		return getString(saved, extras, key, def);
	}

	public static long readLong(Bundle saved, Bundle extras, String key, long def) {
		return getLong(saved, extras, key, def);
	}

	public static int readInt(Bundle saved, Bundle extras, String key, int def) {
		return getInt(saved, extras, key, def);
	}

	/** savedKey is read from the saved state, extraKey from the extras. */
	public static long readLong(Bundle saved, Bundle extras, String savedKey, String extraKey, long def) {
		return asLong(value(saved, savedKey, extras, extraKey), def);
	}

	public static int readInt(Bundle saved, Bundle extras, String savedKey, String extraKey, int def) {
		return (int) asLong(value(saved, savedKey, extras, extraKey), def);
	}

	public static long resolveLong(Bundle saved, Bundle extras, String savedKey, String extraKey, long def) {
		return readLong(saved, extras, savedKey, extraKey, def);
	}

	public static int resolveInt(Bundle saved, Bundle extras, String savedKey, String extraKey, int def) {
		return readInt(saved, extras, savedKey, extraKey, def);
	}

	// ---------------------------------------------------------------- settings

	/** Whether checklists show the pupils already ticked (setting SHOWCHECKED). */
	public static boolean isShowChecked(Context context) {
		// True when the setting was never saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOWCHECKED", true);
	}

	/** Whether the calendar shows week numbers (setting SHOWWEEKNUMBERS). */
	public static boolean showWeekNumbers(Context context) {
		// Off unless the setting was saved as true.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOWWEEKNUMBERS", false);
	}

	// ---------------------------------------------------------------- categories

	/**
	 * A category applies to a subject when their link (scales row) is set: ratio -1 means not
	 * linked, -2 linked without a value, zero or more linked with that value.
	 */
	public static boolean appliesTo(Offer relation, AxisConfig category) {
		// Example: a ratio of 3 or 0 applies, -2 applies, and -1 does not. Any other negative
		// value, such as -5, also does not, and a missing relation or category gives false.
		return category != null && relation != null
				&& (relation.getRatio() >= 0 || relation.getRatio() == -2);
	}

	public static boolean appliesTo(long subjectId, AxisConfig category) {
		// Looks the link up in CacheUtil by subject and category id. The category null check must
		// come first, because getId is called on it.
		return category != null && appliesTo(CacheUtil.findRelation(subjectId, category.getId()), category);
	}

	public static boolean matches(Offer relation, AxisConfig category) {
		return appliesTo(relation, category);
	}

	public static boolean matches(long subjectId, AxisConfig category) {
		return appliesTo(subjectId, category);
	}

	public static boolean isCategoryEnabled(long subjectId, AxisConfig category) {
		return appliesTo(subjectId, category);
	}

	public static boolean isCategoryShown(Offer relation, AxisConfig category) {
		return appliesTo(relation, category);
	}

	public static boolean isVisibleFor(long subjectId, AxisConfig category) {
		return appliesTo(subjectId, category);
	}

	public static boolean idsMatch(long subjectId, AxisConfig category) {
		return appliesTo(subjectId, category);
	}

	/** The default colour of category number index. */
	public static int getCategoryColor(Context context, long type, int index) {
		// Negative indexes get the first entry, and larger ones wrap around. With sixteen colours,
		// index 17 gives the second entry.
		if (index < 0) {
			return CATEGORY_COLORS[0];
		}
		return CATEGORY_COLORS[index % CATEGORY_COLORS.length];
	}

	public static int defaultColor(Context context, long type, int index) {
		return getCategoryColor(context, type, index);
	}

	public static int getDefaultColor(Context context, long type, long index) {
		// The long index is cast to int before the modulo.
		return getCategoryColor(context, type, (int) index);
	}

	// ---------------------------------------------------------------- inflating

	@SuppressWarnings("unchecked")
	public static <T extends View> T inflate(Context context, int layoutId) {
		// Inflated without a parent, so the root's layout width and height attributes are not
		// applied until it is added with params of its own. The cast is unchecked, so asking for
		// the wrong view type fails with a ClassCastException at the caller.
		return (T) LayoutInflater.from(context).inflate(layoutId, null);
	}

	/** Inflated with the parent's layout parameters, not added to it. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T inflateInto(Context context, int layoutId, ViewGroup parent) {
		// attachToRoot is false, so the caller must add the view itself.
		return (T) LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	public static <T extends View> T inflateLayout(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T inflateView(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T inflateRow(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T inflateRowLayout(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T inflateItem(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T inflateRelativeLayout(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T inflateDialog(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T inflateDialogLayout(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T inflateGroup(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T inflateButton(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	public static <T extends View> T prepareLayout(Context context, int layoutId) {
		return inflate(context, layoutId);
	}

	/** The container of one class row (class name, times, pupil count). */
	public static LinearLayout createRowContainer(Activity activity, int index) {
		// Inflated without a parent, like inflate, so the caller adds it to its own list.
		return inflate(activity, R.layout.class_row_container);
	}

	// ---------------------------------------------------------------- form fields

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Context context, View parent, int id) {
		// -1 means the caller has no such view, often no label, so the lookup is skipped.
		if (id == -1) {
			return null;
		}
		// Without a parent, the context must be an Activity, or the cast throws.
		return (T) (parent != null ? parent.findViewById(id) : ((Activity) context).findViewById(id));
	}

	/** The field (with the watcher); a tap on its label puts the focus into it. */
	private static <T extends View> T field(Context activity, View parent, TextWatcher watcher, int fieldId, int labelId) {
		final T field = find(activity, parent, fieldId);
		// The watcher is attached only to text views; other fields ignore it.
		if (field instanceof TextView && watcher != null) {
			((TextView) field).addTextChangedListener(watcher);
		}
		View label = find(activity, parent, labelId);
		// label != field keeps a form that passes the same id twice from wiring the field to
		// itself.
		if (label != null && field != null && label != field) {
			label.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					field.requestFocus();
				}
			});
		}
		return field;
	}

	/**
	 * With no parent, the ids are searched in the activity's whole content view.
	 */
	public static <T extends View> T createInputField(Activity activity, TextWatcher watcher, int fieldId, int labelId) {
		return field(activity, null, watcher, fieldId, labelId);
	}

	public static <T extends View> T createTextView(Activity activity, TextWatcher watcher, int fieldId, int labelId) {
		return field(activity, null, watcher, fieldId, labelId);
	}

	public static <T extends View> T createInputFieldIn(Activity activity, TextWatcher watcher, int fieldId, int labelId, View parent) {
		return field(activity, parent, watcher, fieldId, labelId);
	}

	/**
	 * This and the four methods after it take labelId before fieldId, the reverse of the
	 * createInputField and createTextView overloads that take an Activity and a watcher.
	 */
	public static <T extends View> T createTextField(Activity activity, TextWatcher watcher, int labelId, int fieldId) {
		return field(activity, null, watcher, fieldId, labelId);
	}

	public static <T extends View> T createDateField(Activity activity, TextWatcher watcher, int labelId, int fieldId) {
		return field(activity, null, watcher, fieldId, labelId);
	}

	public static <T extends View> T bindTextField(Activity activity, TextWatcher watcher, int labelId, int fieldId) {
		return field(activity, null, watcher, fieldId, labelId);
	}

	public static <T extends View> T bindDateField(Activity activity, TextWatcher watcher, int labelId, int fieldId) {
		return field(activity, null, watcher, fieldId, labelId);
	}

	public static <T extends View> T bindCheckBox(Activity activity, TextWatcher watcher, int labelId, int fieldId) {
		return field(activity, null, watcher, fieldId, labelId);
	}

	/** A field inside parent; no watcher. */
	public static <T extends View> T createInputField(Context context, int labelId, int fieldId, ViewGroup parent) {
		return field(context, parent, null, fieldId, labelId);
	}

	public static <T extends View> T createTextView(Context context, int labelId, int fieldId, ViewGroup parent) {
		return field(context, parent, null, fieldId, labelId);
	}

	public static <T extends View> T setupInputField(Context context, int labelId, int fieldId, ViewGroup parent) {
		return field(context, parent, null, fieldId, labelId);
	}

	public static <T extends View> T setupDateField(Context context, int labelId, int fieldId, ViewGroup parent) {
		return field(context, parent, null, fieldId, labelId);
	}

	/** The check box inside parent, with its listener; a tap on the label toggles it. */
	public static CheckBox createCheckBox(Context activity, CompoundButton.OnCheckedChangeListener listener,
			int labelId, int boxId, ViewGroup parent) {
		// A missing box (id -1 or not found) is returned as null, with no label wiring.
		final CheckBox box = find(activity, parent, boxId);
		if (box != null) {
			box.setOnCheckedChangeListener(listener);
			View label = find(activity, parent, labelId);
			if (label != null && label != box) {
				label.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// toggle fires the check listener set above, just as a direct tap would.
						box.toggle();
					}
				});
			}
		}
		return box;
	}

	/** The colour view; its button opens the colour picker for it. */
	public static TextView createColorView(final Activity activity, final Database db, int viewId, int buttonId) {
		// Both views are looked up in the whole activity, not under a parent.
		final TextView view = (TextView) activity.findViewById(viewId);
		View button = activity.findViewById(buttonId);
		// Without a database (the callers pass none) the button keeps its android:onClick handler.
		if (button != null && db != null) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ColorUtils.showColorPicker(activity, db, view);
				}
			});
		}
		return view;
	}

	/** The spinner among the two views (the other is its label), with the app's spinner adapter. */
	private static Spinner spinner(AdapterView.OnItemSelectedListener listener, int id1, int id2,
			Activity activity, StringListAdapter adapter) {
		View a = activity.findViewById(id1);
		View b = activity.findViewById(id2);
		// Whichever of the two ids belongs to a Spinner is used, so callers may pass label and
		// spinner in either order. If neither is a Spinner, this line or the next throws.
		Spinner spinner = (Spinner) (a instanceof Spinner ? a : b);
		spinner.setAdapter(adapter);
		if (listener != null) {
			spinner.setOnItemSelectedListener(listener);
		}
		return spinner;
	}

	public static Spinner createSpinner(AdapterView.OnItemSelectedListener listener, int id1, int id2,
			Activity activity, String[] items) {
		return spinner(listener, id1, id2, activity, new StringListAdapter(activity, items));
	}

	/** A spinner over items; selected (or null) is selected when it is in the list. */
	public static Spinner createSpinner(AdapterView.OnItemSelectedListener listener, int id1, int id2,
			Activity activity, List<?> items, Object selected, Object unused) {
		Spinner spinner = spinner(listener, id1, id2, activity, new StringListAdapter(activity, items));
		// indexOf uses equals, so selected must equal an item of the list. Otherwise the spinner
		// keeps its initial position.
		if (selected != null && items.indexOf(selected) >= 0) {
			spinner.setSelection(items.indexOf(selected));
		}
		return spinner;
	}

	public static Spinner createSpinnerWithListener(AdapterView.OnItemSelectedListener listener, int id1, int id2,
			Activity activity, List<?> items, Object selected, Object unused) {
		return createSpinner(listener, id1, id2, activity, items, selected, unused);
	}

	public static Spinner bindSpinner(AdapterView.OnItemSelectedListener listener, int id1, int id2,
			Activity activity, List<?> items, Object selected, Object unused) {
		return createSpinner(listener, id1, id2, activity, items, selected, unused);
	}

	/** The kind spinner; its adapter shows the list itself, so changes of the list show on notify. */
	public static Spinner bindKindSpinner(AdapterView.OnItemSelectedListener listener, int id1, int id2,
			Activity activity, List<ValuePair> items) {
		return spinner(listener, id1, id2, activity, new StringListAdapter(activity, items));
	}

	// ---------------------------------------------------------------- cursors into views

	private static void bindTexts(Cursor cursor, TextView... views) {
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				// Column i fills view i, and only the first row is read. Views beyond the column
				// count, and columns beyond the view count, are skipped.
				for (int i = 0; i < views.length && i < cursor.getColumnCount(); i++) {
					if (views[i] != null) {
						String s = cursor.getString(i);
						// A NULL column clears the view rather than leaving old text in it.
						views[i].setText(s == null ? "" : s);
					}
				}
			}
		} finally {
			// The cursor is closed here, even on an exception, so callers hand it over and must
			// not use it afterwards.
			cursor.close();
		}
	}

	/** First row: name, teacher, room. */
	public static void bindRow(Cursor cursor, TextView name, TextView teacher, TextView room) {
		bindTexts(cursor, name, teacher, room);
	}

	public static void bindNameRoomTeacher(Cursor cursor, TextView name, TextView teacher, TextView room) {
		// Despite its name, this takes the same order as bindRow: column 1 goes to teacher, column
		// 2 to room.
		bindTexts(cursor, name, teacher, room);
	}

	/** First row: start time, end time, status. */
	public static void bindTimeViews(Cursor cursor, TextView start, TextView end, TextView status) {
		bindTexts(cursor, start, end, status);
	}

	// ---------------------------------------------------------------- views and screen

	private static void setVisibilityDeep(View view, int visibility) {
		// The group itself is set first, then each descendant at any depth.
		view.setVisibility(visibility);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setVisibilityDeep(group.getChildAt(i), visibility);
			}
		}
	}

	public static void setChildrenVisibility(ViewGroup group, int visibility) {
		// A null group is ignored.
		if (group != null) {
			setVisibilityDeep(group, visibility);
		}
	}

	public static void setVisibilityOf(ViewGroup group, int visibility) {
		setChildrenVisibility(group, visibility);
	}

	public static void setVisibilityRecursive(ViewGroup group, int visibility) {
		setChildrenVisibility(group, visibility);
	}

	/** The view itself or one of its parents up to levels steps up with the id, or null. */
	public static View findParentWithId(View view, int id, int levels) {
		View current = view;
		// levels 0 checks only the view itself; levels 2 checks it, its parent and its
		// grandparent. The walk stops early at the top of the hierarchy, where the parent is no
		// longer a View.
		for (int i = 0; current != null && i <= levels; i++) {
			if (current.getId() == id) {
				return current;
			}
			ViewParent parent = current.getParent();
			current = parent instanceof View ? (View) parent : null;
		}
		return null;
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// Nothing is done when no view has focus, since the window token is taken from the focused
		// view.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Keeps the keyboard hidden until a field is touched. */
	public static void setupActivity(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public static void applyTheme(Activity activity) {
		setupActivity(activity);
	}

	/** A dialog-like screen as wide as the window allows. */
	public static void prepareActivity(Activity activity) {
		setupActivity(activity);
		// The window fills the screen width and wraps its content in height.
		activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** The root takes percent of the screen width. */
	public static void setDialogWidth(Activity activity, int percent, LinearLayout root) {
		if (root != null) {
			// Example: a 1080 px screen at 80 percent gives a minimum width of 864 px. Integer
			// math drops any fraction.
			root.setMinimumWidth(getScreenWidth(activity) * percent / 100);
		}
	}

	/**
	 * Splits the width between two scroll views; the share of the second one (in percent) is
	 * stored under key.
	 */
	public static void setupSplitLayout(Activity activity, SharedPreferences prefs, String key, String def,
			ScrollView first, ScrollView second, boolean vertical) {
		// The setting is stored as text. An unreadable value falls back to 60 percent, and without
		// prefs def is parsed instead. Example: a 1000 px width and "40" give the second view 400
		// px and the first 600 px.
		int percent = (int) parseFloat(prefs != null ? prefs.getString(key, def) : def, 60f);
		int total = getScreenWidth(activity);
		int width = total * percent / 100;
		setWidth(second, width);
		setWidth(first, total - width);
	}

	private static void setWidth(View view, int width) {
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// A view not yet in a layout has no params, so new ones are made that fill the height.
			params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		params.width = width;
		view.setLayoutParams(params);
	}

	public static Point getScreenSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Pixels of the current display metrics, so width and height swap when the device is
		// rotated.
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getScreenWidth(Activity activity) {
		return getScreenSize(activity).x;
	}

	public static int getScreenHeight(Activity activity) {
		return getScreenSize(activity).y;
	}

	public static boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet(Activity activity) {
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and xlarge screen layouts both count as tablets.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** At least 600 dp wide. */
	public static boolean isWideScreen(Activity activity) {
		// Uses the width of the current configuration, which changes with orientation.
		return activity.getResources().getConfiguration().screenWidthDp >= 600;
	}

	public static int dpToPx(int dp, DisplayMetrics metrics) {
		// Example: 16 dp at density 1.5 gives 24 px; Math.round rounds to the nearest pixel.
		return Math.round(dp * metrics.density);
	}

	public static int pxToDp(int px, DisplayMetrics metrics) {
		// density is a float, so the division is not truncated: 25 px at density 1.5 gives 16.67,
		// rounded to 17 dp.
		return Math.round(px / metrics.density);
	}

	// ---------------------------------------------------------------- dialogs

	private static CharSequence join(CharSequence message, CharSequence extra, CharSequence extra2) {
		// A null message starts empty, and each non-empty extra goes on its own line. Example:
		// message "Saved", extra "3 rows" and extra2 null give "Saved" and "3 rows" on two lines.
		StringBuilder sb = new StringBuilder(message == null ? "" : message);
		for (CharSequence e : new CharSequence[] { extra, extra2 }) {
			if (e != null && e.length() > 0) {
				if (sb.length() > 0) {
					sb.append(NEWLINE);
				}
				sb.append(e);
			}
		}
		return sb.toString();
	}

	/**
	 * The one dialog builder: title, message, icon (-1: none), an optional view, a positive button
	 * and, when negativeText is given, a negative one.
	 */
	private static AlertDialog show(Context context, CharSequence title, CharSequence message, int icon, View view,
			CharSequence positiveText, OnClickListener positive, CharSequence negativeText, OnClickListener negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		// An empty message is left out, like a null one.
		if (message != null && message.length() > 0) {
			builder.setMessage(message);
		}
		// -1 and 0 both mean no icon, matching the rule in res.
		if (icon != -1 && icon != 0) {
			builder.setIcon(icon);
		}
		if (view != null) {
			builder.setView(view);
		}
		// The positive button is added on each dialog; with a null listener, a tap just closes the
		// dialog.
		builder.setPositiveButton(positiveText, positive);
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negative);
		}
		// show both creates and displays the dialog; the returned dialog lets the caller dismiss
		// it later.
		return builder.show();
	}

	private static AlertDialog info(Context context, CharSequence title, CharSequence message, int icon, OnClickListener ok) {
		// The OK and Cancel texts come from the platform, so they follow the system language.
		return show(context, title, message, icon, null, context.getText(android.R.string.ok), ok, null, null);
	}

	private static AlertDialog confirm(Context context, CharSequence title, CharSequence message, int icon,
			OnClickListener yes, OnClickListener no) {
		// Cancel runs the no listener; with null, the dialog just closes.
		return show(context, title, message, icon, null, context.getText(android.R.string.ok), yes,
				context.getText(android.R.string.cancel), no);
	}

	// Messages with an OK button only.

	/** Its callers pass the message first, then the title. */
	public static AlertDialog showMessage(Context context, int message, int title, OnClickListener ok) {
		// showMessageDialog and showDialog, which take title then message, forward here with the
		// two ids swapped back into this order.
		return info(context, res(context, title), res(context, message), -1, ok);
	}

	/**
	 * This five-argument overload takes the title first, then the message, and puts extra on its
	 * own line.
	 */
	public static AlertDialog showMessage(Context context, int title, int message, CharSequence extra, OnClickListener ok) {
		return info(context, res(context, title), join(res(context, message), extra, null), -1, ok);
	}

	public static AlertDialog showMessageDialog(Context context, int title, int message, OnClickListener ok) {
		return showMessage(context, message, title, ok);
	}

	public static AlertDialog showMessageDialog(Context context, int title, int message, CharSequence extra, OnClickListener ok) {
		return showMessage(context, title, message, extra, ok);
	}

	/** A message with its own button text. */
	public static AlertDialog showMessageDialog(Context context, String title, String message, String buttonText, OnClickListener ok) {
		// Plain strings; a null title or empty message is left out.
		return show(context, title, message, -1, null, buttonText, ok, null, null);
	}

	public static AlertDialog showAlert(Context context, int title, int message, OnClickListener ok) {
		// The alert and info variants differ only in the platform icon they pass.
		return info(context, res(context, title), res(context, message), android.R.drawable.ic_dialog_alert, ok);
	}

	public static AlertDialog showInfo(Context context, int title, int message, OnClickListener ok) {
		return info(context, res(context, title), res(context, message), android.R.drawable.ic_dialog_info, ok);
	}

	public static AlertDialog showInfoDialog(Context context, int title, int message, OnClickListener ok) {
		return showInfo(context, title, message, ok);
	}

	public static AlertDialog showHelpDialog(Context context, int title, int message, CharSequence extra, OnClickListener ok) {
		return info(context, res(context, title), join(res(context, message), extra, null), android.R.drawable.ic_dialog_info, ok);
	}

	public static AlertDialog showError(Context context, int title, int message, int icon, OnClickListener ok) {
		return info(context, res(context, title), res(context, message), icon, ok);
	}

	public static AlertDialog showDialog(Context context, int title, int message, OnClickListener ok) {
		return showMessage(context, message, title, ok);
	}

	public static AlertDialog showDetails(Context context, String title, String message, String extra, OnClickListener ok) {
		return info(context, title, join(message, extra, null), -1, ok);
	}

	/** A message followed by one line per entry of lines. */
	public static AlertDialog showMessageList(Context context, int title, int message, CharSequence extra,
			CharSequence extra2, List<String> lines) {
		// The list lines follow the joined message, each after a newline. Example: message
		// "Errors" and lines a and b give three lines.
		StringBuilder sb = new StringBuilder(join(res(context, message), extra, extra2));
		if (lines != null) {
			for (String line : lines) {
				sb.append(NEWLINE).append(line);
			}
		}
		// Only OK, with no listener, so the dialog just closes.
		return info(context, res(context, title), sb.toString(), -1, null);
	}

	public static AlertDialog showErrorListDialog(Context context, int title, int message, CharSequence extra,
			CharSequence extra2, List<String> lines) {
		return showMessageList(context, title, message, extra, extra2, lines);
	}

	/** A picture file in a dialog. */
	public static AlertDialog showImage(Context context, String path, String title) {
		ImageView image = new ImageView(context);
		// decodeFile returns null for a missing or unreadable file, and the dialog then shows an
		// empty image.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
		return show(context, title, null, -1, image, context.getText(android.R.string.ok), null, null, null);
	}

	// Questions with OK and Cancel; the listener runs on OK.

	public static AlertDialog showConfirmDialog(Context context, int title, int message, int icon, OnClickListener yes) {
		return confirm(context, res(context, title), res(context, message), icon, yes, null);
	}

	public static AlertDialog showConfirmDialog(Context context, String title, String message, int icon, OnClickListener yes) {
		return confirm(context, title, message, icon, yes, null);
	}

	public static AlertDialog showConfirmDialog(Context context, int title, int message, CharSequence extra, OnClickListener yes) {
		return confirm(context, res(context, title), join(res(context, message), extra, null), -1, yes, null);
	}

	public static AlertDialog showConfirmDialog(Context context, int title, int message, CharSequence extra,
			CharSequence extra2, int icon, OnClickListener yes) {
		return confirm(context, res(context, title), join(res(context, message), extra, extra2), icon, yes, null);
	}

	public static AlertDialog showConfirmDialog(Context context, int title, int message, CharSequence extra,
			CharSequence extra2, int icon, OnClickListener yes, OnClickListener no) {
		return confirm(context, res(context, title), join(res(context, message), extra, extra2), icon, yes, no);
	}

	/** The delete question of a context menu item (the view is the one the menu belongs to). */
	public static AlertDialog showConfirmDialog(Context context, OnClickListener yes, int title, int message, View view) {
		// The icon is fixed to the platform alert icon, whatever the caller would choose.
		return confirm(context, res(context, title), res(context, message), android.R.drawable.ic_dialog_alert, yes, null);
	}

	public static AlertDialog showContextConfirm(Context context, OnClickListener yes, int title, int message, View view) {
		return showConfirmDialog(context, yes, title, message, view);
	}

	public static AlertDialog showConfirm(Context context, int title, int message, int icon, OnClickListener yes) {
		return showConfirmDialog(context, title, message, icon, yes);
	}

	public static AlertDialog showConfirm(Context context, int title, int message, CharSequence extra,
			CharSequence extra2, int icon, OnClickListener yes, OnClickListener no) {
		return showConfirmDialog(context, title, message, extra, extra2, icon, yes, no);
	}

	public static AlertDialog showSimpleConfirmDialog(Context context, int title, int message, int icon, OnClickListener yes) {
		return showConfirmDialog(context, title, message, icon, yes);
	}

	public static AlertDialog showIconConfirmDialog(Context context, int title, int message, int icon, OnClickListener yes) {
		return showConfirmDialog(context, title, message, icon, yes);
	}

	public static AlertDialog showConfirmation(Context context, String title, String message, int icon, OnClickListener yes) {
		return confirm(context, title, message, icon, yes, null);
	}

	public static AlertDialog showDialog(Context context, int title, int message, int icon, OnClickListener yes) {
		return showConfirmDialog(context, title, message, icon, yes);
	}

	public static AlertDialog showDialog(Context context, String title, String message, int icon, OnClickListener yes) {
		return confirm(context, title, message, icon, yes, null);
	}

	public static AlertDialog showDialog(Context context, int title, int message, CharSequence extra,
			CharSequence extra2, int icon, OnClickListener yes, OnClickListener no) {
		return showConfirmDialog(context, title, message, extra, extra2, icon, yes, no);
	}

	public static AlertDialog showDialogWithButtons(Context context, int title, int message, CharSequence extra,
			CharSequence extra2, int icon, OnClickListener yes, OnClickListener no) {
		return showConfirmDialog(context, title, message, extra, extra2, icon, yes, no);
	}

	public static AlertDialog showMessageDialog(Context context, int title, int message, CharSequence extra,
			CharSequence extra2, int icon, OnClickListener yes, OnClickListener no) {
		return showConfirmDialog(context, title, message, extra, extra2, icon, yes, no);
	}

	/**
	 * Save before leaving? The first listener saves, the second leaves without saving. The buttons
	 * read Yes and No, since the platform's yes and no read OK and Cancel.
	 */
	public static AlertDialog showSaveDialog(Context context, int title, int message, CharSequence extra,
			CharSequence extra2, int icon, OnClickListener save, OnClickListener discard) {
		// The negative button means discard here, so the listener passed as discard is what leaves
		// without saving. Closing the dialog another way, such as with the back key, runs neither
		// listener.
		return show(context, res(context, title), join(res(context, message), extra, extra2), icon, null,
				context.getText(R.string.yes), save, context.getText(R.string.no), discard);
	}

	/** A question whose OK button has its own text (buttonText). */
	public static AlertDialog showWarning(Context context, int title, int message, int buttonText, OnClickListener yes) {
		// Cancel has no listener, so the dialog just closes.
		return show(context, res(context, title), res(context, message), android.R.drawable.ic_dialog_alert, null,
				res(context, buttonText), yes, context.getText(android.R.string.cancel), null);
	}

	public static AlertDialog showWarningDialog(Context context, int title, int message, int buttonText, OnClickListener yes) {
		return showWarning(context, title, message, buttonText, yes);
	}

	public static AlertDialog showYesNoDialog(Context context, int title, int message, int buttonText, OnClickListener yes) {
		return showWarning(context, title, message, buttonText, yes);
	}

	public static AlertDialog showOptionDialog(Context context, int title, int message, int buttonText, OnClickListener yes) {
		return showWarning(context, title, message, buttonText, yes);
	}

	/** A question with its own texts on both buttons; the listener runs on the first. */
	public static AlertDialog showConfirmWithButtons(Context context, int title, int message, int icon, OnClickListener yes,
			int positiveText, int negativeText) {
		// Both button texts go through res, so 0 or -1 for negativeText leaves out the second
		// button, since show adds it only for a non-null text.
		return show(context, res(context, title), res(context, message), icon, null, res(context, positiveText), yes,
				res(context, negativeText), null);
	}

	/** A question with an extra text; the OK button has its own text. */
	public static AlertDialog showTextConfirmDialog(Context context, int title, int message, int buttonText, String extra,
			OnClickListener yes, OnClickListener no) {
		// extra is joined to the message on a new line.
		return show(context, res(context, title), join(res(context, message), extra, null), -1, null,
				res(context, buttonText), yes, context.getText(android.R.string.cancel), no);
	}

	// Dialogs around a view.

	/** A view in a dialog with two buttons of their own texts; the listener runs on the first. */
	public static AlertDialog showViewDialog(Context context, int title, int positiveText, int negativeText, View view,
			OnClickListener yes) {
		// There is no message, so the view fills the body. As in showConfirmWithButtons, a
		// negativeText of 0 or -1 leaves out the second button.
		return show(context, res(context, title), null, -1, view, res(context, positiveText), yes, res(context, negativeText), null);
	}

	public static AlertDialog showViewDialog(Context context, int icon, String title, View view, OnClickListener ok) {
		return show(context, title, null, icon, view, context.getText(android.R.string.ok), ok,
				context.getText(android.R.string.cancel), null);
	}

	public static AlertDialog showInputDialog(Context context, int title, View view, OnClickListener ok) {
		// OK runs the listener, and the caller reads the input from its own view.
		return show(context, res(context, title), null, -1, view, context.getText(android.R.string.ok), ok,
				context.getText(android.R.string.cancel), null);
	}

	public static AlertDialog showDialog(Context context, int title, View view, OnClickListener ok) {
		return showInputDialog(context, title, view, ok);
	}

	// Lists.

	/** A list; a tap passes the index of the item to the listener. */
	public static AlertDialog showListDialog(Context context, String[] items, int title, OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(res(context, title));
		// setItems closes the dialog after a tap, so the listener sees only the index.
		builder.setItems(items, listener);
		return builder.show();
	}

	/** A list; checked (-1: none) is marked; a tap passes the index and closes the list. */
	public static AlertDialog showChoiceDialog(Context context, String[] items, int checked, int title,
			final OnClickListener listener) {
		// With no current choice, a plain list is shown instead of radio buttons.
		if (checked < 0) {
			return showListDialog(context, items, title, listener);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(res(context, title));
		builder.setSingleChoiceItems(items, checked, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed before the listener runs, so the list closes on a single tap even if
				// the listener opens another dialog.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
		return builder.show();
	}

	// Dates.

	/** The date picker, starting at the date in the field's tag (today if none). */
	public static DatePickerDialog showDatePickerDialog(Activity activity, final DateSetHandler handler, View view,
			TextView field) {
		Object tag = field != null ? field.getTag() : null;
		// Only a Date in the tag is used; any other tag object starts the picker on today.
		return showDatePicker(activity, handler, tag instanceof Date ? (Date) tag : null);
	}

	public static DatePickerDialog showDatePickerDialog(Activity activity, final DatePicker2.OnDateSetListener listener,
			Date date) {
		return showDatePicker(activity, listener, date);
	}

	private static DatePickerDialog showDatePicker(Activity activity, final DatePicker2.OnDateSetListener listener,
			Date date) {
		Calendar cal = Calendar.getInstance();
		// A far-future date, as DateUtils2 judges it, is not used as the start, so the picker
		// opens on today.
		if (date != null && !DateUtils2.isFarFuture(date)) {
			cal.setTime(date);
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// The platform picker is passed on as null, so listeners may use only year, month
				// and day; month is zero-based, as in Calendar.
				listener.onDateSet(null, year, month, day);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// Shown here; callers get the dialog only to keep or dismiss it.
		dialog.show();
		return dialog;
	}

	/**
	 * Lets the user set the marker text of a mark (prefilled with its marker, else the default
	 * marker); OK stores it with the current date and runs afterFinish.
	 */
	public static void chooseIcon(Activity activity, final Database db, final Reading mark, final Runnable afterFinish) {
		final android.widget.EditText input = new android.widget.EditText(activity);
		String current = mark.getUnit();
		// An empty or null marker is replaced by the default marker from PreferenceSettings.
		input.setText(current != null && current.length() > 0 ? current : PreferenceSettings.ReadMarker);
		// With no title and no message, the edit field is the whole body; Cancel changes nothing.
		show(activity, null, null, -1, input, activity.getText(android.R.string.ok), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The text is trimmed, so input left blank stores an empty marker.
				mark.setUnit(input.getText().toString().trim());
				mark.setRecordedAt(new Date());
				// Saved at once, before afterFinish runs, so afterFinish can reload and see the
				// new marker.
				DbRecordLoader.saveEvent(db, mark);
				if (afterFinish != null) {
					afterFinish.run();
				}
			}
		}, activity.getText(android.R.string.cancel), null);
	}
}
