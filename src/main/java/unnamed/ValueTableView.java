/*
 * Draws a scrollable table: a header row with three captions, then one section per transaction
 * with non-empty text, listing the names whose reading value equals that transaction's amount. The
 * constructor turns scored rows into sorted labels and fixes the view height up front. onDraw
 * paints the header first because drawContent sets scrollOffset, which drawOverlay then advances
 * section by section. onSizeChanged places the columns at fixed percentages of the width.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValueTableView extends CalendarBaseView 
{
	/**
	 * The section transactions; entries holds the name labels matched against their amounts.
	 */
	protected List<Transaction> entries2 = null;

	public ValueTableView(Context context, List<Transaction> chartEntries, List<? extends Row> labels) 
	{	super(context, labels);
		context.getResources();	
		entries2 = chartEntries;
	    entries = new ArrayList<Label>();
		for (Row row : classes)
		{	Reading exam = (Reading)row.getModel();
			Transaction2 pupil = (Transaction2)row.getItem();
			// A score of -1 leaves the row out of the table.
			if ( row.getScore() != -1.0 )
			{	float value = (float)exam.getValue();
				// zero readings get a placeholder value that is drawn without a number
				if ( exam.isZero() ) value = 999;
				Label label = new Label(ContactDialogs.formatFullName(pupil), value);
				entries.add(label);
			}
		}
		// Names inside a section appear in EventComparator order.
		Collections.sort(entries, new EventComparator());
	    viewHeight = computeHeight(entries2);
	    initPaints();
	}	

	/**
	 * Reserves the header cell, plus 2*eventTextSize+rowHeight per transaction and rowHeight per
	 * label. For example, cellWidth 40, 3 transactions, eventTextSize 10, rowHeight 20 and 5
	 * labels gives 40+3*40+100=260; with no transactions it is cellWidth+rowHeight.
	 */
	private int computeHeight(List<Transaction> chartEntries)
	{	int height = 0;
		if ( chartEntries != null && chartEntries.size() > 0 )
			 height = cellWidth + chartEntries.size()*(eventTextSize*2 + rowHeight) + entries.size()*rowHeight;
		else height = cellWidth + rowHeight;
		return height;
	}

	private void drawContent(Canvas canvas)
	{
        // The top grid line sits at y=marginRight, and the captions sit in three columns whose x
        // positions come from onSizeChanged.
        canvas.drawLine(marginLeft, marginRight, gridRight, marginRight, gridPaint);
        canvas.drawText(newEventText, marginLeft+weekRows, marginRight+dayHeaderTextSize, headerPaint);
        canvas.drawText(deleteText, headerRowHeight+weekRows, marginRight+dayHeaderTextSize, headerPaint);
        canvas.drawText(doneText, headerRowHeight+timeColumnWidth+weekRows, marginRight+dayHeaderTextSize, headerPaint);
        canvas.drawLine(marginLeft, marginRight+cellWidth, gridRight, marginRight+cellWidth, gridPaint);
    	// The sections drawn by drawOverlay start below the header cell.
    	scrollOffset = marginRight+cellWidth;
	}

	@Override
	protected void drawOverlay(Canvas canvas)
	{
		// A null list draws nothing.
		int count = ( entries2 == null ) ? 0 : entries2.size();
		// Holds the labels already drawn in this pass, so each name appears under at most the
		// first section whose amount matches it.
		pendingEvents.clear();
		if ( count > 0 )
		{
			for (int i = 0; i < count; i++)
			{
				Transaction chartEntry = entries2.get(i);
				if ( chartEntry.getText().length() > 0 )
				{
					Transaction nextChartEntry = null; if ( i < count - 1) nextChartEntry = entries2.get(i + 1);
					String section = chartEntry.getText();
					float wPrev = (float) chartEntry.getAmount();
					float wNext = 0.0f; if ( nextChartEntry != null ) wNext = (float) nextChartEntry.getAmount();

					int offset = 0;
					// Each section takes an eventTextSize gap, one rowHeight per matching name (at
					// least one), another gap, and then a separator line.
					scrollOffset += eventTextSize;
							offset = scrollOffset;
					// Amounts below 998 print with one decimal in the default locale, so 12.5
					// prints "12.5"; 998 and above print nothing.
					String sWeightPrev = ( wPrev < 998 ) ? String.format("%.1f", wPrev) : ""; 
                	canvas.drawText(sWeightPrev, marginLeft+weekRows, scrollOffset+dayHeaderTextSize, subHeaderPaint);					
					canvas.drawText(section, headerRowHeight+weekRows, scrollOffset+dayHeaderTextSize, subHeaderPaint);
					for( Label label : entries )
                	{	if ( !pendingEvents.contains(label) )
                		{	float wLabel = label.weight;
                			float diff = Math.abs(wLabel - wPrev);
                		
                			// Float values are compared with a small tolerance rather than exact
                			// equality.
                			if ( diff < 0.001 )
                			{	pendingEvents.add(label);
                				canvas.drawText(label.text, headerRowHeight+timeColumnWidth+weekRows, scrollOffset+dayHeaderTextSize, subHeaderPaint);								
                	    		scrollOffset += rowHeight;
                	        }   
                		}
                	}    
					// A section with no matching names still takes one row.
					if ( scrollOffset == offset ) scrollOffset += rowHeight;
					scrollOffset += eventTextSize;
                	canvas.drawLine(marginLeft, scrollOffset, gridRight, scrollOffset, gridPaint);
                }
			}
			pendingEvents.clear();
		}
	}
	@Override
	protected void initPaints()
	{
        // Only the header, sub-header and grid paints are drawn with here: bold and regular
        // left-aligned text at dayHeaderTextSize, and a light grey stroke.
        highlightPaint = new Paint();
        highlightPaint.setFakeBoldText(true);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.GREEN);
        highlightPaint.setTextAlign(Align.CENTER);
        highlightPaint.setStyle(Style.FILL);
        highlightPaint.setAlpha(60);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true); 
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(textColorDark);
        titlePaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        titlePaint.setStyle(Style.FILL);
        titlePaint.setTextAlign(Align.CENTER);
        titlePaint.setFakeBoldText(true);
        
        dimPaint = new Paint();
        dimPaint.setAntiAlias(true); 
        dimPaint.setStyle(Style.FILL);
        dimPaint.setTextAlign(Align.CENTER);
        dimPaint.setColor(textColorDark);
        dimPaint.setFakeBoldText(false);
        dimPaint.setAlpha(40);

        gridPaint = new Paint(); 
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.rgb(200, 200, 200));
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setStyle(Style.STROKE);
        gridPaint.setStrokeJoin(Join.ROUND);

        headerPaint = new Paint();
        headerPaint.setAntiAlias(true); 
        headerPaint.setTextSize(dayHeaderTextSize);
        headerPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        headerPaint.setStyle(Style.FILL);
        headerPaint.setTextAlign(Align.LEFT);
        headerPaint.setFakeBoldText(true);
        
        subHeaderPaint = new Paint();
        subHeaderPaint.setAntiAlias(true); 
        subHeaderPaint.setTextSize(dayHeaderTextSize);
        subHeaderPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        subHeaderPaint.setStyle(Style.FILL);
        subHeaderPaint.setTextAlign(Align.LEFT);
        subHeaderPaint.setFakeBoldText(false);
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{   canvas.drawColor(Color.WHITE);
		// drawContent must run first because it sets the scrollOffset that drawOverlay continues
		// from.
		drawContent(canvas);
		drawOverlay(canvas);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{	int pxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The height is the fixed value computed in the constructor, whatever the height spec
		// says.
		setMeasuredDimension(pxWidth, viewHeight);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{	viewWidth = w;
        gridRight = viewWidth - padding;
	    // stepwidth is one percent of the inner width. With w=1000 and padding 50 it is 9, so
	    // headerRowHeight is 270 and timeColumnWidth is 180, which put the second column at 270
	    // and the third at 450, each plus weekRows.
	    float stepwidth = (viewWidth - padding * 2)/100f;
        headerRowHeight = (int)(30*stepwidth);
        timeColumnWidth = (int)(20*stepwidth);
        dayHeaderHeight = (int)(50*stepwidth);
	}	
}
