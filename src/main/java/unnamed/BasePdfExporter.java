/*
 * Holds the shared state for PDF exports. open creates the output file under the preferred storage
 * folder and builds four Helvetica fonts. A subclass then attaches a PDF writer to the protected
 * document and outputStream, builds table in prepareContent, fills it and calls writeTable to add
 * it. open must run before writeTable, because document is only created there. A failure creating
 * the file is logged and rethrown as IllegalStateException, while a failure adding the table is
 * only logged.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.PdfPTable;

import de.galralor.androclass.base.PasswordLockActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * BasePdfExporter contains common code for the different PDF export functions
 */
public class BasePdfExporter {
    /**
     * Created by open, so it is null until open has run.
     */
    protected Document document;
    /**
     * Assigned by subclasses; writeTable adds whatever it holds at that moment.
     */
    protected PdfPTable table;
    protected Font titleFont, headerFont, textFont, labelFont;
    protected OutputStreamWriter writer = null;
    protected Context context = null;
    protected String separator = "";
    protected int repeatCount = 1;
    protected int columnCount = 0;
    protected int lineCount = 0;
    /**
     * Stream to the file made by createOutputFile; subclasses hand it to a PDF writer.
     */
    protected FileOutputStream outputStream;
    protected String previousKey = "";
    protected String reportName;
    protected Database reportFilter;
    protected StringBuffer buffer = new StringBuffer("");
    protected int progress = 0;

    public BasePdfExporter(Context ctx, String reportName, Database filter) {
        this.context = ctx;
        this.reportName = reportName;
        this.reportFilter = filter;
    }


    // PDF SPECIFIC INTERFACE FUNCTIONS

    public void open(SharedPreferences prefs, String fileName) {
        // An IOException is logged and turned into an unchecked IllegalStateException, so a failed
        // open stops the caller instead of leaving it with no file.
        try {
            this.outputStream = createOutputFile(prefs, fileName);


            // create a new document
            document = new Document();
            // Text is 8 point plain black, header 10 point bold white, label 8 point bold black,
            // and title 10 point bold dark gray.
            textFont = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL, PdfColor.BLACK);
            headerFont = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, new PdfColor(255, 255, 255));
            labelFont = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD, PdfColor.BLACK);
            titleFont = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, PdfColor.DARK_GRAY);


        } catch (IOException e) {
            StorageUtil.logException("AC", e);
            throw new IllegalStateException("Cannot create PDF output file", e);
        }
    }

    protected FileOutputStream createOutputFile(SharedPreferences prefs, String fileName) throws IOException {
        // The preferred directory is concatenated directly onto the root path, so a root of
        // /sdcard and a directory of /Reports give /sdcard/Reports.
        String basePath = StorageUtil.getStorageRoot().getAbsolutePath() +
                StorageUtil2.getPreferredDir(prefs);
        String fullPath = basePath + "/" + fileName + StorageUtil2.pdfFileSuffix();

        File outputFile = new File(fullPath);
        // createNewFile returns false for an existing file and that result is ignored; the
        // FileOutputStream then truncates the existing file.
        outputFile.createNewFile();
        FileOutputStream stream = new FileOutputStream(outputFile);

        // remember the document folder
        PasswordLockActivity.extraText = basePath;
        return stream;
    }

    /**
     * Hook for subclasses to create and head the table before rows are added; it does nothing
     * here.
     */
    protected void prepareContent() {
    }

    protected void writeTable() {
        try {
            // add the table to the pdf document
            document.add(this.table);
        } catch (DocumentException e) {
            // Only logged, so the export carries on without the table.
            StorageUtil.logException("AC", e);
        }
    }
}
