/*
 * Draws an XYPlot's items, with lines in pass 0 and point marks in pass 1, taking colour and
 * stroke per series.
 */
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.PaintType;
import org.afree.graphics.PaintUtility;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.OvalShape;
import org.afree.graphics.geom.RectShape;
import org.afree.graphics.geom.Shape;
import org.afree.ui.RectangleEdge;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use.
 * Draws each series as lines between its points (pass 0, drawPrimaryLine per item) and a mark at
 * every point (pass 1, drawFirstPassShape per item). Hidden series draw nothing.
 */
public class XYLineAndShapeRenderer {

	private static final int[] PALETTE = { 0xFFFF5555, 0xFF5555FF, 0xFF55AA55, 0xFFFFAA00, 0xFFAA55AA, 0xFF00AAAA };

	private boolean baseShapesVisible = true;
	private boolean baseShapesFilled = true;
	/**
	 * The path and auto-populate flags are stored but ignored here; AFreeChart draws the series as
	 * one path when the first is on, and takes each series' shape from its drawing supplier when
	 * the second is on.
	 */
	private boolean drawSeriesLineAsPath = false;
	private boolean autoPopulateSeriesShape = true;
	private float baseStroke = 1.0f;
	private final Map<Integer, Boolean> seriesVisible = new HashMap<Integer, Boolean>();
	private final Map<Integer, Float> seriesStroke = new HashMap<Integer, Float>();
	private final Map<Integer, PaintType> seriesPaint = new HashMap<Integer, PaintType>();
	private final Map<Integer, Boolean> seriesShapesVisible = new HashMap<Integer, Boolean>();
	private final Map<Integer, Boolean> seriesLinesVisible = new HashMap<Integer, Boolean>();

	public void setBaseShapesVisible(boolean v) { baseShapesVisible = v; }
	public void setBaseShapesFilled(boolean v) { baseShapesFilled = v; }
	public void setDrawSeriesLineAsPath(boolean v) { drawSeriesLineAsPath = v; }
	public void setAutoPopulateSeriesShape(boolean v) { autoPopulateSeriesShape = v; }
	public void setBaseStroke(float stroke) { baseStroke = stroke; }
	public void setSeriesVisible(int series, boolean v) { seriesVisible.put(series, v); }
	public void setSeriesStroke(int series, float stroke) { seriesStroke.put(series, stroke); }
	public void setSeriesPaintType(int series, PaintType paint) { seriesPaint.put(series, paint); }
	public void setSeriesShapesVisible(int series, boolean v) { seriesShapesVisible.put(series, v); }
	public void setSeriesLinesVisible(int series, boolean v) { seriesLinesVisible.put(series, v); }

	public boolean getItemLineVisible(int series, int item) {
		Boolean v = seriesLinesVisible.get(series);
		return v == null || v;
	}

	public boolean isSeriesVisible(int series) {
		Boolean v = seriesVisible.get(series);
		return v == null || v;
	}

	public boolean getItemShapeVisible(int series, int item) {
		Boolean v = seriesShapesVisible.get(series);
		return v != null ? v : baseShapesVisible;
	}

	/** The series' own paint, else a colour of a small palette by series number. */
	public PaintType getItemPaintType(int series, int item) {
		PaintType p = seriesPaint.get(series);
		// AFreeChart takes default series paints from its drawing supplier, not from a fixed
		// palette like this one.
		return p != null ? p : new SolidColor(PALETTE[series % PALETTE.length]);
	}

	public float getItemStroke(int series, int item) {
		Float s = seriesStroke.get(series);
		return s != null ? s : baseStroke;
	}

	public PathEffect getItemEffect(int series, int item) {
		return null;
	}

	/** Draws one item in one pass. */
	public void drawItem(Canvas g2, XYItemRendererState state, RectShape dataArea, XYPlot plot,
			ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, int pass) {
		if (!isSeriesVisible(series)) {
			return;
		}
		if (pass == 0) {
			if (getItemLineVisible(series, item))
				drawPrimaryLine(state, g2, plot, dataset, pass, series, item, domainAxis, rangeAxis, dataArea);
		} else if (getItemShapeVisible(series, item)) {
			double x = dataset.getXValue(series, item);
			double y = dataset.getYValue(series, item);
			if (Double.isNaN(x) || Double.isNaN(y)) {
				return;
			}
			double tx = domainAxis.valueToJava2D(x, dataArea, plot.getDomainAxisEdge());
			double ty = rangeAxis.valueToJava2D(y, dataArea, plot.getRangeAxisEdge());
			if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
				double t = tx;
				tx = ty;
				ty = t;
			}
			Shape shape = new OvalShape((float) tx, (float) ty, 3 + getItemStroke(series, item), baseShapesFilled);
			drawFirstPassShape(g2, pass, series, item, shape);
		}
	}

	/** A straight line from the item before to this item. */
	protected void drawPrimaryLine(XYItemRendererState state, Canvas g2, XYPlot plot, XYDataset dataset,
			int pass, int series, int item, ValueAxis domainAxis, ValueAxis rangeAxis, RectShape dataArea) {
		// Neither end is checked for NaN here, unlike AFreeChart, which skips a segment with a NaN
		// coordinate.
		if (item == 0) {
			return;
		}
		double x0 = dataset.getXValue(series, item - 1);
		double y0 = dataset.getYValue(series, item - 1);
		double x1 = dataset.getXValue(series, item);
		double y1 = dataset.getYValue(series, item);
		RectangleEdge de = plot.getDomainAxisEdge();
		RectangleEdge re = plot.getRangeAxisEdge();
		double tx0 = domainAxis.valueToJava2D(x0, dataArea, de);
		double ty0 = rangeAxis.valueToJava2D(y0, dataArea, re);
		double tx1 = domainAxis.valueToJava2D(x1, dataArea, de);
		double ty1 = rangeAxis.valueToJava2D(y1, dataArea, re);
		if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {
			state.workingLine.setLine(ty0, tx0, ty1, tx1);
		} else {
			state.workingLine.setLine(tx0, ty0, tx1, ty1);
		}
		Paint paint = PaintUtility.createPaint(Paint.ANTI_ALIAS_FLAG, getItemPaintType(series, item),
				getItemStroke(series, item), getItemEffect(series, item));
		state.workingLine.draw(g2, paint);
	}

	protected void drawFirstPassShape(Canvas g2, int pass, int series, int item, Shape shape) {
		Paint paint = PaintUtility.createPaint(Paint.ANTI_ALIAS_FLAG, getItemPaintType(series, item),
				getItemStroke(series, item), getItemEffect(series, item));
		shape.draw(g2, paint);
	}
}
