/*
 * Writes a database cursor to CSV through openWriter. It first writes a header of quoted column
 * names, leaving out the "p_e" column, then one line per row. Each value is converted on the way:
 * listed fields are decrypted with the primary or secondary key chosen by the row's "p_e" value.
 * Category and context keys become cached item text, number and budget values get the chosen
 * decimal separator, and paid flags become localized booleans. Dates are reformatted, and an empty
 * tag column is filled from tag records. After each row a progress update is posted to the UI
 * thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;

public class CsvExporter extends ExportTask {

	public CsvExporter(String fileName, String styleFile) {
		super(fileName, styleFile, null, null);	
	}

	/**
	 * Holds the id column value of the current row so the tag column can load that record's tags;
	 * the id column must precede the tag column in the cursor, or the previous row's id (or -1 on
	 * the first row) is used.
	 */
	long lastKey = -1;
	public boolean writeCsv(Handler handler, ProgressDialog progressDialog, Cursor cursor, List<String> encFields, Context context, String charset, String separator, String decimalSeparator, Database dbHelper) {

		OutputStreamWriter out = null;
		// Index 0 is the text written for a false paid flag and index 1 for a true one.
		String[] bools = context.getResources().getStringArray(R.array.array_booleans);
		try {
			out = openWriter();
			int columns = cursor.getColumnCount();
			int recordId = 0;

			int recordCount = cursor.getCount();
			StringBuffer record;
			String s;
			int p = 0;

			boolean encrypted = false;
			StringBuffer headerLine = new StringBuffer("");
			for (int i = 0; i < columns; i++) {				
				if (!cursor.getColumnNames()[i].equals("p_e")) {
					headerLine.append(CsvFormatter.quoteField(cursor
							.getColumnNames()[i]));
					if (i < columns - 1) {
						headerLine.append(separator);
					} else {
						headerLine.append(UiUtils.LINE_BREAK);
					}
				}
			}
			out.write(headerLine.toString());

			// Rows are read by absolute position, so the cursor's current position before the call
			// does not matter.
			for (recordId = 0; recordId < recordCount; recordId++) {
				record = new StringBuffer("");
				cursor.moveToPosition(recordId);
				// If the "p_e" value cannot be read, the error is logged and the row is treated as
				// using the primary key.
				int keyIndex = CryptoUtil.primaryKeyIndex;
				try {
					keyIndex = DbRecordLoader.getIntByName(cursor, "p_e");
				} catch (Exception e) {
					StorageUtil.logException("EXE", e);
				}
				for (int i = 0; i < columns; i++) {
					s = cursor.getString(i);
					// Nulls become empty strings so the equality and length checks below never see
					// null.
					if (s == null) {
						s = "";
					}
					String columnName = cursor.getColumnNames()[i];
					if (columnName.equals("p_e")) {
						continue;
					}
					encrypted = encFields.contains(columnName);
					// When decryption throws, s keeps the value as stored in the cursor.
					try {
						if (encrypted) {
							if (keyIndex == CryptoUtil.primaryKeyIndex) {
								s = CryptoUtil.decrypt(s);
							} else {
								s = CryptoUtil.decryptSecondary(s);
							}
						}
					} catch (Exception e) {
					}
					if (s != null && !s.equals("") && columnName
							.equals(UiUtils.getString(context,
									R.string.db_field_categoryFk))) {
						AxisConfig item =
								CacheUtil.findCategoryByCode(Integer.parseInt(s));
						if (item != null) {
							s = item.getText();
						} else {
							s = "";
						}
					}
					if (s != null && !s.equals("") && columnName
							.equals(UiUtils.getString(context,
									R.string.db_field_contextFk))) {
						AxisConfig item =
								CacheUtil.findItemById(Integer.parseInt(s));
						if (item != null) {
							s = item.getText();
						} else {
							s = "";
						}
					}
					if (s != null && !s.equals("") && (columnName
							.equals(UiUtils.getString(context,
									R.string.db_field_number)) ||
							columnName.equals(UiUtils.getString(context,
									R.string.db_field_budget)))) {
						// Only non-empty number and budget values go through replaceSeparator with
						// the decimalSeparator chosen for this export.
						s = replaceSeparator(s, decimalSeparator);
					}
					if (columnName.equals(UiUtils.getString(context,
							R.string.db_field_totalId)) &&
							s.equals("-1")) {
						s = "";
					}
					if (columnName.equals(UiUtils.getString(context,
							R.string.db_field_paid))) {
						// For example "0", "" and "-1" become bools[0], "1" becomes bools[1], and
						// any other value such as "2" is written unchanged.
						if (s.equals("0") || s.equals("") ||
								s.equals("-1")) {
							s = bools[0];
						}
						if (s.equals("1")) {
							s = bools[1];
						}
					}
					if (columnName.equals(UiUtils.getString(context,
							R.string.db_field_accValue)) &&
							s.length() > 1) {
						// Drops the first character, e.g. "x12" becomes "12"; values of length 0
						// or 1 are left as they are.
						s =s.substring(1, s.length());
					}
					if (columnName.equals(UiUtils.getString(context,
							R.string.db_field_created)) ||
							columnName.equals(UiUtils.getString(context,
									R.string.db_field_changed))) {
						Date date = DateUtils2.parseDateTime(s);
						// Dates that isFarFuture flags are written as empty cells rather than
						// formatted.
						if (s != null && !DateUtils2.isFarFuture(date)) {
							s = DateUtils2.formatDate(date);
						} else {
							s = "";
						}
					}
					// remembers the record id used to look up its tags
					if (columnName.equals(UiUtils.getString(context,
							R.string.db_field_id))) {
						lastKey = Long.parseLong(s);
					}
					if (columnName.equals(UiUtils.getString(context,
							R.string.db_field_tag))) {
						// The join puts two spaces between tags: for tags A, B and C the loop
						// appends "A", then "  B", then "  C", giving "A  B  C"; a single tag
						// gives "A" and no tags give "".
						if (s.equals(" ") || s.equals("")) {
							List<Track> tags = DbRecordLoader.loadWithOwner(context,
									dbHelper, lastKey);
							StringBuilder str = new StringBuilder();
							String tag = "";
							boolean first = tags.size()<=1;
							for (Track t : tags) {
								if (first) {
									str.append(t.getText());
								} else {
									str.append(tag + t.getText());
								}
								tag = tag.equals("") ? "  " : tag;
							}
							s = str.toString();
						}
					}

					// Line breaks inside a value are turned into spaces so each record stays on
					// one CSV line.
					record.append(CsvFormatter.quoteField(s.replaceAll(UiUtils.LINE_BREAK, " ")));
					if (i < columns - 1) {
						record.append(separator);
					} else {
						record.append(UiUtils.LINE_BREAK);
					}
				}
				p++;
				// The counter is copied to a final local because the Runnable captures it and runs
				// later on the handler's thread.
				final int handlerProgress = p;
				handler.post(new Runnable() {
					public void run() {

						progressDialog.setProgress(handlerProgress);
					}
				});
				out.write(record.toString());
			}

		} catch (IOException e) {
			StorageUtil.logException("EXE", e);
			return false;
		} finally {
			// The cursor is closed here, so the caller cannot reuse it after writeCsv returns.
			cursor.close();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e2) {
				}
			}
		}
		return true;
	}



}
