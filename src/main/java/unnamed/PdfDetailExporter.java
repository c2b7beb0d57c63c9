package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.galralor.androclass.base.PasswordLockActivity;

import java.util.List;

/**
 * Exports the dated notes of one entry as a two-column PDF table.
 */
public class PdfDetailExporter extends BasePdfExporter {


    private List<DatedNote> notes = null;

    public PdfDetailExporter(Context ctx, String reportName, Database filter) {
        super(ctx, reportName, filter);
    }


    /**
     * Export the notes of a single entry to pdf
     *
     * @param attach the entry whose notes are exported
     * @param prefs  preferences that determine the output folder
     */
    public void exportPdf(Transaction2 attach, SharedPreferences prefs) {


        try {
            // The short name becomes the file name, and the styled name becomes the title.
            super.open(prefs, ContactDialogs.formatShortName(attach));

            String fileName = UiUtils.getString(context, R.string.location).toString() + "- " + ContactDialogs.formatNameWithStyle(attach, 2);
            // Writer, page event and encryption must all be set before document.open().
            PdfWriter writer = PdfWriter.getInstance(document, outputStream);

            // instantiate the footer text helper class
            writer.setPageEvent(new PdfFooterHelper(context, fileName));

            // check if export pdf is encrypted
            if (PasswordLockActivity.prefs.getBoolean("a.b.b", false)) {
                String pwd = PasswordLockActivity.prefs.getString("a.a.b", "");
                writer.setEncryption(pwd.getBytes(), pwd.getBytes(), 2052, 2);
            }

            document.open();

            // add main info to pdf document
            document.add(new Paragraph(fileName, titleFont));

            // prepare the table structure

            prepareContent();

            // reset the row buffer
            this.buffer = new StringBuffer();
            columnCount = 0;


            // Each loaded note becomes one row of two cells, matching the two header cells from
            // prepareContent.
            this.notes = DbRecordLoader.listNotes(this.notes, this.reportFilter, 0L, attach.getId(), 300, null, null, 1);

            for (DatedNote ent : this.notes) {

                // add notes to table
                this.table.addCell(CellFactory.createAlignedTextCell(
                        DateUtils2.formatPreferredDateShort(ent.getDate()),
                        textFont, true, false));
                this.table.addCell(CellFactory.createTextCell(ent.getTitle(), textFont));

            }


            // write table to pdf
            this.writeTable();


        } catch (DocumentException e) {
            StorageUtil.logException("AC", e);
        } catch (Exception e) {
            StorageUtil.logException("AC", e);
        }

        // Closing outside the try runs even after a logged failure, so the file ends with whatever
        // was added; with no output file there is no document to close.
        if (document != null)
            document.close();

    }


    @Override
    protected void prepareContent() {
        this.table = new PdfPTable(2);
        try {
            // The relative widths 10:90 give the date a tenth of the width.
            table.setWidths(new int[]{10, 90});

            // Adding to the document requires it to be open, so prepareContent must run after
            // document.open().
            document.add(Chunk.NEWLINE);
        } catch (DocumentException e) {
            StorageUtil.logException("AC", e);
        }
        table.setWidthPercentage(100f);

        PdfPCell dateCell = CellFactory.createAlignedTextCell(UiUtils.getString(context, R.string.date).toString(), labelFont, true, true);
        PdfColor lightGray = new PdfColor(221, 221, 221);
        dateCell.setBackgroundColor(lightGray);
        table.addCell(dateCell);

        PdfPCell noteCell = CellFactory.createAlignedTextCell(UiUtils.getString(context, R.string.notes).toString(), labelFont, true, true);
        noteCell.setBackgroundColor(lightGray);
        table.addCell(noteCell);
    }
}
