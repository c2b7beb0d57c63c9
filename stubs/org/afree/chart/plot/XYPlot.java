/*
 * Holds a dataset, two number axes and a renderer, fits the axes to the data and draws the plot,
 * drawing less than AFreeChart's XYPlot where noted below.
 */
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.xy.XYItemRendererState;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.Range;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.RectangleEdge;
import org.afree.ui.RectangleInsets;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. A plot of the dataset's series against a domain (x) and a range (y) axis. */
public class XYPlot {

	private final XYDataset dataset;
	private final NumberAxis domainAxis;
	private final NumberAxis rangeAxis;
	private final PlotOrientation orientation;
	private XYLineAndShapeRenderer renderer;
	private PaintType backgroundPaint = new SolidColor(0xFFFFFFFF);
	private PaintType domainGridlinePaint = new SolidColor(0xFFC0C0C0);
	private PaintType rangeGridlinePaint = new SolidColor(0xFFC0C0C0);
	private boolean domainGridlinesVisible = true;
	private boolean rangeGridlinesVisible = true;
	/**
	 * The crosshair flags are stored but never drawn here, unlike AFreeChart, which draws a
	 * crosshair while it is set visible.
	 */
	private boolean domainCrosshairVisible = false;
	private boolean rangeCrosshairVisible = false;
	private RectangleInsets axisOffset = new RectangleInsets(0, 0, 0, 0);

	public XYPlot(XYDataset dataset, NumberAxis domainAxis, NumberAxis rangeAxis,
			XYLineAndShapeRenderer renderer, PlotOrientation orientation) {
		this.dataset = dataset;
		this.domainAxis = domainAxis;
		this.rangeAxis = rangeAxis;
		this.renderer = renderer;
		this.orientation = orientation;
	}

	public XYDataset getDataset() { return dataset; }
	public ValueAxis getDomainAxis() { return domainAxis; }
	public ValueAxis getRangeAxis() { return rangeAxis; }
	public PlotOrientation getOrientation() { return orientation; }
	public XYLineAndShapeRenderer getRenderer() { return renderer; }
	public void setRenderer(XYLineAndShapeRenderer renderer) { this.renderer = renderer; }
	public void setBackgroundPaintType(PaintType p) { backgroundPaint = p; }
	public void setDomainGridlinePaintType(PaintType p) { domainGridlinePaint = p; }
	public void setRangeGridlinePaintType(PaintType p) { rangeGridlinePaint = p; }
	public void setDomainGridlinesVisible(boolean v) { domainGridlinesVisible = v; }
	public void setRangeGridlinesVisible(boolean v) { rangeGridlinesVisible = v; }
	public void setDomainCrosshairVisible(boolean v) { domainCrosshairVisible = v; }
	public void setRangeCrosshairVisible(boolean v) { rangeCrosshairVisible = v; }
	public void setAxisOffset(RectangleInsets offset) { axisOffset = offset; }

	public RectangleEdge getDomainAxisEdge() {
		return orientation == PlotOrientation.VERTICAL ? RectangleEdge.BOTTOM : RectangleEdge.LEFT;
	}

	public RectangleEdge getRangeAxisEdge() {
		return orientation == PlotOrientation.VERTICAL ? RectangleEdge.LEFT : RectangleEdge.BOTTOM;
	}

	/** The lowest and highest x (or y) of all points, NaN left out; null with no point. */
	public Range findBounds(boolean x) {
		double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			for (int i = 0; i < dataset.getItemCount(s); i++) {
				double v = x ? dataset.getXValue(s, i) : dataset.getYValue(s, i);
				if (!Double.isNaN(v)) {
					lo = Math.min(lo, v);
					hi = Math.max(hi, v);
				}
			}
		}
		return lo > hi ? null : new Range(lo, hi);
	}

	/** Background, range gridlines with tick labels, then every item of every series in two passes. */
	public void draw(Canvas canvas, RectShape area) {
		domainAxis.setAutoRangeFrom(findBounds(true));
		rangeAxis.setAutoRangeFrom(findBounds(false));

		Paint bg = new Paint();
		bg.setColor(backgroundPaint.getColor());
		area.draw(canvas, bg);

		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTextSize(rangeAxis.getTickLabelFont().getSize());
		float labelWidth = rangeAxis.isTickLabelsVisible() ? text.measureText("00.0") + 4 : 0;
		RectShape inner = axisOffset.shrink(area);
		RectShape dataArea = new RectShape(inner.getMinX() + labelWidth, inner.getMinY(),
				Math.max(0, inner.getWidth() - labelWidth), inner.getHeight());

		Range r = rangeAxis.getRange();
		double tick = rangeAxis.getTickSize();
		if (tick > 0 && r.getLength() / tick <= 100) {
			Paint grid = new Paint();
			grid.setColor(rangeGridlinePaint.getColor());
			for (double v = Math.ceil(r.getLowerBound() / tick) * tick; v <= r.getUpperBound(); v += tick) {
				float y = (float) rangeAxis.valueToJava2D(v, dataArea, RectangleEdge.LEFT);
				if (rangeGridlinesVisible) {
					canvas.drawLine((float) dataArea.getMinX(), y, (float) dataArea.getMaxX(), y, grid);
				}
				if (rangeAxis.isTickLabelsVisible()) {
					canvas.drawText(String.valueOf((float) v), (float) inner.getMinX(), y, text);
				}
			}
		}
		// Here this draws one line along the bottom of the data area and no domain tick labels,
		// unlike AFreeChart, which draws a gridline at each domain tick.
		if (domainGridlinesVisible) {
			Paint grid = new Paint();
			grid.setColor(domainGridlinePaint.getColor());
			canvas.drawLine((float) dataArea.getMinX(), (float) dataArea.getMaxY(), (float) dataArea.getMaxX(), (float) dataArea.getMaxY(), grid);
		}

		if (renderer != null) {
			XYItemRendererState state = new XYItemRendererState();
			for (int pass = 0; pass < 2; pass++) {
				for (int s = 0; s < dataset.getSeriesCount(); s++) {
					for (int i = 0; i < dataset.getItemCount(s); i++) {
						renderer.drawItem(canvas, state, dataArea, this, domainAxis, rangeAxis, dataset, s, i, pass);
					}
				}
			}
		}
	}
}
