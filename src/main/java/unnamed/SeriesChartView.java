package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import de.galralor.androclass.chart.ChartView;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.NumberTickUnit;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.ui.RectangleInsets;

/**
 * Chart view backed by a {@link ChartModel}.
 * <p>
 * This class uses {@link ChartFactory} to build an XY line chart. The ChartModel provides
 * the dataset and renderer configuration; this builder applies them to the AfreeChart
 * objects and to a {@link ChartView} so the chart can be displayed on Android.
 * </p>
 */
public class SeriesChartView extends ChartView {

    /**
     * Create a SeriesChartView with the provided model.
     *
     * @param context Android context
     * @param model   model containing dataset and renderer config
     */
    public SeriesChartView(final Context context, ChartModel model) {
        super(context);
        // The chart is built completely from the model before the view receives it, so the view
        // never holds a half-configured chart.
        this.setChart(buildFromModel(context, model));
    }

    /**
     * Build the AfreeChart from the model.
     * Uses ChartFactory to create a line chart and then applies theme and renderer settings.
     */
    private static AFreeChart buildFromModel(Context context, ChartModel model) {
        // create chart and plot
        AFreeChart chart = ChartFactory.createXYLineChart("", "", "", model.getLabels(),
                PlotOrientation.VERTICAL, false, true, false);

        chart.setBackgroundPaintType(new SolidColor(Color.WHITE));

        XYPlot plot = (XYPlot) chart.getPlot();

        plot.setBackgroundPaintType(new SolidColor(Color.WHITE));
        plot.setDomainGridlinePaintType(new SolidColor(Color.LTGRAY));
        plot.setRangeGridlinePaintType(new SolidColor(Color.LTGRAY));
        // Only the range gridlines stay visible, drawn in light gray; the domain ones are hidden
        // even though their paint is set.
        plot.setDomainGridlinesVisible(false);
        plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
        plot.setDomainCrosshairVisible(false);
        plot.setRangeCrosshairVisible(false);

        NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
        // The third Font argument, the tick label size, comes from model.getSelection().
        numberaxis.setTickLabelFont(new Font("SansSerif", Typeface.BOLD, model.getSelection()));

        // set axis ranges from model
        if (model.getValueRange().getUpperBound() == 100) {
            // The value range is compared with == against exactly 100. Only then does the axis
            // choose its range and ticks itself, and the model's range and isAscending() are
            // ignored.
            numberaxis.setAutoRange(true);
            numberaxis.setAutoTickUnitSelection(true);
        } else {
            // Any other upper bound fixes the range and puts a tick at every whole unit, so a
            // range of 0 to 10 gets 11 ticks.
            numberaxis.setRange(model.getValueRange());
            numberaxis.setTickUnit(new NumberTickUnit(1.0));
            numberaxis.setInverted(model.isAscending());
        }

        // The x axis always uses the model's time range and shows no tick labels.
        NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        xAxis.setRange(model.getTimeRange());
        xAxis.setTickLabelsVisible(false);

        // configure renderer using model properties
        XYLineAndShapeRenderer r = new GapLineRenderer();
        // The renderer is attached before it is configured; the settings below change that same
        // object.
        plot.setRenderer(r);

        if (r instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
            renderer.setBaseShapesVisible(true);
            renderer.setBaseShapesFilled(true);
            renderer.setDrawSeriesLineAsPath(false);
            // With auto-population off, the renderer does not give each series its own shape.
            renderer.setAutoPopulateSeriesShape(false);
            renderer.setBaseStroke(2.0F);

            for (ChartSeries series : model.getSeries()) {
                // Series with a negative index are skipped and keep the base settings.
                if (series.getIndex() >= 0) {
                    renderer.setSeriesVisible(series.getIndex(), series.isEnabled());
                    renderer.setSeriesStroke(series.getIndex(), series.getStrokeWidth());
                    // The series colour comes from getOffset().
                    renderer.setSeriesPaintType(series.getIndex(), new SolidColor(series.getOffset()));
                    renderer.setSeriesShapesVisible(series.getIndex(), series.isVisible());
                    renderer.setSeriesLinesVisible(series.getIndex(), series.isLinesVisible());
                }
            }
        }

        return chart;
    }

}
