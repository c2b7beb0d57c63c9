/*
 * Draws a scrollable table that groups labelled values under the point intervals of a ChartStyle.
 * The constructor turns each scored row into a Label holding a formatted name and the reading's
 * gain, sorts the labels, and sizes the view from the intervals through computeHeight. On each
 * draw, drawContent paints a four-column header and leaves scrollOffset just below it. drawOverlay
 * then walks the intervals from there, printing each interval's bound and width followed by every
 * not-yet-listed label whose weight falls in it. Column x positions come from widths that
 * onSizeChanged recomputes as fractions of the view width.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GradeChartView extends CalendarBaseView {
    /**
     * Interval snapshot taken at construction and used only by computeHeight; drawOverlay reads
     * chartData.getPoints() again on every draw.
     */
    protected Bounds[] rules;
    protected ChartStyle chartData = null;
    /**
     * Percentage applied to interval bounds when chartData.getMaxLines() is 0; 100 leaves the
     * bounds unscaled before rounding.
     */
    protected float scale = 0;

    public GradeChartView(Context c, ChartStyle chartData, List<? extends Row> rows, float scale) {
        super(c, rows);
        c.getResources();

        setOnTouchListener(new CalendarBaseView.TouchHandler(c));

        this.chartData = chartData;
        this.rules = this.chartData.getPoints();
        this.scale = scale;

        entries = new ArrayList<Label>();

        for (Row row : classes)
        {
            Reading reading = (Reading) row.getModel();
            Transaction2 transaction = (Transaction2) row.getTransaction();

            // Rows scored -1.0 get no label, so they are neither listed nor counted in the view
            // height.
            if (row.getScore() == -1.0) {
                continue;
            }

            float val = reading.getGain();
            Label label = new Label(ContactDialogs.formatFullName(transaction), val);
            entries.add(label);
        }

        // Sorting fixes the order in which labels are listed within each interval, since
        // drawOverlay walks entries in list order.
        Collections.sort(entries, new EventComparator());

        // Compute the new height of the scrollable area.
        viewHeight = computeHeight(rules);

        // Paints are built last; initPaints reads the inherited text size, color and font fields.
        initPaints();
    }
    /**
     * Reserves cellWidth for the header. Then it adds two headerOffset gaps plus one rowHeight per
     * interval, one rowHeight per label and a final rowHeight; with no intervals only two
     * rowHeights follow the header. Example: cellWidth 60, headerOffset 10, rowHeight 40, 3
     * intervals and 5 labels give 60 + 3*(20+40) + 5*40 + 40 = 480. The per-interval rowHeight
     * covers the blank row drawOverlay adds to an empty interval, and each label is counted once
     * because drawOverlay lists each label at most once.
     */
    private int computeHeight(Bounds[] intervals) {
        int height = cellWidth;

        if (intervals != null && intervals.length > 0) {
            height += intervals.length * (headerOffset * 2 + rowHeight);
            height += entries.size() * rowHeight;
        } else {
            height += rowHeight;
        }
        height += rowHeight;
        return height;
    }
    /**
     * Draws the top rule, four column captions and a second rule cellWidth lower. It then sets
     * scrollOffset to that second rule so drawOverlay starts its rows beneath the header.
     */
    private void drawContent(Canvas canvas) {
        canvas.drawLine(marginLeft, marginRight, gridRight, marginRight, gridPaint);
        canvas.drawText(todayText,
                marginLeft+weekRows,
                marginRight + dayHeaderTextSize,
                headerPaint);
        canvas.drawText(deleteText,
                headerRowHeight+weekRows,
                marginRight + dayHeaderTextSize,
                headerPaint);
        canvas.drawText(todayText,
                headerRowHeight+timeColumnWidth+weekRows,
                marginRight + dayHeaderTextSize,
                headerPaint);
        canvas.drawText(doneText,
                headerRowHeight+timeColumnWidth+dayHeaderHeight+weekRows,
                marginRight + dayHeaderTextSize,
                headerPaint);
        canvas.drawLine(marginLeft, marginRight + cellWidth, gridRight, marginRight + cellWidth, gridPaint);
        scrollOffset = marginRight + cellWidth;
    }
    @Override
    protected void drawOverlay(Canvas canvas) {
        Bounds intervals[] = chartData.getPoints();

        // pendingEvents records the labels already listed in this pass; clearing it first lets
        // every label be placed again on each draw.
        pendingEvents.clear();
        int length;
        if (intervals != null) {
            length = intervals.length;
        } else {
            length = 0;
        }
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                Bounds interval = intervals[i];
                Bounds next = null;
                // The last interval has no successor, so its upper value stays 0.0 and is never
                // scaled.
                if (i < length - 1) {
                    next = intervals[i + 1];
                }
                String sign = "";

                // Alignment 1 prefixes bounds with cancelText and any other value with moreText;
                // the same alignment is passed to GradeLimits.isWithin.
                if (chartData.getAlignment() == 1) {
                    sign = cancelText;
                } else {
                    sign = moreText;
                }

                String timeString = "" + interval.getWidth();
                String val = "%.1f";
                float curr = (float) interval.getTop();
                float nextVal = 0.0F;
                if (next != null) {
                    nextVal = (float) next.getTop();
                }

                // With maxLines 0, both bounds are multiplied by scale percent, passed through
                // roundGrade and shown with two decimals. Example: scale 80 and a top of 15 give
                // 15 * 0.8 = 12.0 before rounding.
                if (chartData.getMaxLines() == 0) {
                    float percent = scale / 100.0F;
                    curr = (float) GradeCalculator.roundGrade((double) curr * percent, chartData.getMaxLines(), null);
                    val = "%.2f";
                    if (next != null) {
                        nextVal = (float) GradeCalculator.roundGrade((double) nextVal * percent, chartData.getMaxLines(), null);
                        val = "%.2f";
                    }
                }

                // Rows of this interval start one headerOffset below the previous separator; top
                // marks that start so an empty interval can be detected.
                scrollOffset += headerOffset;
                int top = scrollOffset;

                canvas.drawText(sign + " " + String.format(val, Float.valueOf(curr)), marginLeft+weekRows,
                        scrollOffset + dayHeaderTextSize, subHeaderPaint);
                canvas.drawText(timeString, headerRowHeight+weekRows,
                        scrollOffset + dayHeaderTextSize, subHeaderPaint);

                // List every entry whose value lies in this interval
                for (Label label : entries) {
                    // A label matching several intervals appears only under the first of them,
                    // because that interval adds it to pendingEvents.
                    if (pendingEvents.contains(label))
                    {
                        continue;
                    }

                    float weight = label.weight;
                    // Weights of -1.0 are never listed, and the bounds tested are the possibly
                    // scaled curr and nextVal, not the raw points.
                    if (weight != -1.0F && GradeLimits.isWithin(weight, curr, nextVal, chartData.getAlignment())) {
                        pendingEvents.add(label);
                        canvas.drawText(
                                String.format("%.1f", Float.valueOf(label.weight)),
                                headerRowHeight+timeColumnWidth+weekRows,
                                scrollOffset + dayHeaderTextSize, subHeaderPaint);
                        canvas.drawText(
                                label.text,
                                headerRowHeight+timeColumnWidth+dayHeaderHeight+weekRows,
                                scrollOffset + dayHeaderTextSize, subHeaderPaint);
                        scrollOffset += rowHeight;
                    }
                }
                // No label matched, so one blank rowHeight keeps the interval visible;
                // computeHeight reserves this row.
                if (scrollOffset == top) {
                    scrollOffset += rowHeight;
                }
                scrollOffset += headerOffset;
                canvas.drawLine(marginLeft, scrollOffset, gridRight, scrollOffset, gridPaint);
            }
            pendingEvents.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawContent must run before drawOverlay because it resets scrollOffset to the top of the
        // rows; otherwise each redraw would continue from the previous pass's offset.
        canvas.drawColor(Color.WHITE);
        drawContent(canvas);
        drawOverlay(canvas);
    }

    /**
     * drawContent and drawOverlay draw with gridPaint, headerPaint and subHeaderPaint. Both text
     * paints are left-aligned, so the column x values are left edges, with header captions bold
     * and row text regular.
     */
    @Override
    protected void initPaints() {
        highlightPaint = new Paint();
        highlightPaint.setFakeBoldText(true);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.GREEN);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setStyle(Paint.Style.FILL);
        // setAlpha after setColor replaces the green's full alpha, giving a translucent fill.
        highlightPaint.setAlpha(60);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(textColorDark);
        titlePaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setFakeBoldText(true);

        dimPaint = new Paint();
        dimPaint.setAntiAlias(true);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setTextAlign(Paint.Align.CENTER);
        dimPaint.setColor(textColorDark);
        dimPaint.setFakeBoldText(false);
        dimPaint.setAlpha(40);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.rgb(200, 200, 200));
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);
        headerPaint.setTextSize(dayHeaderTextSize);
        headerPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        headerPaint.setStyle(Paint.Style.FILL);
        headerPaint.setTextAlign(Paint.Align.LEFT);
        headerPaint.setFakeBoldText(true);

        subHeaderPaint = new Paint();
        subHeaderPaint.setAntiAlias(true);
        subHeaderPaint.setTextSize(dayHeaderTextSize);
        subHeaderPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        subHeaderPaint.setStyle(Paint.Style.FILL);
        subHeaderPaint.setTextAlign(Paint.Align.LEFT);
        subHeaderPaint.setFakeBoldText(false);

    }
    /**
     * Splits the width inside the padding into hundredths and sizes the columns as 21, 15 and 15
     * of them. Example: width 400 and padding 20 give density 3.6, so headerRowHeight 75,
     * timeColumnWidth 54, dayHeaderHeight 54 and gridTopOffset 176, the int casts truncating 75.6
     * and 176.4.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        gridRight = viewWidth - padding;
        float density = (viewWidth - padding * 2)/100f;

        headerRowHeight = (int) (21f*density);
        timeColumnWidth = (int) (15f*density);
        dayHeaderHeight = (int) (15f*density);
        gridTopOffset = (int) (49f*density);
    }
}
