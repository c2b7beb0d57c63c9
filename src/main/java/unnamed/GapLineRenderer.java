/*
 * Draws each series of an XY chart as cubic curves, each running from a data point back to the
 * point before it, and paints point shapes with the same per-item paint settings. A segment is
 * skipped, leaving a gap, when either end has a NaN coordinate in data space or on screen. Missing
 * values therefore break the line rather than being bridged. SeriesChartView installs this
 * renderer on its plot.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYItemRendererState;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.PaintUtility;
import org.afree.graphics.geom.CubicCurveShape;
import org.afree.graphics.geom.RectShape;
import org.afree.graphics.geom.Shape;
import org.afree.ui.RectangleEdge;

public class GapLineRenderer extends XYLineAndShapeRenderer {

    @Override
    protected void drawPrimaryLine(XYItemRendererState state, Canvas g2,
                                   XYPlot plot, XYDataset dataset, int pass, int series, int item,
                                   ValueAxis domainAxis, ValueAxis rangeAxis, RectShape dataArea) {

        // Item 0 has no earlier point, so each curve is drawn while handling its later end, and
        // the first point gets no segment.
        if (item == 0) {
            return;
        }
        // get the data points
        double x1 = dataset.getXValue(series, item);
        double y1 = dataset.getYValue(series, item);
        if (Double.isNaN(y1) || Double.isNaN(x1)) {
            return;
        }
        // The earlier point is checked too, so one NaN value removes both the segment into that
        // point and the segment out of it.
        double x0 = dataset.getXValue(series, item - 1);
        double y0 = dataset.getYValue(series, item - 1);
        if (Double.isNaN(y0) || Double.isNaN(x0)) {
            return;
        }

        RectangleEdge domainAxisLocation = plot.getDomainAxisEdge();
        RectangleEdge rangeAxisLocation = plot.getRangeAxisEdge();
        double transX0 = domainAxis.valueToJava2D(x0, dataArea,
                domainAxisLocation);
        double transY0 = rangeAxis.valueToJava2D(y0, dataArea,
                rangeAxisLocation);

        double transX1 = domainAxis.valueToJava2D(x1, dataArea,
                domainAxisLocation);
        double transY1 = rangeAxis.valueToJava2D(y1, dataArea,
                rangeAxisLocation);

        if (Double.isNaN(transX1) || Double.isNaN(transY1)
                || Double.isNaN(transX0) || Double.isNaN(transY0)) {
            return;
        }

        PlotOrientation orientation = plot.getOrientation();
        // On a horizontal plot the range coordinate becomes screen x and the domain coordinate
        // becomes screen y.
        if (orientation == PlotOrientation.HORIZONTAL) {
            state.workingLine.setLine(transY0, transX0, transY1, transX1);
        }
        else if (orientation == PlotOrientation.VERTICAL) {
            state.workingLine.setLine(transX0, transY0, transX1, transY1);
        }

        // The straight chord between the two points only decides whether the segment touches
        // dataArea; segments wholly outside it are not drawn.
        if (state.workingLine.intersects(dataArea)) {
            Paint paint = PaintUtility.createPaint(1, getItemPaintType(series, item), getItemStroke(series, item), getItemEffect(series, item));

            // center bezier drawing: both control points sit half way between the two x values
            CubicCurveShape curve = orientation == PlotOrientation.HORIZONTAL
                    ? new CubicCurveShape((float) transY0, (float) transX0,
                    (float) transY0, (float) (transX0 + (transX1 - transX0) / 2),
                    (float) transY1, (float) (transX1 - (transX1 - transX0) / 2),
                    (float) transY1, (float) transX1)
                    : new CubicCurveShape((float) transX0, (float) transY0,
                    (float) (transX0 + (transX1 - transX0) / 2), (float) transY0,
                    (float) (transX1 - (transX1 - transX0) / 2), (float) transY1,
                    (float) transX1, (float) transY1);

            // With transX0 = 10 and transX1 = 30 on a vertical plot, both control points get x =
            // 20, at heights transY0 and transY1, so the curve leaves and reaches each point
            // level.
            curve.draw(g2, paint);
        }
    }

    /**
     * Shapes use the same createPaint call as the curves, so a series' paint type, stroke and
     * effect apply to both.
     */
    @Override
    protected void drawFirstPassShape(Canvas g2, int pass, int series, int item, Shape shape) {

        Paint paint = PaintUtility.createPaint(1, getItemPaintType(series, item), getItemStroke(series, item), getItemEffect(series, item));
        shape.draw(g2, paint);
    }

}
