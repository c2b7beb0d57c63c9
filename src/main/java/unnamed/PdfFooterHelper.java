/*
 * Draws a footer on each PDF page as an iText page event. The footer holds the report title at the
 * left, the print date near the centre, and "page N of" at the right, followed by a template that
 * receives the total page count only when the document closes. A rule runs above the text, and a
 * small app icon sits at the left. The constructor reads the localized labels and prepares the
 * icon, onOpenDocument creates the font, direct content and template, and onEndPage draws each
 * page. onCloseDocument fills the shared template, so every page shows the final total.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class PdfFooterHelper extends PdfPageEventHelper {

    /**
     * One template added to every page by onEndPage and written once in onCloseDocument.
     */
    PdfTemplate pageNumberTemplate;
    BaseFont baseFont = null;
    String footerText = "";
    String title;
    Image logoImage;
    Context context;
    PdfContentByte contentByte;

    String pageLabel, ofLabel, dateLabel, titleLabel;

    public PdfFooterHelper(Context ctx, String title) {
        this.context = ctx;
        this.title = title;

        pageLabel = UiUtils.getString(context, R.string.page).toString();
        ofLabel = UiUtils.getString(context, R.string.of).toString();
        dateLabel = UiUtils.getString(context, R.string.report_date).toString();
        titleLabel = UiUtils.getString(context, R.string.report).toString();


        try {
            // prepare logo image
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The launcher icon is re-encoded as PNG bytes because Image.getInstance takes encoded
            // image data; scaleToFit then limits it to 16 points square.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            this.logoImage = Image.getInstance(out.toByteArray());
            this.logoImage.scaleToFit(16, 16);

        } catch (DocumentException de) {
            System.err.println(de.getMessage());
        } catch (IOException ioe) {
            System.err.println(ioe.getMessage());
        }
    }

    @Override
    // get font and template
    public void onOpenDocument(final PdfWriter writer, final Document document) {
        try {

            // Non-embedded Helvetica with WinAnsi encoding, used both to measure and to draw the
            // footer text.
            this.baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
            contentByte = writer.getDirectContent();
            // Created at open because onCloseDocument draws into it after all pages exist.
            pageNumberTemplate = contentByte.createTemplate(50, 50);
        } catch (DocumentException e) {
        } catch (IOException e) {
        }
    }

    @Override
    // write the footer contents to a PDF page
    public void onEndPage(final PdfWriter writer, final Document document) {
        // A page wider than tall counts as landscape; pageMax is the right footer edge, 800 points
        // in landscape and 560 in portrait.
        boolean landscape = document.getPageSize().getWidth() > document.getPageSize().getHeight();
        int pageN = writer.getPageNumber();
        String titleText = titleLabel + "  -  " + title;
        String dateText = dateLabel + " " + DateUtils2.formatPreferredDateShort(new Date());
        String pageText = pageLabel + " " + pageN + " " + ofLabel;
        int pageMax;
        if (landscape) pageMax = 800;
        else pageMax = 560;
        float titleWidth = baseFont.getWidthPoint(titleText, 8);
        float dateWidth = baseFont.getWidthPoint(dateText, 8);
        float pageTextWidth = baseFont.getWidthPoint(pageText, 8);


        contentByte.beginText();
        contentByte.setFontAndSize(baseFont, 8);
        contentByte.setTextMatrix(25 + 36, 25);
        contentByte.showText(titleText);
        contentByte.endText();

        contentByte.beginText();
        contentByte.setFontAndSize(baseFont, 8);
        // The date is centred between 0 and pageMax unless the title, which ends at 61 plus its
        // width, would reach it; then the date starts 50 points after the title. In portrait, a
        // date 80 wide centres at 240, so a title 200 wide that ends at 261 moves the date to 311.
        float textplace = 25 + 36 + titleWidth;
        float dateX = (pageMax - dateWidth) / 2;
        if (textplace > dateX) {
            textplace += 50;
            dateX = textplace;
        }

        contentByte.setTextMatrix(dateX, 25);
        contentByte.showText(dateText);
        contentByte.endText();

        contentByte.beginText();
        contentByte.setFontAndSize(baseFont, 8);
        // The page text ends 10 points before pageMax, and the total template is placed at pageMax
        // minus 8, just after it.
        contentByte.setTextMatrix(pageMax - pageTextWidth - 10, 25);
        contentByte.showText(pageText);
        contentByte.endText();

        contentByte.addTemplate(pageNumberTemplate, pageMax - 8, 25);

        // write line
        contentByte.moveTo(36, 36);
        // The rule runs at height 36 from x 36 to pageMax, above the footer text at height 25.
        contentByte.lineTo(pageMax, 36);
        contentByte.stroke();

        try {
            // The logo sits at x 36, left of the title, which starts at 61.
            logoImage.setAbsolutePosition(36, 20);
            contentByte.addImage(logoImage);
            contentByte.sanityCheck();
        } catch (DocumentException e) {
            System.err.println(e.getMessage());
        }

    }

    @Override
    // fill pageNumberTemplate when the document closes
    public void onCloseDocument(PdfWriter writer, Document document) {

        // Writes the writer's page number minus one, so the same total appears after the "of"
        // label on every page.
        pageNumberTemplate.beginText();
        pageNumberTemplate.setFontAndSize(baseFont, 8);
        pageNumberTemplate.showText(String.valueOf(writer.getPageNumber() - 1));
        pageNumberTemplate.endText();
    }
}
