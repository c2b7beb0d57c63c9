/*
 * Builds a CSV report in which each entry of each selected source becomes a row and each distinct
 * reminder day becomes a column. prepareExport writes a title line, then hands this object to a
 * DetailReportWriter for each source as its ReportWriterCallback. The callback methods build rows
 * in memory while columnKeys and dates grow. When a column is inserted, insertColumn also adds an
 * empty field to every stored row, so earlier rows stay aligned. finish writes the header line and
 * then all rows, and I/O errors are logged and counted in exportedCount instead of being thrown.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CsvReportWriter exports the entries of the selected sources as a CSV table with one column per date.
 */
public class CsvReportWriter extends ExportTask implements ReportWriterCallback {

	/**
	 * Opened in prepareExport and closed in its finally block, so any callback that writes through
	 * it must run inside that loop.
	 */
	OutputStreamWriter writer = null;
	Context context = null;
	String separator = "";
	String decimalSeparator = "";
	ItemFilterDialog reportSource;
	CheckableItemList options;
	/**
	 * Source of the section being built; writeHeader prints a section heading only when it is
	 * non-null.
	 */
	Track currentGroup = null;

	/**
	 * Column headers in output order, each stored as header, a space and subHeader; kept parallel
	 * to dates, index for index.
	 */
	private List<String> columnKeys;
	/**
	 * Finished rows, each ending in a newline, held until finish writes them after the header
	 * line.
	 */
	List<StringBuffer> rows;

	int repeatCount = 1;
	/**
	 * Number of fields in currentRow; padRow, findOrAddColumn and the continuation-line checks
	 * compare against it.
	 */
	int fieldIndex = 0;
	int lineIndex = 0;
	/**
	 * Day of each column, or null for the fixed text columns; insertColumn keeps it the same
	 * length as columnKeys.
	 */
	private List<Date> dates = new ArrayList<>();
	private List<Long> ids = new ArrayList<>();

	/**
	 * Formatted day of the last entry; repeatCount counts consecutive entries on that day.
	 */
	String previousKey;

	StringBuffer currentRow = new StringBuffer("");
	ProgressDialog progressDialog;
	Handler handler;
	int progress = 0;
	/**
	 * Cast to Progress when tasks are listed, so a non-null filter must also be a Progress.
	 */
	NamedItem filter = null;


	public CsvReportWriter(String geoFragment, String path, NamedItem filter, Date startDate, Date endDate) {
		super(geoFragment, path, startDate, endDate);
		this.filter = filter;
	}


	/**
	 * Only stores its arguments; prepareExport needs context, separator and reportSource set here
	 * before it runs.
	 */
	@Override
	public void runExport(Handler messageHandler,
						  ProgressDialog dialog, final Context ctx,
						  String separator,
						  String decimalSeparator, ItemFilterDialog reportSource, CheckableItemList options) {
		this.context = ctx;
		this.separator = separator;
		this.decimalSeparator = decimalSeparator;
		this.reportSource = reportSource;
		this.options = options;
		this.progressDialog = dialog;
		this.handler = messageHandler;
	}

	@Override
	public void prepareExport(Database database, String title, List<Transaction2> records) {

		super.prepareExport(database, title, records);

		try {
			createOutputFile();
			StorageUtil.logPlain("SEOEX SE File: " + outputFile.getAbsolutePath() + "  Name: " + outputFile.getName());
			writer = openWriter();


			// The title line is the localized categories label as one quoted field, followed by a
			// blank line.
			StringBuffer line = new StringBuffer("")
					.append(CsvFormatter.quoteField(UiUtils.getString(context, R.string.categories).toString()))
					.append(UiUtils.NEWLINE).append(UiUtils.NEWLINE);
			writer.write(line.toString());


			// loop over the selected sources
			for (CheckableItem elem : reportSource.getCheckedOrAll()) {
				long id = elem.getId();
				this.currentGroup = Registry.findSource(id);
				// A source that cannot be found gets no section.
				if (currentGroup == null) continue;

				List<Transaction2> items = DbRecordLoader.listTasksWithSort(database, id, null, (Progress) filter, false, true);
				List<Price> groups = CacheUtil.definitionsByGroup(id);
				// Passes this writer as the loader's callback, together with the groups, the
				// entries, the options and the date range.
				final DetailReportWriter loader = new DetailReportWriter(this, groups, items, null, options, id, startDate, endDate);

				loader.write(database);
				StorageUtil.logPlain("SEOEX Finished");
			}


		} catch (IOException e) {
			// Each caught I/O failure in this class increments exportedCount and is logged.
			exportedCount++;
			StorageUtil.logException("SEOEX 1", e);
		} finally {
			// Closing in finally happens after success and failure alike; a failure to close is
			// counted in exportedCount as well.
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
				exportedCount++;
				StorageUtil.logException("SEOEX 2", e);
			}
		}
	}


	@Override
	public void writeHeader() {
		// With no current source the heading is skipped, but the column and row state below is
		// still reset.
		if (currentGroup != null) {
			StringBuffer line = new StringBuffer("")
					.append(UiUtils.NEWLINE)
					.append(CsvFormatter.quoteField(UiUtils.getString(context, R.string.item).toString()))
					.append(separator).append(" " + CsvFormatter.quoteField(currentGroup.getText()))
					.append(UiUtils.NEWLINE).append(UiUtils.NEWLINE);

			try {
				writer.write(line.toString());
			} catch (IOException e) {
				exportedCount++;
				StorageUtil.logException("PO E Exp", e);
			}
		}

		// New lists on every call, so rows left from an earlier section are dropped unless finish
		// has already written them.
		this.rows = new ArrayList<>();
		this.columnKeys = new ArrayList<>();
		this.dates = new ArrayList<>();
		this.ids = new ArrayList<>();

		// Seven fixed text columns are registered with a null date. Because columnKeys starts
		// empty, each distinct label is appended, giving indexes 0 to 6. fieldIndex is not reset
		// here, only advanced once per column.
		findOrAddColumn(UiUtils.getString(context, R.string.title).toString(), "", null);
		fieldIndex++;
		findOrAddColumn(UiUtils.getString(context, R.string.csv_category).toString(), "", null);
		fieldIndex++;
		findOrAddColumn(UiUtils.getString(context, R.string.tags_to_export).toString(), "", null);
		fieldIndex++;
		findOrAddColumn(UiUtils.getString(context, R.string.csv_note).toString(), "", null);
		fieldIndex++;
		findOrAddColumn(UiUtils.getString(context, R.string.position).toString(), "", null);
		fieldIndex++;
		findOrAddColumn(UiUtils.getString(context, R.string.attachment).toString(), "", null);
		fieldIndex++;
		findOrAddColumn(UiUtils.getString(context, R.string.actions).toString(), "", null);
		fieldIndex++;
	}

	// return a decimal string that is using locale specific decimal separator
	private String localizeDecimal(String input) {
		// Every dot is replaced, not just the first; with separator "," the value 3.5 becomes 3,5.
		if (!decimalSeparator.equals(".")) {
			return input.replace(".", decimalSeparator);
		}
		return input;
	}

	@Override
	public void resetRow() {
		// Discards currentRow without storing it and starts counting fields from zero.
		currentRow = new StringBuffer();
		fieldIndex = 0;
	}

	@Override
	public void beginSection() {

	}

	@Override
	public void endSection() {

	}

	/**
	 * Stores whatever currentRow holds as a line, even when it is empty, so a row is only kept
	 * once the next item starts or finish runs. The new row then begins with the entry's full name
	 * and tag, leaving fieldIndex at 2.
	 */
	@Override
	public void writeItem(Transaction2 item) {

		try {
			rows.add(new StringBuffer(currentRow.toString() + UiUtils.NEWLINE));
			currentRow = new StringBuffer("");
			fieldIndex = 0;

		} catch (Exception e) {
			exportedCount++;
			StorageUtil.logException("PO E Exp", e);
		}

		// update progress bar
		progress++;
		// progress is read when the posted Runnable runs on the handler's thread, so the dialog
		// can show a count later than the one at posting.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(progress);
			}
		});

		currentRow.append(CsvFormatter.quoteField(ContactDialogs.formatFullName(item)));
		currentRow.append(this.separator);
		fieldIndex++;

		currentRow.append(CsvFormatter.quoteField(item.getTag()));
		currentRow.append(this.separator);
		fieldIndex++;
	}

	@Override
	public void writeDate(Date date) {

	}

	@Override
	public void writeTitle(AxisConfig title) {

		// A title arriving when the row already has more than two fields starts a continuation
		// line. The row is stored, and the new line gets two leading separators, so the title
		// lands at field index 2 and fieldIndex becomes 3.
		if (fieldIndex > 2) {
			try {
				rows.add(new StringBuffer(currentRow.toString() + UiUtils.NEWLINE));
				currentRow = new StringBuffer("");
				fieldIndex = 2;

				currentRow.append(this.separator);
				currentRow.append(this.separator);
			} catch (Exception e) {
				exportedCount++;
				StorageUtil.logException("PO E Exp", e);
			}
		}
		currentRow.append(CsvFormatter.quoteField(title.getText()));
		currentRow.append(this.separator);
		fieldIndex++;
	}

	@Override
	public void writeGroup(Price group) {
		// Same continuation rule one column further on: three leading separators put the group at
		// field index 3, and fieldIndex ends at 4.
		if (fieldIndex > 3) {
			try {
				rows.add(new StringBuffer(currentRow.toString() + UiUtils.NEWLINE));
				currentRow = new StringBuffer("");
				fieldIndex = 3;


				currentRow.append(this.separator);
				currentRow.append(this.separator);
				currentRow.append(this.separator);
			} catch (Exception e) {
				exportedCount++;
				StorageUtil.logException("PO E Exp", e);
			}
		}
		fieldIndex++;
		currentRow.append(CsvFormatter.quoteField(group.getText()));
		currentRow.append(this.separator);

		// reset the repeat tracking for the new group
		repeatCount = 1;
		previousKey = "";
	}

	/**
	 * Unlike writeCell, no separator is added first, so the row must already end in one for the
	 * value to form its own field.
	 */
	@Override
	public void writeValue(String value) {


		currentRow.append(CsvFormatter.quoteField(localizeDecimal(value)));
		fieldIndex++;
	}


	/**
	 * Puts the separator before the value, the reverse of the item, title and group fields, which
	 * end with one.
	 */
	@Override
	public void writeCell(String value) {


		currentRow.append(this.separator);
		currentRow.append(CsvFormatter.quoteField(localizeDecimal(value)));
		fieldIndex++;
	}

	@Override
	public void writeLabelCell(String value) {
		currentRow.append(this.separator);
		currentRow.append(CsvFormatter.quoteField(localizeDecimal(value)));
		fieldIndex++;
	}

	@Override
	public void endRow() {

	}

	/**
	 * Finds or inserts the column for the entry's day, pads the row up to it, then writes the
	 * priority followed by (E) when done or (U) otherwise. The priority is left blank when it is 0
	 * or less, so priority 3 done gives 3(E), and priority 0 not done gives (U).
	 */
	@Override
	public void writeEntry(Reminder3 entry) {

		String key = DateUtils2.formatPreferredDate(entry.getAlarm());
		// Only this method and writeGroup change repeatCount and previousKey.
		if (key.equals(previousKey)) {
			repeatCount++;
		} else {
			repeatCount = 1;
			previousKey = key;
		}
		lineIndex = findOrAddColumn(DateUtils2.formatPreferredDate(entry.getAlarm()), "", entry.getAlarm());
		// Appends one separator per missing field, so fieldIndex 4 and lineIndex 7 add three
		// separators and leave fieldIndex at 7.
		padRow(fieldIndex, lineIndex, currentRow);

		currentRow.append(this.separator);
		currentRow.append(CsvFormatter.quoteField(localizeDecimal(
				(entry.getPriority() > 0 ? entry.getPriority() + "" : "")
						+ (entry.getDone() ? "(E)" : "(U)"))));

		fieldIndex++;
	}


	// determine column index corresponding to relevant dates.

	private int findOrAddColumn(String header, String subHeader, Date date) {
		int i = fieldIndex;
		int newIndex = i;
		// linear scan for a column with the same day
		boolean found = false;

		if (date == null || (DateUtils2.isFarFuture(date) && i < dates.size() && DateUtils2.isFarFuture(dates.get(i)))) {
			if (!columnKeys.contains(header + " " + subHeader)) {
				insertColumn(9999, header, subHeader, date);
				newIndex = columnKeys.indexOf(header + " " + subHeader);
			} else if (columnKeys.indexOf(header + " " + subHeader)
					>= fieldIndex) newIndex = columnKeys.indexOf(header + " " + subHeader);
			else {
				insertColumn(fieldIndex, header, subHeader, date);
				newIndex = columnKeys.lastIndexOf(header + " " + subHeader);
			}
		} else {
			// Dated columns are scanned from fieldIndex. A same-day column ends the search, and
			// each column for which isDayBefore holds moves newIndex to just after it. On a match,
			// newIndex therefore still holds that insertion point, which is fieldIndex when the
			// match is the first column scanned. Without a match, a column is inserted at
			// newIndex.
			while (i < dates.size()) {
				if (dates.get(i) != null) {
					if (DateUtils2.isSameDay(dates.get(i), date)) {
						found = true;
						break;
					} else if (DateUtils2.isDayBefore(dates.get(i), date)) newIndex = i + 1;
				}
				i++;
			}

			if (!found) {
				insertColumn(newIndex, header, subHeader, date);
			}
		}

		return newIndex;
	}

	/*
	 * insert a new column into the column ordering and create space in the rows
	 */
	private void insertColumn(int newIndex, String header, String subHeader, Date date) {
		// Any index at or past the end appends, which is how the 9999 passed by findOrAddColumn
		// places a new name last.
		if (newIndex < columnKeys.size()) {
			columnKeys.add(newIndex, header + " " + subHeader);
			dates.add(newIndex, date);
		} else {
			columnKeys.add(header + " " + subHeader);
			dates.add(date);
		}

		// Requires a non-empty separator; only its first character is used for scanning and
		// inserting.
		char separafix = separator.charAt(0);
		boolean inQuotes = false;
		// Each stored row is walked counting separators outside double quotes. At the newIndex-th
		// one, another separator is inserted before it, which adds an empty field at that
		// position. For example, newIndex 2 turns a;b;c into a;b;;c, and rows with fewer
		// separators stay unchanged.
		for (StringBuffer row : rows) {
			int columnCount = 0;
			// traverse the lines to add a column
			for (int i = 0; i < row.length(); i++) {
				if (!inQuotes && row.charAt(i) == '"') {
					inQuotes = true;
				} else if (inQuotes && row.charAt(i) == '"') {
					inQuotes = false;
				}
				if (!inQuotes) {
					if (row.charAt(i) == separafix) {
						columnCount++;
						if (columnCount == newIndex) {
							row.insert(i, separafix);
							break;
						}
					}
				}
			}
		}
	}

	// Append delimiter to string to pad fields
	private void padRow(int fieldIndex, int lineTarget, StringBuffer currentRow) {
		while (fieldIndex < lineTarget) {
			currentRow.append(this.separator);
			this.fieldIndex++;
			fieldIndex++;
		}

	}

	/**
	 * Sums listTasks sizes over the checked sources, or over all sources when none are checked.
	 */
	@Override
	public int countRecords(Database database) {
		int count = 0;
		for (CheckableItem elem : reportSource.getCheckedOrAll()) {
			count += DbRecordLoader.listTasks(database, elem.getId(), null, false).size();
		}
		return count;
	}

	/**
	 * Joins the quoted keys with the first separator character, with no trailing separator or
	 * newline. Each key keeps the trailing space added for its empty subHeader.
	 */
	private String buildHeaderLine() {
		StringBuilder buffer = new StringBuilder();
		boolean isFirst = true;
		char separafix = separator.charAt(0);
		for (String key : columnKeys) {
			if (isFirst) isFirst = false;
			else buffer.append(separafix);
			buffer.append(CsvFormatter.quoteField(key));
		}
		return buffer.toString();
	}

	/**
	 * Stores any unfinished row, then writes the header line, every row, and two closing newlines.
	 */
	@Override
	public void finish() {
		if (currentRow.length() > 0) try {
			rows.add((currentRow.append(UiUtils.NEWLINE)));
		} catch (Exception e) {
			exportedCount++;
			StorageUtil.logException("PO E Exp", e);
		}

		try {
			writer.write(buildHeaderLine() + UiUtils.NEWLINE);
		} catch (IOException e) {
			exportedCount++;
			StorageUtil.logException("PO E Exp", e);
		}

		for (StringBuffer line : rows) {
			// Deletes the character at length minus 2 when the separator's last occurrence starts
			// there. That is the trailing separator of a row ending in a one-character separator
			// and a two-character NEWLINE.
			if (line.length() > 2) {
				if (line.lastIndexOf(separator) == line.length() - 2)
					line.deleteCharAt(line.length() - 2);
			}
			try {
				writer.write(line.toString());
			} catch (IOException e) {
				exportedCount++;
				StorageUtil.logException("PO E Exp", e);
			}
		}

		try {
			writer.write(UiUtils.NEWLINE + UiUtils.NEWLINE);
		} catch (IOException e) {
			exportedCount++;
			StorageUtil.logException("PO E Exp", e);
		}

	}

}
