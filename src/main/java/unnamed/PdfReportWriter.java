/*
 * Writes an overview PDF with one five-column table per selected source. prepareExport creates the
 * file, the fonts, and a PdfWriter with the footer page event and optional encryption, then opens
 * the document and adds the title. It then passes each source to a ReportLoader with this object
 * as listener. onBegin creates a table with a title row and headings, onDataReady resets per-group
 * state, onTransaction adds one five-cell row per entry, and onEnd adds the table to the document.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.galralor.androclass.base.PasswordLockActivity;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;

public class PdfReportWriter extends ExportTask implements ReportLoaderListener {
    OutputStreamWriter writer = null;
    Context context = null;
    String separator = "";
    String decimalSeparator = "";
    ItemFilterDialog reportSource;
    CheckableItemList options;
    Track currentGroup = null;

    int cellIndex = 1;
    int rowCount = 0;
    int pageCount = 0;
    String previousKey;
    String previousValue;
    long lastId;

    StringBuffer currentRow = new StringBuffer("");
    ProgressDialog progressDialog;
    Handler handler;
    int progress = 0;
    /**
     * Definitions of the current source, reloaded for each source in prepareExport and searched by
     * onTransaction to describe an entry.
     */
    List<Price> groups;

    /**
     * Created in prepareExport; the listener callbacks add to it, so they must run while it is
     * open.
     */
    Document document;
    /**
     * Replaced by onBegin for each found source; onTransaction and onEnd use the latest table.
     */
    PdfPTable table;
    Font titleFont, headerFont, textFont, labelFont;

    public PdfReportWriter(String geoFragment, String path, Date startDate, Date endDate) {
        super(geoFragment, path, startDate, endDate);
    }

    /**
     * Only stores its arguments; prepareExport needs context and reportSource set here.
     */
    @Override
    public void runExport(Handler messageHandler, ProgressDialog dialog, final Context ctx, String separator, String decimalSeparator, ItemFilterDialog reportSource, CheckableItemList options) {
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
        try {
            createOutputFile();

            // create a new document
            document = new Document();
            // labelFont and textFont are swapped compared with BasePdfExporter. Here labelFont is
            // plain and is used for data rows, while textFont is bold and is used for headings.
            labelFont = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL, PdfColor.BLACK);
            headerFont = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, new PdfColor(255, 255, 255));
            textFont = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD, PdfColor.BLACK);
            titleFont = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, PdfColor.DARK_GRAY);

            String fileName = UiUtils.getString(context, R.string.filename_overview).toString();

            // The writer and its page event are attached before document.open, so the footer
            // helper receives onOpenDocument before any page ends.
            PdfWriter writer = PdfWriter.getInstance(document, (openStream()));

            // instantiate the footer text helper class
            writer.setPageEvent(new PdfFooterHelper(context, fileName));

            // check if export pdf is encrypted
            if (PasswordLockActivity.prefs.getBoolean("a.b.b", false)) {
                // When encryption is enabled, the same stored string is used as both the user
                // password and the owner password.
                String pwd = PasswordLockActivity.prefs.getString("a.a.b", "");
                writer.setEncryption(pwd.getBytes(), pwd.getBytes(), 2052, 2);
            }

            document.open();

            // add main info to pdf document
            document.add(new Paragraph(fileName, titleFont));
            // loop over the selected sources
            for (CheckableItem elem : reportSource.getCheckedOrAll()) {
                long id = elem.getId();
                // groups is set before the loader starts, so onTransaction resolves definition ids
                // against this source.
                this.groups = CacheUtil.definitionsByGroup(id);
                this.currentGroup = Registry.findSource(id);
                if (currentGroup == null) continue;

                // The loader receives this object as listener, together with the source's groups,
                // options and date range.
                final ReportLoader loader = new ReportLoader(this, this.groups, options, id, startDate, endDate);
                loader.load(database);
            }

        } catch (IOException e) {
            StorageUtil.logException("AC", e);
        } catch (DocumentException e) {
            StorageUtil.logException("AC", e);
        }

        // Closing fires onCloseDocument, which writes the page total shown in every footer.
        document.close();

    }

    // PDF SPECIFIC INTERFACE FUNCTIONS

    @Override
    public void onBegin() {
        if (this.currentGroup != null) {

            // The widths 8, 12, 12, 26 and 42 sum to 100, so at full width they act as percentages
            // of the page.
            table = new PdfPTable(5);
            try {
                table.setWidths(new int[]{8, 12, 12, 26, 42});

                document.add(Chunk.NEWLINE);
            } catch (DocumentException e) {
                StorageUtil.logException("AC", e);
            }
            table.setWidthPercentage(100f);

            // add title entry (colspan=5)
            PdfPCell titleCell = CellFactory.createAlignedTextCell(
                    UiUtils.getString(context, R.string.category).toString() + " " + this.currentGroup.getText(),
                    headerFont,
                    true,
                    true
            );
            // Spanning all five columns makes the title fill exactly one table row.
            titleCell.setColspan(5);
            PdfColor darkLilac = new PdfColor(80, 112, 160);
            titleCell.setBackgroundColor(darkLilac);
            table.addCell(titleCell);


            // The heading cells are added in the same order as onTransaction's five cells, because
            // a PdfPTable fills left to right and wraps after five cells.
            PdfPCell dateCell = CellFactory.createAlignedTextCell(UiUtils.getString(context, R.string.date).toString(), textFont, true, true);
            PdfColor lightGray = new PdfColor(221, 221, 221);
            dateCell.setBackgroundColor(lightGray);
            table.addCell(dateCell);
            PdfPCell startCell = CellFactory.createAlignedTextCell(UiUtils.getString(context, R.string.begin).toString(), textFont, true, true);
            startCell.setBackgroundColor(lightGray);
            table.addCell(startCell);
            PdfPCell endCell = CellFactory.createAlignedTextCell(UiUtils.getString(context, R.string.end).toString(), textFont, true, true);
            endCell.setBackgroundColor(lightGray);
            table.addCell(endCell);
            PdfPCell catCell = CellFactory.createAlignedTextCell(UiUtils.getString(context, R.string.details).toString(), textFont, true, true);
            catCell.setBackgroundColor(lightGray);
            table.addCell(catCell);
            PdfPCell noteCell = CellFactory.createAlignedTextCell(UiUtils.getString(context, R.string.note).toString(), textFont, true, true);

            noteCell.setBackgroundColor(lightGray);
            table.addCell(noteCell);

        }
    }

    @Override
    public void onDataReady() {
        currentRow = new StringBuffer();
        rowCount = 0;

        // reset the state kept from the previous group
        previousKey = "";
        previousValue = "";
        lastId = 999L;
    }

    @Override
    public void onTransaction(Reminder3 entry) {

        // update progress bar
        progress++;
        // progress is read when the Runnable runs on the handler's thread, not when it is posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progress);
            }
        });

        // The first column shows the alarm in the preferred date format, and the second shows the
        // entry's notes.
        String key = DateUtils2.formatPreferredDate(entry.getAlarm());
        String value = entry.getNotes();
        previousValue = value;

        String desc;
        // getSnoozeUntil is used as a definition id; -1, or an id not found in groups, leaves the
        // third column empty.
        if (entry.getSnoozeUntil() != -1) {

            Price d = DbRecordLoader.findById(this.groups, entry.getSnoozeUntil());
            if (d != null) desc = d.getText();
            else desc = "";
        } else desc = "";

        // add row entry
        table.addCell(CellFactory.createAlignedTextCell(key, labelFont, true, false));
        table.addCell(CellFactory.createTextCell(value, labelFont));
        table.addCell(CellFactory.createTextCell(desc, labelFont));
        table.addCell(CellFactory.createTextCell(entry.getTitle(), labelFont));
        table.addCell(CellFactory.createTextCell(entry.getTag(), labelFont));
    }

    @Override
    public void onEnd() {

        // Only logged, so the export moves on to the next source without this table.
        try {
            // add the table to the pdf document
            document.add(this.table);
        } catch (DocumentException e) {
            StorageUtil.logException("AC", e);
        }

    }

    @Override
    public int countRecords(Database database) {
        int count = 0;
        for (CheckableItem elem : reportSource.getCheckedOrAll()) {
            // Counts each selected source's entries between startDate and endDate.
            count += DbRecordLoader.listEntriesByType(database, elem.getId(), -1, startDate, endDate).size();
        }
        return count;
    }
}
