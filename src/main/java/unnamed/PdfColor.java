package unnamed;

/** A colour of the PDF writers (iText takes java.awt colours); BLACK, WHITE etc. come from Color. */
public class PdfColor extends java.awt.Color {

	public PdfColor(int r, int g, int b) {
		super(r, g, b);
	}
}
