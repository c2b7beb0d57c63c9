/*
 * Draws an AFreeChart stretched over the view's current width and height; setChart stores the
 * chart and requests a redraw, and onDraw paints it on every pass.
 */
package de.galralor.androclass.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.afree.chart.AFreeChart;
import org.afree.graphics.geom.RectShape;

/** A View that shows an AFreeChart over its whole area. */
public class ChartView extends View {

	private AFreeChart chart;

	public ChartView(Context context) {
		super(context);
	}

	public AFreeChart getChart() {
		return chart;
	}

	public void setChart(AFreeChart chart) {
		this.chart = chart;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until a chart is set, only the view's background is drawn.
		if (chart != null) {
			chart.draw(canvas, new RectShape(0, 0, getWidth(), getHeight()));
		}
	}
}
