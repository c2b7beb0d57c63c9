/*
 * Exports a part order report as delimited text whose columns grow while rows are written.
 * prepareExport writes a title and, for each checked (or all) course that has a sheet, refreshes
 * its statistics, loads marks, filtered tasks and class definitions, and hands them to a
 * TableReportBuilder that calls the TableReportSink methods here. Each Price entry starts a table
 * whose rows collect in rowBuffers. Every cell call first asks findRowIndex for its column, which
 * may insert a column into the header lists and all stored rows, then pads the current row to that
 * column. endTable writes the header line followed by the rows.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PartOrderExporter extends ExportTask implements TableReportSink {
    OutputStreamWriter writer = null;
    Context context = null;
    String separator = "";
    String decimalSeparator = "";
    Track currentSheet = null;
    /**
     * Number used in the next rank column name. writeTransaction and writeDetail advance it;
     * beginList, writeHeader and writeSummary reset it to 1.
     */
    int itemIndex = 1;
    /**
     * Number of cells in the row being built in rowText, which is also the column a
     * separator-prefixed value appended next will occupy.
     */
    int rowCursor = 0;
    int lastRowIndex = 0;
    /**
     * headerDates, headerIds and headerSubIds run parallel to headerKeys with one entry per
     * column, and insertHeader keeps all four aligned.
     */
    private List<Date> headerDates = new ArrayList<Date>();
    private List<Long> headerIds = new ArrayList<Long>();
    private List<Long> headerSubIds = new ArrayList<Long>();
    /**
     * Row being built; writeAccount moves it into rowBuffers when the next account starts.
     */
    StringBuffer rowText = new StringBuffer("");
    StringBuffer rowBuffer;
    List<StringBuffer> rowBuffers;

    ItemFilterDialog courses;
    CheckableItemList options;
    ProgressDialog progressDialog;
    Handler handler;
    int progress = 0;
    /**
     * Passed to DbRecordLoader.listTasksWithSort cast to Progress, so when it is not null it must
     * be a Progress.
     */
    NamedItem filter = null;
    private List<String> headerKeys;

    public PartOrderExporter(String folder, String name, NamedItem filter, Date fromDate, Date toDate) {
        super(folder, name, fromDate, toDate);
        this.filter = filter;
    }

    /**
     * Stores the export settings
     */
    @Override
    public void runExport(Handler handler, ProgressDialog dialog, Context context, String separator, String decimalSeparator, ItemFilterDialog courses, CheckableItemList options) {
        this.context = context;
        this.separator = separator;
        this.decimalSeparator = decimalSeparator;
        this.courses = courses;
        this.options = options;
        this.progressDialog = dialog;
        this.handler = handler;
    }

    /**
     * Writes the report for every selected course
     */
    @Override
    public void prepareExport(Database database, String sheets, List<Transaction2> sections) {
        try {
            createOutputFile();
            writer = openWriter();
            StorageUtil.logPlain("MOEX SE File: " + outputFile.getAbsolutePath() + "  Name: " + outputFile.getName());

            // Report title
            StringBuffer tmp = new StringBuffer("").append(CsvFormatter.quoteField(UiUtils.getString(context, R.string.class_order_title).toString())).append(UiUtils.lineSeparator).append(UiUtils.lineSeparator);
            writer.write(tmp.toString());

            // A course without a registered sheet is skipped.
            for (CheckableItem course : courses.getCheckedOrAll()) {
                long courseId = course.getId();
                currentSheet = Registry.findSource(courseId);
                if (currentSheet != null) {
                    CacheUtil.refreshStatisticsFor(database, courseId, startDate, endDate);
                    currentSheet.setWidth(1);
                    List<Transaction> marks = MarkSchemes.getMarks(database, -1, courseId);
                    List<Transaction2> entries = DbRecordLoader.listTasksWithSort(database,
                            courseId, null, (Progress) filter, false, true);
                    List<Price> classes = CacheUtil.definitionsByGroup(courseId);
                    // The builder drives the callbacks below; currentSheet must already be set
                    // because beginTable reads it.
                    new TableReportBuilder(this, classes, entries, marks, PreferenceSettings.ShowTrend, startDate, endDate).build(database);
                    StorageUtil.logPlain("MOEX Finished");
                }
            }
        } catch (IOException e) {
            StorageUtil.logException("MOEX_SE", e);
        } finally {
            try {
                // A failure to close the writer is ignored here.
                if (writer != null) writer.close();
            } catch (IOException ex) {}
        }
    }

    @Override
    public void beginTable() {
        if (currentSheet != null) {
            StringBuffer tmp = new StringBuffer("")
                    .append(UiUtils.lineSeparator)
                    .append(CsvFormatter.quoteField(UiUtils.getString(context, R.string.order_sheet_name).toString()))
                    .append(separator)
                    .append(" " + CsvFormatter.quoteField(currentSheet.getText()))
                    .append(UiUtils.lineSeparator)
                    .append(UiUtils.lineSeparator);

            try {
                writer.write(tmp.toString());
            } catch (IOException ex) {
                Log.e("MOEX_P", ex.getMessage());
            }
        }
        rowBuffer = new StringBuffer();
    }

    @Override
    public void beginRow() {
        // beginRow and startRow only register columns; nothing is appended to rowText.
        findRowIndex(UiUtils.getString(context, R.string.order_start_heading).toString(), "", DateUtils2.getFarFuture(), -1L, -1L);
    }

    @Override
    public void startRow(int record) {
        lastRowIndex = findRowIndex(UiUtils.getString(context, R.string.rank_id).toString(), "" + record, DateUtils2.getFarFuture(), -1L, -1L);
    }

    /**
     * Swaps '.' for the configured decimal separator, so '3.5' becomes '3,5' with ','. Text
     * containing 'n' or 'a' is returned unchanged, as is all text when the separator is '.'.
     */
    private String normalizeNumber(String text) {
        if (!decimalSeparator.equals(".")) {
            if (!text.contains("n") && !text.contains("a"))
                return text.replace(".", decimalSeparator);
        }
        return text;
    }

    @Override
    public void beginSection() {
        // Clears all header and row state, so each section starts with no columns and rowCursor at
        // 0.
        rowBuffers = new ArrayList<StringBuffer>();
        rowText = new StringBuffer();
        headerKeys = new ArrayList<String>();
        headerDates = new ArrayList<Date>();
        headerIds = new ArrayList<Long>();
        headerSubIds = new ArrayList<Long>();
        rowCursor = 0;
    }

    @Override
    public void beginGroup() {
        // Three fixed columns with id -1, which findRowIndex appends in this order when they are
        // absent.
        findRowIndex(UiUtils.getString(context, R.string.id_id).toString(), "", DateUtils2.getFarFuture(), -1L, -1L);
        findRowIndex(UiUtils.getString(context, R.string.name_id).toString(), "", DateUtils2.getFarFuture(), -1L, -1L);
        findRowIndex(UiUtils.getString(context, R.string.field_id).toString(), "", DateUtils2.getFarFuture(), -1L, -1L);
    }

    @Override
    public void writeEntry(Price entry) {
        // A non-empty rowText means an earlier entry's table is still open, so endTable writes it
        // and every list is rebuilt; each entry therefore gets its own header line.
        if (!rowText.toString().equals("")) {
            try {
                endTable();
                rowBuffers = new ArrayList<StringBuffer>();
                rowText = new StringBuffer();
                headerKeys = new ArrayList<String>();
                headerDates = new ArrayList<Date>();
                headerIds = new ArrayList<Long>();
                headerSubIds = new ArrayList<Long>();
                rowBuffer = new StringBuffer();
                rowCursor = 0;
            } catch (Exception e) {
                Log.e("MOEX_RS", e.getMessage());
            }
        }
        // The entry's name fills column 0, leaving rowCursor at 1.
        rowText.append(CsvFormatter.quoteField(entry.getText()));
        rowText.append(separator);
        rowCursor++;
    }

    @Override
    public void writeAccount(Transaction2 account) {
        progress++;
        // Change progress bar displayed value
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progress);
            }
        });

        // If rowText does not end in a separator, it holds a finished account row, which is stored
        // and replaced by a row whose first cell is empty (cursor 1). After writeEntry the text
        // ends in ';', so the first account joins the entry's row. An empty rowText gives -1 == -1
        // and is not stored.
        if (rowText.lastIndexOf(separator) != rowText.length() - 1) {
            try {
                rowBuffers.add(new StringBuffer(rowText.toString() + UiUtils.lineSeparator));
                rowText = new StringBuffer("");
                rowCursor = 1;
                rowText.append(separator);
            } catch (Exception e) {
                Log.e("MOEX_RP", e.getMessage());
            }
        }

        // Name and tag fill two cells, so rowCursor rises by 2, for example from 1 to 3.
        rowCursor++;
        rowText.append(CsvFormatter.quoteField(ContactDialogs.formatFullName(account)));
        rowText.append(separator);

        rowCursor++;
        rowText.append(CsvFormatter.quoteField(account.getTag()));
    }

    /**
     * Returns the column for a cell, inserting one through insertHeader when needed. With id -1,
     * columns match by name alone: a new name is appended, a name at or after rowCursor is reused,
     * and a name found only before rowCursor gets a second column at rowCursor, so a row never has
     * to move backwards. Otherwise columns are matched by id from rowCursor on, then by subId and
     * by day.
     */
    private int findRowIndex(String key, String subKey, Date date, Long id, Long subId) {
        int resultIndex = 1;
        int startIndex = rowCursor;
        int index = startIndex;
        boolean found = false;

        if (id != -1) {
            for (int i = index; i < headerIds.size(); i++) {
                if (i >= 0 && headerIds.get(i - 1).equals(id)) {
                    index = i;
                    found = true;
                    break;
                }
                if (headerIds.get(i).equals(id)) {
                    index = i;
                    found = true;
                    break;
                }
                index = i;
            }

            // Narrows the match to a column with the same subId while staying inside the run of
            // columns for this id; leaving that run means not found.
            if (subId != -1 && found) {
                for (int i = index; i < headerSubIds.size(); i++) {
                    if (headerSubIds.get(i).equals(subId)) {
                        index = i;
                        break;
                    }
                    if (!headerIds.get(i).equals(id)) {
                        index = i;
                        found = false;
                        break;
                    }
                    index = i;
                }
            }

            // Day matching is skipped when both the given date and the found column's date pass
            // DateUtils2.isFarFuture, so undated cells reuse that column.
            if (date != null && found && !(DateUtils2.isFarFuture(date) && index < headerDates.size() && DateUtils2.isFarFuture(headerDates.get(index)))) {
                startIndex = index;
                resultIndex = 0;
                // Walks the dated columns of this id and subId. A same-day column is reused, a
                // column of another id or subId ends the search, and the insert point moves past
                // each column that DateUtils2.isDayBefore reports as before the date.
                for (int i = index; ; i++) {
                    if (i >= headerDates.size()) {
                        index = startIndex;
                        found = false;
                        break;
                    }
                    if (headerDates.get(i) != null) {
                        if (!headerSubIds.get(i).equals(subId) || !headerIds.get(i).equals(id)) {
                            resultIndex = 0;
                            index = startIndex;
                            found = false;
                            break;
                        }

                        if (DateUtils2.isSameDay(headerDates.get(i), date)) {
                            index = i;
                            found = true;
                            break;
                        }

                        if (DateUtils2.isDayBefore(headerDates.get(i), date)) {
                            startIndex = i;
                            resultIndex = 1;
                        } else {
                            resultIndex = 1;
                        }
                    }
                }

                if (!found && resultIndex == 1) {
                    index = startIndex + 1;
                }
            }

            // A missing column is inserted at the chosen position, and that position is returned.
            if (!found) {
                insertHeader(index, key, subKey, date, id, subId);
            }
        } else {
            if (!headerKeys.contains(key + " " + subKey)) {
                // 9999 is not below any column count here, so insertHeader appends the column.
                insertHeader(9999, key, subKey, date, id, subId);
                index = headerKeys.indexOf(key + " " + subKey);
            } else if (headerKeys.indexOf(key + " " + subKey) >= rowCursor) {
                index = headerKeys.indexOf(key + " " + subKey);
            } else {
                index = rowCursor;
                insertHeader(index, key, subKey, date, id, subId);
                index = headerKeys.lastIndexOf(key + " " + subKey);
            }
        }
        return index;
    }

    /**
     * Adds the column to the four parallel lists, appending when index is past the end. It then
     * widens every stored row by finding the row's index-th separator outside double quotes and
     * doubling it, so cells from column index on shift right by one. For example, with ';' and
     * index 2, 'a;b;c' becomes 'a;b;;c'. Rows with fewer separators are left as they are.
     */
    private void insertHeader(int index, String key, String subKey, Date date, Long id, Long subId) {
        if (index < headerKeys.size()) {
            headerKeys.add(index, key + " " + subKey);
            headerDates.add(index, date);
            headerIds.add(index, id);
            headerSubIds.add(index, subId);
        } else {
            headerKeys.add(key + " " + subKey);
            headerDates.add(date);
            headerIds.add(id);
            headerSubIds.add(subId);
        }

        // Only the first character of separator is matched, so it must not be empty.
        char sep = separator.charAt(0);
        boolean opened = false;
        // need to adjust all rowBuffers
        for (StringBuffer b: rowBuffers) {
            int count = 0;
            for (int i = 0; i < b.length(); i++) {
                if (!opened && b.charAt(i) == '"') opened = true;
                else if (opened && b.charAt(i) == '"') opened = false;

                if (!opened && b.charAt(i) == sep) {
                    count++;
                    if (count == index) {
                        b.insert(i, sep);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appends one empty cell per column from startIndex up to endIndex and advances rowCursor, so
     * the next value lands in column endIndex. For example, cursor 3 and endIndex 5 add ';;', and
     * the following ';v' puts v in column 5. Nothing is added when endIndex is not above
     * startIndex.
     */
    private void padRow(int startIndex, int endIndex, StringBuffer buffer) {
        for (int i = startIndex; i < endIndex; i++) {
            buffer.append(separator);
            rowCursor++;
        }
    }

    @Override
    public void beginList() {
        itemIndex = 1;
    }

    @Override
    public void writeTransactions(List<StyledItem> values) {
    }

    @Override
    public void writeText(String value) {
        // Registers the order start column, but the value is appended at rowCursor without
        // padding.
        findRowIndex(UiUtils.getString(context, R.string.order_start_heading).toString(), "", DateUtils2.getFarFuture(), -1L, -1L);
        rowText.append(separator);
        rowText.append(CsvFormatter.quoteField(normalizeNumber(value)));
        rowCursor++;
    }

    @Override
    public void writeTransaction(StyledItem item, String measure, String text, Date date) {
        // An id of -1 with itemIndex as subKey gives each successive item its own named column:
        // the rank heading followed by 1, 2 and so on.
        lastRowIndex = findRowIndex(UiUtils.getString(context, R.string.rank_id).toString(), "" + itemIndex, date, -1L, -1L);
        padRow(rowCursor, lastRowIndex, rowText);
        rowText.append(separator);
        rowText.append(CsvFormatter.quoteField(normalizeNumber(measure)));
        itemIndex++;
        rowCursor++;
    }

    @Override
    public void endGroup() {
    }

    @Override
    public void writeHeader(String text, Long id, String measure) {
        if (text != null) {
            // The column is matched by id with a fixed subKey and the far-future date; itemIndex
            // is then reset for the next run of items.
            lastRowIndex = findRowIndex(text, "\u00f8", DateUtils2.getFarFuture(), id, -1L);
            padRow(rowCursor, lastRowIndex, rowText);
            rowText.append(separator);
            rowText.append(CsvFormatter.quoteField(normalizeNumber(measure == null ? " " : measure)));
            rowCursor++;
        }
        itemIndex = 1;
    }

    @Override
    public void writeSummary(String text, Long id, Long subId, String measure) {
        if (text != null) {
            lastRowIndex = findRowIndex(text, "\u00f8", DateUtils2.getFarFuture(), id, subId);
            padRow(rowCursor, lastRowIndex, rowText);
            rowText.append(separator);
            rowText.append(CsvFormatter.quoteField(normalizeNumber(measure == null ? " " : measure)));
            rowCursor++;
        }
        itemIndex = 1;
    }

    @Override
    public void writeDetail(String text, Long id, Long subId, String measure, String value, Date date) {
        // Detail cells are matched by id, subId and the day of date; value only becomes part of
        // the column name.
        lastRowIndex = findRowIndex(text, "" + value, date, id, subId);
        padRow(rowCursor, lastRowIndex, rowText);
        rowText.append(separator);
        rowText.append(CsvFormatter.quoteField(normalizeNumber(measure)));
        itemIndex++;
        rowCursor++;
    }

    /**
     * Joins the quoted column names with the first character of separator, in headerKeys order.
     */
    private String joinHeaders() {
        StringBuilder sb = new StringBuilder();
        char sep = separator.charAt(0);
        boolean first = true;
        for (String key: headerKeys) {
            if (first) first = false;
            else sb.append(sep);
            sb.append(CsvFormatter.quoteField(key));
        }
        return sb.toString();
    }

    @Override
    public void endTable() {
        if (!rowText.equals("")) {
            try {
                // rowText itself is stored, not a copy. Unlike the rows stored by writeAccount it
                // carries no line ending, so the blank-line write below ends it.
                rowBuffers.add(rowText);
            } catch (Exception e) {
                Log.e("MOEX_PP", e.getMessage());
            }
        }

        try {
            // The header is written only now, because findRowIndex may have added columns while
            // the rows were built.
            writer.write(joinHeaders() + UiUtils.lineSeparator);
        } catch (IOException e) {
            Log.e("PO Exp", e.getMessage());
        }

        for (StringBuffer tmp: rowBuffers) {
            try {
                writer.write(tmp.toString());
            } catch (IOException ex) {
                Log.e("PO Exp", ex.getMessage());
            }
        }

        // Terminate a line (and leave a blank line)
        try {
            writer.write(UiUtils.lineSeparator + UiUtils.lineSeparator);
        } catch (IOException e) {
            Log.e("PO Exp", e.getMessage());
        }
    }

    @Override
    public int countRecords(Database database) {
        // Sums, per course, the tasks listed multiplied by the course's class definitions.
        int resultTotal = 0;
        for (CheckableItem course : courses.getCheckedOrAll()) {
            int count = DbRecordLoader.listTasks(database, course.getId(), null, false).size();
            List<Price> sections = CacheUtil.definitionsByGroup(course.getId());
            resultTotal += count * sections.size();
        }
        return resultTotal;
    }
}
