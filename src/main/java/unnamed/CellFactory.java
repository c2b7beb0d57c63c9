package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass.view.SeatingPlanLayout;
import de.galralor.androclass_d.main.PO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is a static class helper to create PDF document cells.
 */
public class CellFactory {
	public static File lastPdfFile = null;
	public static int PORTRAIT = 0;
	public static int LANDSCAPE = 1;

	/**
	 * Simple re-size function
	 * @param c
	 */
	public static void resizeToDefault(final Activity c) {
		// These are 1000 px wide and 6000 px tall, and the width applies only when the wrapper is
		// narrower.
		resizeView(c, 1000, 6000);
	}

	/**
	 * Resize the view to the given sizes
	 * @param c
	 * @param width
	 * @param height
	 */
	public static void resizeView(final Activity c, int width, int height) {
	    int containerId = R.id.viewWrapper;

	    ViewGroup myView = ((ViewGroup) c.findViewById(containerId));
	    // Retrieve the LayoutParams
	    LayoutParams params = myView.getLayoutParams();

	    // Set the new dimensions
	    params.height = height;

	    // This only widens. A width of -1, or a view already at least that wide, keeps the width
	    // parameter and measures against the screen width. Height is always set, but the measure
	    // bound stays at 6000.
	    if(width != -1 && myView.getWidth() < width) {
	    	params.width = width;
		    myView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.AT_MOST));
	    } else {
		    myView.measure(MeasureSpec.makeMeasureSpec(UiUtils.getScreenSize(c).x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.AT_MOST));
	    }

	    myView.invalidate();
	    myView.layout(myView.getLeft(), myView.getTop(), myView.getRight(), myView.getBottom());

	    // Switching to GONE and back to VISIBLE requests a new layout pass of the wrapper.
	    myView.setVisibility(View.GONE);
	    myView.setVisibility(View.VISIBLE);
	}

	/**
	 * Resize the view with the given id (or the view wrapper if the id is -1).
	 * A SeatingPlanLayout gets its layout requested through its parent,
	 * any other view through the view wrapper.
	 * @param c Activity
	 * @param width
	 * @param height
	 * @param viewId
	 */
	public static void resizeViewById(final Activity c, int width, int height, int viewId) {
		final int containerId = viewId == -1 ? R.id.viewWrapper : viewId;

		ViewGroup myView = ((ViewGroup) c.findViewById(containerId));
		// Retrieve the LayoutParams
		LayoutParams params = myView.getLayoutParams();

		// Set the new dimensions
		params.height = height;

		// Height is always set. The width and the measure pass apply only when width is not -1.
		if(width != -1) {
			params.width = width;
			myView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		}

		if(myView instanceof SeatingPlanLayout) {
			//request the layout on the parent
			((ViewGroup)myView.getParent()).requestLayout();
		} else {
			ViewGroup myView2 = ((ViewGroup) c.findViewById(R.id.viewWrapper));

			myView2.invalidate();
			// The wrapper is laid out with the bounds of the target view, not with its own bounds.
			myView2.layout(myView.getLeft(), myView.getTop(), myView.getRight(), myView.getBottom());
			myView2.requestLayout();
			myView2.forceLayout();
		}
	}

	/**
	 * Export the child views of the view wrapper into a PDF.
	 * @param c
	 * @param path
	 * @param filename
	 * @param sectionTitle
	 * @param repeatHeader
	 * @param initialWidth
	 * @param numCols
	 * @param viewIds
	 * @param viewHeights
	 * @param sectionViews
	 * @param pageBreakSet
	 * @param callback
	 * @param orientation
	 * @param qualityOriginal
	 * @param spare
	 * @param fitOverNewPage
	 */
	public static void exportPdfDelayed(final Activity c, String path, String filename, String sectionTitle, boolean repeatHeader, final int initialWidth, final int numCols, final int[] viewIds, final int[] viewHeights, final List<ViewPlacement> sectionViews, final boolean pageBreakSet, final Runnable callback, final int orientation, final int qualityOriginal, final int spare, final boolean fitOverNewPage) {
		//run the export one second later on the view wrapper
		((ViewGroup)c.findViewById(R.id.viewWrapper)).postDelayed(new Runnable() {
			@Override
			public void run() {
				// This runs on the UI thread 1000 ms after posting, and the calling method has
				// already returned by then.
				CellFactory.exportPdf(c, path, filename, sectionTitle, repeatHeader, initialWidth, numCols, viewIds, viewHeights, sectionViews, pageBreakSet, callback, orientation, qualityOriginal, spare, fitOverNewPage);
			}
		}, 1000);
	}

	/**
	 * Export the given views and sections into a new PDF file, then
	 * reset the main view port to full width and height.
	 * @param c activity to get the views and the screen width from.
	 * @param path the path below the storage root
	 * @param filename the filename of the PDF, a date and ".pdf" are appended
	 * @param sectionTitle a title written at the top and passed to the page event
	 * @param repeatHeader
	 * @param initialWidth image width, 460 if -1
	 * @param numCols amount of columns on the document for the initial section
	 * @param viewIds the ids of the views to export as the initial section
	 * @param viewHeights the heights of the views to export (initial section)
	 * @param sectionViews extra sections, declared via the helper addSection
	 * @param pageBreakSet whether each new section table starts on a new page
	 * @param callback posted after the export, the file is stored in lastPdfFile
	 * @param orientation PORTRAIT or landscape
	 * @param qualityOriginal JPEG quality
	 * @param spare
	 * @param fitOverNewPage pdf cell image fit option
	 */
	private static void exportPdf(final Activity c, String path, String filename, String sectionTitle, boolean repeatHeader, int initialWidth, final int numCols, final int[] viewIds, final int[] viewHeights, final List<ViewPlacement> sectionViews, final boolean pageBreakSet, final Runnable callback, final int orientation, final int qualityOriginal, final int spare, final boolean fitOverNewPage) {
		if(initialWidth == -1) {
			initialWidth = 460;
		}
		
		File dir, file;
		// The directory is the storage root followed by path with no separator added. For example,
		// "/storage/x" + "/Reports" gives "/storage/x/Reports". The same path is also left in
		// extraText.
		PasswordLockActivity.extraText = StorageUtil.getStorageRoot().getAbsolutePath() + path;
		dir = new File(PasswordLockActivity.extraText);

		//filename ends in .pdf
		String name = filename+"_"+DateUtils2.formatCompactDateTime(new Date())+".pdf";
		// The name becomes filename + "_" + compact date-time + ".pdf", and is then sanitized.
		name = StorageUtil.sanitizeFileName(name);
		file = StorageUtil.createSafeFile(dir, name);

		//PDF stuff:
		PdfPTable table = null;
		com.lowagie.text.Document document = null;
		// Any value other than PORTRAIT gives an A4 page rotated to landscape.
		if(orientation == PORTRAIT) {
			document = new com.lowagie.text.Document();
		} else {
			document = new com.lowagie.text.Document(PageSize.A4.rotate());
		}

		final Font header = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL, PdfColor.BLACK);			    
		final Font headline = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, new PdfColor(255,255,255));
		final Font footnote = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD, PdfColor.BLACK);
		final Font linebreak = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, PdfColor.DARK_GRAY);

		// A failure to open the file or set encryption is only logged, and the export still
		// continues to document.open(). A file that cannot be opened is not handed to the callback.
		try {
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			writer.setPageEvent(new PdfFooterHelper(c, sectionTitle));

			// Encryption is set before document.open(), because iText accepts it only while the
			// document is still closed.
			boolean protectPDFDelivery = PasswordLockActivity.prefs.getBoolean("a.b.b", false);

			if(protectPDFDelivery) {
				String passwordPDFDelivery = PasswordLockActivity.prefs.getString("a.a.b", "");

				// The same stored string serves as both the user password and the owner password.
				// Only printing is permitted, and the encryption is AES 128.
				writer.setEncryption(passwordPDFDelivery.getBytes(), passwordPDFDelivery.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
			}
		} catch (FileNotFoundException e) {
			StorageUtil.logException("AC", e);
			file = null;
		} catch (DocumentException e) {
			StorageUtil.logException("AC", e);
		}

		document.open();

		try {

			document.add(new Paragraph(sectionTitle, linebreak));

		} catch (DocumentException e) {
			StorageUtil.logException("AC", e);
		}

		if(viewIds.length > 0) {

			table = createTable(document, numCols);

			// A row that does not fit starts on the current page and may be split across pages
			// instead of moving whole to the next page.
			table.setSplitLate(false);
			table.setSplitRows(true);

			View currentView = null;
			ByteArrayOutputStream baos;
			//place the views of the initial section into the table
			for(int i = 0; i < viewIds.length; i++) {
				baos = new ByteArrayOutputStream();
				currentView = null;

				// An id of -1 leaves the view null, which produces a white placeholder of
				// initialWidth x height.
				if(viewIds[i] != -1)
					currentView = c.findViewById(viewIds[i]);

				// When viewHeights is not empty, it must be at least as long as viewIds. When it
				// is empty, every view gets a height of 500.
				if(viewHeights.length > 0) {
					addViewImage(table, baos, null, currentView, viewHeights[i], initialWidth, qualityOriginal, fitOverNewPage);
				} else {
					addViewImage(table, baos, null, currentView, 500, initialWidth, qualityOriginal, fitOverNewPage);
				}
			}
			// The last row is padded with default cells, so a partly filled row is still written.
			table.completeRow();

			//add this table straight to the document if sections follow
			if(sectionViews != null && sectionViews.size() > 0) {
				try {

					document.add(table);
					table.flushContent();
					
				} catch (DocumentException e) {
					StorageUtil.logException("AC", e);
				}
			}
		}

		//now loop through each vp instance in the sectionViews list.
		//A section is a container which we'll add to the writer here
		if(sectionViews != null && sectionViews.size() > 0) {
			table = addSectionTables(c, sectionViews, pageBreakSet, qualityOriginal, fitOverNewPage, document, table, headline);
		}

		try {
			// This adds the last table, which the section loop returns unwritten.
			document.add(table);
		} catch (DocumentException e) {
			StorageUtil.logException("AC", e);
		}

		document.close();

		ViewGroup myView = ((ViewGroup) c.findViewById(R.id.viewWrapper));
		// Retrieve the LayoutParams
		LayoutParams params = myView.getLayoutParams();

		// Set the new dimensions
		params.height = -1;
		// -1 is MATCH_PARENT, which returns the wrapper to full size after the export.
		params.width = -1;
		myView.measure(MeasureSpec.makeMeasureSpec(UiUtils.getScreenSize(c).x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.AT_MOST));
		myView.invalidate();
		myView.layout(myView.getLeft(), myView.getTop(), myView.getRight(), myView.getBottom());

		myView.setVisibility(View.GONE);
		myView.setVisibility(View.VISIBLE);

		if(callback != null) {
			//post the callback after the layout change
			lastPdfFile = file;
			myView.post(callback);
		}
	}

	/**
	 * Add the section containers to the PDF. Each section is a view group
	 * (or ListView) whose rows are drawn as images into a table.
	 * @param c Activity to get the sections from
	 * @param sectionViews list of sections or null
	 * @param pageBreakSet call newPage whenever a section starts a new table
	 * @param qualityOriginal JPEG quality
	 * @param fitOverNewPage pdf cell image fit option
	 * @param pDoc the document to add the tables to
	 * @param pTable the previous table, the last table is returned at the end
	 * @param tableHeader1 font of the closing cell of a section
	 *
	 * @return the final table
	 */
	private static PdfPTable addSectionTables(final Activity c, final List<ViewPlacement> sectionViews, final boolean pageBreakSet, final int qualityOriginal, final boolean fitOverNewPage, final com.lowagie.text.Document pDoc, PdfPTable pTable, Font tableHeader1) {
		if(sectionViews != null) {
			ViewPlacement viewPlacement;
			ByteArrayOutputStream baos;
			PdfPTable table = null;
			View localView = null;
			ViewGroup container;

			for(int j = 0; j < sectionViews.size(); j++) {
				viewPlacement = sectionViews.get(j);

				if(j > 0) {
					try {
						// Every section after the first writes the previous table before building
						// the next one. The table of the last section is never written here, so
						// the caller must add the returned table itself. flushContent drops the
						// rows already written, so a table reused by the next section does not
						// repeat them.
						pDoc.add(pTable); //previous table has to be added in every iteration
						pTable.flushContent(); //previous content is cleared here
					} catch (DocumentException e) {
						StorageUtil.logException("AC", e);
					}
				}

				// A section starts a new table only when its visible flag is set (addSection
				// stores breakPage there) or when it is the first section. Otherwise it keeps
				// filling the previous table, and the column count of the first table stays in
				// force.
				if(viewPlacement.isVisible() || j == 0) {
					table = createTable(pDoc, viewPlacement.getMargin());

					if(pageBreakSet) {
						pDoc.newPage();
					}
				} else {
					table = pTable;
				}

				if(viewPlacement.getContainer() == null) {
					container = (ViewGroup) c.findViewById(viewPlacement.getViewId());
				} else {
					container = viewPlacement.getContainer();
				}

				baos = new ByteArrayOutputStream();

				// X is the id of a title TextView, and the cast below requires that type. The
				// title takes one cell and margin - 1 empty cells finish the row, so row content
				// starts in the first column. For example, a margin of 3 gives a title plus 2
				// empty cells.
				if(viewPlacement.getX() != -1) {
					localView = c.findViewById(viewPlacement.getX());
					Font titleFont = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, PdfColor.DARK_GRAY);

					if(localView != null) {
						PdfPCell cell = CellFactory.createAlignedTextCell(((TextView)localView).getText().toString(), titleFont, true, true);
						cell.setBorder(Rectangle.UNDEFINED);
						cell.setPaddingBottom(5);
						table.addCell(cell);
					}

					if(localView != null && viewPlacement.getMargin() > 1) {
						for(int i = 0; i < viewPlacement.getMargin() - 1; i++) {
							PdfPCell cell = CellFactory.createAlignedTextCell("", titleFont, true, true);
							cell.setBorder(Rectangle.UNDEFINED);
							table.addCell(cell);
						}
					}
				}

				boolean isList = container instanceof ListView;
				int rowsAdapters = 0;
				if(isList) {
					ListView list = (ListView) container;
					rowsAdapters = list.getAdapter().getCount();
				} else {
					rowsAdapters = container.getChildCount();
				}

				// Rows start at index y. If y is at or past the row count, the section contributes
				// no rows.
				for(int p = viewPlacement.getY(); p < rowsAdapters; p++) {
					// Height and width are view ids looked up inside each row, not sizes. Both
					// branches can fire for the same row. The height view becomes one cell, and
					// each child of the width view becomes its own cell.
					if(viewPlacement.getHeight() != -1) {

						ViewGroup rowView = (ViewGroup) getRowView(container, isList, p).findViewById(viewPlacement.getHeight());

						baos = new ByteArrayOutputStream();
						// The arguments are 500 as the image height and maxHeight as the image
						// width, in the parameter order of addViewImage.
						CellFactory.addViewImage(table, baos, null, rowView, 500, viewPlacement.getMaxHeight(), qualityOriginal, fitOverNewPage);
					}

					if(viewPlacement.getWidth() != -1) {
						ViewGroup rowView = (ViewGroup) getRowView(container, isList, p).findViewById(viewPlacement.getWidth());
						for(int k = 0; k < rowView.getChildCount(); k++) {
							baos = new ByteArrayOutputStream();
							CellFactory.addViewImage(table, baos, null, rowView.getChildAt(k), 500, viewPlacement.getMaxHeight(), qualityOriginal, fitOverNewPage);
						}
					} else {
						baos = new ByteArrayOutputStream();

						// adapter
						if(isList) {
							ListView list = (ListView) container;
							// List rows are built fresh from the adapter with no convert view and
							// no parent.
							localView = getRowView(container, isList, p);
						} else {
							localView = container.getChildAt(p);
						}

						CellFactory.addViewImage(table, baos, null, localView, 500, viewPlacement.getMaxHeight(), qualityOriginal, fitOverNewPage);
					}
				}

				// Sections that started a new table end with an empty cell with a white border.
				if(viewPlacement.isVisible()) {
					Paragraph p = new Paragraph("SHOULD BE WHITE COLOR", tableHeader1);
					PdfPCell hcell = new PdfPCell();
					hcell.setBorderColor(PdfColor.WHITE);
					table.addCell(hcell);
				}

				//put the current table on the ref to the previous table, this way we don't have to store an ArrayList<PdfPTable>
				pTable = table;
			}//end for each view placement
		}
		return pTable;
	}

	private static View getRowView(ViewGroup container, boolean isList, int p) {
		if(!isList) {
			return container.getChildAt(p);
		}
		View row = ((ListView) container).getAdapter().getView(p, null, null);
		int rowWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
		row.measure(MeasureSpec.makeMeasureSpec(Math.max(rowWidth, 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	/**
	 * Initialize a new PdfPTable, column widths are preset for up to 5 columns.
	 * @param document
	 * @param colNum numColumns to display - 2 = 100%/2 -> 50% width per column
	 * @return
	 */
	private static PdfPTable createTable(com.lowagie.text.Document document, int colNum) {
		PdfPTable table = new PdfPTable(colNum);
		int widths[] = { 100 };

		// Columns 2 to 5 get equal relative widths. Any other count keeps {100}, and setWidths
		// then rejects the array if its length differs from the column count. That error is only
		// logged, and the table keeps its equal default widths.
		if(colNum == 2) {
			widths = new int[]{ 50, 50 };
		} if(colNum == 3) {
			widths = new int[]{ 33, 33, 33 };
		} else if(colNum == 4) {
			widths = new int[]{ 25, 25, 25, 25 };
		} else if(colNum == 5) {
			widths = new int[]{ 20, 20, 20, 20, 20 };
		}

		try {
			table.setWidths(widths);

			// Creating a table also writes a blank line into the document.
			document.add(Chunk.NEWLINE);

		} catch (DocumentException e) {
			StorageUtil.logException("AC", e);
		}

		table.setWidthPercentage(100);

		return table;
	}

	/**
	 * The main function to add a bitmap of the
	 * given view as an image/cell to the table
	 *
	 * @param table the table to add the image to
	 * @param baos the stream the JPEG is written to
	 * @param bitmap a previous bitmap to recycle, or null
	 * @param view the view to draw, or null for a white image
	 * @param imageHeight image height
	 * @param initialWidth the image width
	 * @param qualityOriginal the JPEG quality
	 * @param fitOverNewPage pdf cell image fit option
	 */
	private static void addViewImage(PdfPTable table, ByteArrayOutputStream baos, Bitmap bitmap, View view, int imageHeight, int initialWidth, int qualityOriginal, boolean fitOverNewPage) {

		// A view of zero size or one that is not VISIBLE adds no cell at all. The following cells
		// then shift up one position in the table. A null view is not skipped and becomes a white
		// placeholder.
		if(view != null && (view.getWidth() <= 0 || view.getHeight() <= 0 || view.getVisibility() != View.VISIBLE)) {
			return;
		}

		if(bitmap != null) {
			bitmap.recycle();
		}

		Bitmap bMap;

		if(view != null) {
			// The bitmap uses the view's pixel size at 4 bytes per pixel. For example, a 1000 x
			// 6000 view needs 24,000,000 bytes.
			bMap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(bMap);

			view.invalidate();
			view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

			view.destroyDrawingCache();
			view.isDirty();

			view.jumpDrawablesToCurrentState();

			view.draw(canvas);
		} else {
			bMap = Bitmap.createBitmap(initialWidth, imageHeight, Config.ARGB_8888);

			Canvas canvas = new Canvas(bMap);
			
			// JPEG has no alpha channel, so the placeholder is filled opaque white instead of
			// being left transparent.
			canvas.drawColor(0xFFFFFFFF);
		}

		bMap.compress(CompressFormat.JPEG, qualityOriginal, baos);

		try {
			com.lowagie.text.Image itext = com.lowagie.text.Image.getInstance(baos.toByteArray());
			// Scaling keeps the aspect ratio and fits the image inside width x height points. For
			// example, a 1000 x 500 px view with width 460 and height 500 becomes 460 x 230.
			itext.scaleToFit(initialWidth, imageHeight);

			table.addCell(createImageCell(itext, true, true, fitOverNewPage));
		} catch (BadElementException e) {
			StorageUtil.logException("AC", e);
		} catch (MalformedURLException e) {
			StorageUtil.logException("AC", e);
		} catch (IOException e) {
			StorageUtil.logException("AC", e);
		} catch (Exception e) {
			StorageUtil.logException("AC", e);
		}
	}

	/**
	 * Create an image cell with a white border.
	 * @param image - the pdf image ready to be added to the table
	 * @param centerAlign - true to align it horizontally in the center
	 * @param centerVertical - true to set the vertical alignment
	 * @param fitOverNewPage - pdf cell scale option
	 * @return
	 */
	private static PdfPCell createImageCell(Image image, boolean centerAlign, boolean centerVertical, boolean fitOverNewPage) {
		// With fitOverNewPage true, iText scales the image to the cell width.
		PdfPCell cell = new PdfPCell(image, fitOverNewPage);

		cell.setUseBorderPadding(true);

		cell.setBorderColor(PdfColor.WHITE);

		if(centerAlign) {
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		}
		
		if(centerVertical) {
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		}
		
		return cell;
	}

	/**
	 * Create a text cell for the given rowText without alignment.
	 * @param rowText
	 * @param myFont
	 * @return
	 */
	public static PdfPCell createTextCell(String rowText, Font myFont) {
		return CellFactory.createAlignedTextCell(rowText, myFont, false, false);
	}

	/**
	 * Create a text cell for the given rowText.
	 * @param rowText
	 * @param myFont
	 * @param centerAlign whether to justify the paragraph and center the cell horizontally
	 * @param centerVertical whether to set the vertical alignment
	 * @return
	 */
	public static PdfPCell createAlignedTextCell(String rowText, Font myFont, boolean centerAlign, boolean centerVertical) {
		Paragraph p1 = new Paragraph(rowText, myFont);

		if(centerAlign) {
	        // Centering also justifies the paragraph.
	        p1.setAlignment(Paragraph.ALIGN_JUSTIFIED);
		}

		PdfPCell cell = new PdfPCell(p1);

		cell.setUseBorderPadding(true);
		
		if(centerAlign) {
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		}

		if(centerVertical) {
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		}

		return cell;
	}

	/**
	 * Append the given views and sections to the PDF document held
	 * by the PO, one second later.
	 * @param a
	 * @param path
	 * @param filePrefix
	 * @param sectionTitle
	 * @param repeatHeader
	 * @param initWidth
	 * @param columnNumber
	 * @param resIds
	 * @param resSizes
	 * @param sViews
	 * @param newPage
	 * @param runAfter
	 * @param orientation
	 * @param quality
	 * @param spare
	 * @param fitOverNewPage
	 */
	public static void appendPdfDelayed(final Activity a, String path, String filePrefix, String sectionTitle, boolean repeatHeader, final int initWidth, final int columnNumber, final int[] resIds, final int[] resSizes, final List<ViewPlacement> sViews, final boolean newPage, final Runnable runAfter, final int orientation, final int quality, final int spare, final boolean fitOverNewPage) {
		//run the export one second later on the view wrapper
		((ViewGroup)a.findViewById(R.id.viewWrapper)).postDelayed(new Runnable() {
			@Override
			public void run() {
				CellFactory.appendPdf(a, path, filePrefix, sectionTitle, repeatHeader, initWidth, columnNumber, resIds, resSizes, sViews, newPage, runAfter, orientation, quality, spare, fitOverNewPage);
			}
		}, 1000);

	}

	/**
	 * c must be a PO. Its document and writer persist across calls and are
	 * never closed here, so the caller closes the document to finish the file.
	 */
	private static void appendPdf(final Activity c, String path, String filename, String sectionTitle, boolean repeatHeader, int initialWidth, final int numCols, final int[] viewIds, final int[] viewHeights, final List<ViewPlacement> sectionViews, final boolean pageBreakSet, final Runnable callback, final int orientation, final int qualityOriginal, final int spare, final boolean fitOverNewPage) {

		if(initialWidth == -1) {
			initialWidth = 460; 
		}

		// The first call creates a document with the default page size, whatever orientation is
		// passed. Later calls start a new page when flagChecked is set.
		if(((PO)c).pdfDocument == null) {
			((PO)c).pdfDocument = new com.lowagie.text.Document();
		} else if(((PO)c).flagChecked) {
			((PO)c).pdfDocument.newPage();
		}

		final Font header = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL, PdfColor.BLACK);			    
		final Font headline = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, new PdfColor(255, 255, 255));
		final Font footnote = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD, PdfColor.BLACK);
		final Font linebreak = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, PdfColor.DARK_GRAY);

		//the writer is created only once
		if(((PO)c).pdfWriter == null) {
			try {
				String dirPath = StorageUtil.getStorageRoot().getAbsolutePath() + path;
				PasswordLockActivity.extraText = dirPath;
				File dir = new File(dirPath);

				//filename ends in .pdf
				filename = filename+"_"+DateUtils2.formatCompactDateTime(new Date())+".pdf";
				filename = StorageUtil.sanitizeFileName(filename);
				File file = new File(dir, filename);

				try {
					file.createNewFile();
				} catch (IOException e) {
					StorageUtil.logException("AC", e);
				}

				((PO)c).pdfWriter = PdfWriter.getInstance(((PO)c).pdfDocument, new FileOutputStream(dirPath+"/"+filename));

				((PO)c).pdfWriter.setPageEvent(new PdfFooterHelper(c, sectionTitle));

				boolean protectPDFDelivery = PasswordLockActivity.prefs.getBoolean("a.b.b", false);

				if(protectPDFDelivery) {
					String passwordPDFDelivery = PasswordLockActivity.prefs.getString("a.a.b", "");

					((PO)c).pdfWriter.setEncryption(passwordPDFDelivery.getBytes(), passwordPDFDelivery.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
				}

			} catch (FileNotFoundException e) {
				StorageUtil.logException("AC", e);
			} catch (DocumentException e) {
				StorageUtil.logException("AC", e);
			}
		}

		// Only the first call opens the document, which keeps the encryption set just before it
		// valid.
		if(!((PO)c).pdfDocument.isOpen()) {
			((PO)c).pdfDocument.open();
		}

		//sets the cell value for a paragraph
		try {
			((PO)c).pdfDocument.add(new Paragraph(sectionTitle, linebreak));

		} catch (DocumentException e) {
			StorageUtil.logException("AC", e);
		}

		PdfPTable table = (PdfPTable) createTable(((PO)c).pdfDocument, numCols);

		View currentView = null;
		ByteArrayOutputStream baos;

		if(viewIds.length > 0) {
			//place the views into the table
			for(int i = 0; i < viewIds.length; i++) {
				baos = new ByteArrayOutputStream();
				// There is no -1 check here. findViewById returns null for -1, which gives a white
				// placeholder.
				currentView = c.findViewById(viewIds[i]);

				if(viewHeights.length > 0) {
					addViewImage(table, baos, null, currentView, viewHeights[i], initialWidth, qualityOriginal, fitOverNewPage);
				} else {
					addViewImage(table, baos, null, currentView, 500, initialWidth, qualityOriginal, fitOverNewPage);
				}
			}

			//place the table into the existing document
			if(sectionViews.size() > 0) {
				try {
					((PO)c).pdfDocument.add(table);
					table.flushContent();
				} catch (DocumentException e) {
					StorageUtil.logException("AC", e);
				}
			}
		}

		//now loop through each vp instance in the sectionViews list.
		//A section is a container which we'll add to the writer here
		table = addSectionTables(c, sectionViews, pageBreakSet, qualityOriginal, fitOverNewPage, ((PO)c).pdfDocument, table, headline);
		currentView = null;

		try {
			((PO)c).pdfDocument.add(table);
		} catch (DocumentException e) {
			StorageUtil.logException("AC", e);
		}

		ViewGroup myView = ((ViewGroup) c.findViewById(R.id.viewWrapper));
		// Retrieve the LayoutParams
		LayoutParams params = myView.getLayoutParams();

		// Set the new dimensions
		params.height = -1;
		params.width = -1;
		myView.measure(MeasureSpec.makeMeasureSpec(UiUtils.getScreenSize(c).x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.AT_MOST));
		myView.invalidate();
		myView.layout(myView.getLeft(), myView.getTop(), myView.getRight(), myView.getBottom());

		myView.setVisibility(View.GONE);
		myView.setVisibility(View.VISIBLE);

		// lastPdfFile is not updated by this path.
		if(callback != null) {
			//post the callback after the layout change
			myView.post(callback);
		}
	}

	/**
	 * Create a new ViewPlacement holder for the exportPdf
	 * process and add it to a list of sections.
	 * @param sectionViews the list or null
	 * @param viewId id of the section container, used if sectionContainerView is null
	 * @param sectionContainerView the section container or null
	 * @param x id of the title text view, or -1
	 * @param y which row to start with to read and add to document
	 * @param childrenViewId id of a view inside each row whose children are exported, or -1
	 * @param rowViewId id of a view inside each row that is exported, or -1
	 * @param margin number of table columns
	 * @param maxHeight image width used for the rows
	 * @param breakPage whether the section starts a new table
	 * @return
	 */
	public static List<ViewPlacement> addSection(List<ViewPlacement> sectionViews, int viewId, ViewGroup sectionContainerView, int x, int y, int childrenViewId, int rowViewId, int margin, int maxHeight, boolean breakPage) {
		//on init the list is null
		if(sectionViews == null) {
			// Callers must keep the returned list, because a new one is created when null is
			// passed.
			sectionViews = new ArrayList<ViewPlacement>();
		}
		ViewPlacement vp4 = new ViewPlacement();
		vp4.setViewId(viewId);
		vp4.setContainer(sectionContainerView);
		vp4.setX(x);
		vp4.setY(y);
		vp4.setWidth(childrenViewId);
		vp4.setHeight(rowViewId);
		vp4.setMargin(margin);
		vp4.setMaxHeight(maxHeight);
		// The breakPage flag is stored as the visible flag, which decides whether a section starts
		// a new table.
		vp4.setVisible(breakPage);
		sectionViews.add(vp4);

		return sectionViews;
	}
}
