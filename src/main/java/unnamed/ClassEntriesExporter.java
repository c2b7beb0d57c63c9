/*
 * Exports class entries as a delimited text report. prepareExport writes a title, then for each
 * checked (or all) course that has a sheet it runs a ReportLoader that calls back into this
 * listener. onBegin writes the sheet caption and builds the header columns, onDataReady resets the
 * grouping state, each onTransaction builds one row into entryBuffers, and onEnd writes the header
 * line followed by the rows. The context and separators stored by runExport are read by every
 * callback, so runExport must run before prepareExport.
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

public class ClassEntriesExporter extends ExportTask implements ReportLoaderListener {
    OutputStreamWriter writer = null;
    Context context = null;
    String separator = "";
    String decimalSeparator = "";
    /**
     * Sheet of the course being exported; prepareExport sets it per course and onBegin reads it
     * for the caption.
     */
    Track currentSheet = null;
    /**
     * Class definitions of the current course; onTransaction looks up each row's class text in
     * this list by id.
     */
    List<Price> classes;
    int nextIndex = 1;
    int totalEntries = 0;
    int totalRecords = 0;

    /**
     * Row under construction. Each finished row is copied into entryBuffers, so the header can
     * still be widened before anything is written.
     */
    StringBuffer entryBuffer = new StringBuffer("");
    List<StringBuffer> entryBuffers;
    StringBuffer headerBuffer;
    /**
     * Date and notes of the previous row; a row repeating them leaves that cell blank, so a group
     * shows its value only once.
     */
    String lastKey, lastSubKey;
    /**
     * Id of the class last printed in the third column; a row with the same id leaves the cell
     * blank.
     */
    long lastRecordId;

    ItemFilterDialog courses;
    CheckableItemList options;
    ProgressDialog progressDialog;
    Handler handler;
    int progress = 0;
    private List<String> headerKeys;

    public ClassEntriesExporter(String folder, String name, Date fromDate, Date toDate) {
        super(folder, name, fromDate, toDate);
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
    public void prepareExport(Database database, String classesListId, List<Transaction2> types) {
        try {
            createOutputFile();
            StorageUtil.logPlain("CEOEX SE File: " + outputFile.getAbsolutePath() + "  Name: " + outputFile.getName());
            writer = openWriter();

            // Report title
            StringBuffer tmp = new StringBuffer("").append(CsvFormatter.quoteField(UiUtils.getString(context, R.string.class_entries).toString())).append(UiUtils.lineSeparator).append(UiUtils.lineSeparator);
            writer.write(tmp.toString());

            // A course without a registered sheet is skipped and adds no section.
            for (CheckableItem course : courses.getCheckedOrAll()) {
                long courseId = course.getId();
                // classes is set before the loader runs so that the callbacks see this course's
                // definitions.
                classes = CacheUtil.definitionsByGroup(courseId);
                currentSheet = Registry.findSource(courseId);
                if (currentSheet != null) {
                    new ReportLoader(this, classes, options, courseId, startDate, endDate).load(database);
                    StorageUtil.logPlain("CEOEX Finished");
                }
            }
        } catch (IOException e) {
            StorageUtil.logException("CEOEX SE1", e);
        } finally {
            try {
                // Closing in finally releases the file on every path; a failure to close is only
                // logged.
                if (writer != null) writer.close();
            } catch (IOException e) {
                StorageUtil.logException("CEOEX SE2", e);
            }
        }
    }

    @Override
    public void onBegin() {
        if (currentSheet != null) {
            StringBuffer tmp = new StringBuffer("")
                    .append(UiUtils.lineSeparator)
                    .append(CsvFormatter.quoteField(UiUtils.getString(context, R.string.sheet_name).toString()))
                    .append(separator)
                    .append(" " + CsvFormatter.quoteField(currentSheet.getText()))
                    .append(UiUtils.lineSeparator)
                    .append(UiUtils.lineSeparator);
            try {
                writer.write(tmp.toString());
            } catch (IOException e) {
                Log.e("PO Exp", " " + e.getMessage());
            }
        }

        // Fresh lists per sheet. registerHeader and onTransaction both use them, so onBegin has to
        // run before any onTransaction for a sheet.
        entryBuffers = new ArrayList<StringBuffer>();
        headerKeys = new ArrayList<String>();
        headerBuffer = new StringBuffer();
        // Create header
        registerHeader(UiUtils.getString(context, R.string.start_heading).toString(), "");
        registerHeader(UiUtils.getString(context, R.string.class_heading).toString(), "");
        registerHeader(UiUtils.getString(context, R.string.details_heading).toString(), "");
        registerHeader(UiUtils.getString(context, R.string.tag1_heading).toString(), "");
        registerHeader(UiUtils.getString(context, R.string.end_heading).toString(), "");
    }

    @Override
    public void onDataReady() {
        entryBuffer = new StringBuffer();
        totalEntries = 0;
        lastKey = "";
        lastSubKey = "";
        // The class cell prints whenever a row's id differs from lastRecordId, so this starting
        // value only matters for a first row whose id equals it.
        lastRecordId = 999;
    }

    @Override
    public void onTransaction(Reminder3 r) {
        progress++;
        // Change progress bar displayed value
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progress);
            }
        });

        String classString;
        // Date column: blank when the formatted alarm date equals the previous row's. For example,
        // two rows on the same day show the date only on the first.
        classString = DateUtils2.formatPreferredDate(r.getAlarm());
        if (classString.equals(lastKey)) {
            classString = "";
        } else {
            lastKey = classString;
        }
        entryBuffer.append(CsvFormatter.quoteField(classString)).append(separator);

        classString = "";
        if (!r.getNotes().equals(lastSubKey)) {
            classString = r.getNotes();
            lastSubKey = classString;
        }
        entryBuffer.append(CsvFormatter.quoteField(classString)).append(separator);

        classString = "";
        // A snoozeUntil of -1 means no class. Otherwise it is used as an id into classes, and an
        // id that is not found there leaves the cell blank.
        if (r.getSnoozeUntil() != -1 && lastRecordId != r.getSnoozeUntil()) {
            lastRecordId = r.getSnoozeUntil();
            Price t2 = DbRecordLoader.findById(classes, r.getSnoozeUntil());
            if (t2 != null) classString = t2.getText();
        }
        entryBuffer.append(CsvFormatter.quoteField(classString)).append(separator);

        entryBuffer.append(CsvFormatter.quoteField(r.getTitle())).append(separator);
        entryBuffer.append(CsvFormatter.quoteField(r.getTag()));

        try {
            // The finished row is copied with a line ending and the working buffer is restarted,
            // so onEnd's leftover check normally finds it empty.
            entryBuffers.add(new StringBuffer(entryBuffer.toString() + UiUtils.lineSeparator));
            entryBuffer = new StringBuffer("");
            totalEntries = 0;
        } catch (Exception e) {
            Log.e("Class Entries Exp", e.getMessage());
        }
    }

    @Override
    public void onEnd() {
        try {
            // The header is written only now, after all rows are collected, because registerHeader
            // may still have widened it.
            writer.write(headerBuffer.toString() + UiUtils.lineSeparator);
        } catch (IOException e) {
            Log.e("PO Exp", e.getMessage());
        }

        if (!entryBuffer.toString().equals("")) {
            try {
                entryBuffers.add(entryBuffer.append(UiUtils.lineSeparator));
            } catch (Exception e) {
                Log.e("PO Exp", e.getMessage());
            }
        }

        for (StringBuffer tmp: entryBuffers) {
            // Removes a separator that sits just before a one-character line ending. For example,
            // 'a;b;\n' (length 5, last ';' at 3) becomes 'a;b\n'. With a longer line ending the
            // test does not match.
            if (tmp.length() > 2 && tmp.lastIndexOf(separator) == tmp.length() - 2) {
                tmp.deleteCharAt(tmp.length() - 2);
            }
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

    /**
     * Registers column key+' '+subKey and returns its index. A new key goes right after the last
     * column whose name starts with key+' ', or at the end when there is none. For example, with
     * ['A ', 'B '], registering A x finds 'A ' at 0, so index is 1: each row and the header get a
     * separator at their first separator, and the list becomes ['A ', 'A x', 'B '].
     */
    private int registerHeader(String key, String subKey) {
        if (!headerKeys.contains(key + " " + subKey)) {
            int index = 0;
            boolean found = false;
            if (headerKeys.size() > 0) {
                for (int i = headerKeys.size() - 1; i >= 0; i--) {
                    if (headerKeys.get(i).startsWith(key + " ")) {
                        index = i + 1;
                        found = true;
                        break;
                    }
                }
            }

            if (!found || index == headerKeys.size()) {
                if (headerKeys.size() > 0) {
                    headerBuffer.append(separator);
                }
                headerBuffer.append(CsvFormatter.quoteField(key + " " + subKey));
                headerKeys.add(key + " " + subKey);
            } else {
                // Only the first character of separator is used for the splicing, so separator
                // must not be empty.
                char sep = separator.charAt(0);
                // need to adjust all entryBuffers
                for (StringBuffer b: entryBuffers) {
                    int count = 0, position = 0;
                    // Finds the index-th separator; a second separator inserted there opens an
                    // empty cell at column index.
                    for (int i = 0; i < b.length(); i++) {
                        if (b.charAt(i) == sep) {
                            count++;
                            if (count == index) {
                                position = i;
                                break;
                            }
                        }
                    }
                    b.insert(position, sep);
                }
                // add header item
                headerKeys.add(index, key + " " + subKey);

                // find and adjust headerBuffer
                int position = 0, count = 0;
                for (int i = 0; i < headerBuffer.length(); i++) {
                    if (headerBuffer.charAt(i) == sep) {
                        count++;
                        if (count == index) {
                            position = i;
                            break;
                        }
                    }
                }

                headerBuffer.insert(position, separator + CsvFormatter.quoteField(key + " " + subKey));
            }
        }

        // indexOf also serves keys that were already present, returning their existing column.
        return headerKeys.indexOf(key + " " + subKey);
    }

    @Override
    public int countRecords(Database database) {
        // Sums, over the same courses that prepareExport visits, the entries listed for each
        // course with type -1 between the export dates.
        int resultTotal = 0;
        for (CheckableItem course : courses.getCheckedOrAll()) {
            int count = DbRecordLoader.listEntriesByType(database, course.getId(), -1, startDate, endDate).size();
            resultTotal += count;
        }
        return resultTotal;
    }
}
