package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.afree.chart.plot.XYPlot;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. A chart: a background and one plot. */
public class AFreeChart {

	private final XYPlot plot;
	private PaintType backgroundPaint = new SolidColor(0xFFFFFFFF);

	public AFreeChart(XYPlot plot) {
		this.plot = plot;
	}

	public XYPlot getPlot() {
		return plot;
	}

	public void setBackgroundPaintType(PaintType paint) {
		this.backgroundPaint = paint;
	}

	public void draw(Canvas canvas, RectShape area) {
		Paint bg = new Paint();
		bg.setColor(backgroundPaint.getColor());
		area.draw(canvas, bg);
		plot.draw(canvas, area);
	}
}
