package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.XYPlot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mark chart of the pupil overview: a mark scheme spanning 0 to 100 lets the value axis fit
 * itself to the marks; any other scheme fixes the axis to the scheme's range with a tick per
 * unit, turned round when the scheme runs upwards. Lines are drawn by GapLineRenderer.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideChartTest {

	@Test
	public void valueAxisFollowsTheMarkScheme() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		ChartModel grades = new ChartModel();
		grades.updateValueRange(Arrays.asList(new Transaction(0, "1", 1, "1"), new Transaction(0, "2", 2, "2"),
				new Transaction(0, "6", 6, "6")));
		XYPlot plot = new SeriesChartView(activity, grades).getChart().getPlot();
		NumberAxis axis = (NumberAxis) plot.getRangeAxis();
		assertFalse(axis.isAutoRange());
		assertEquals(1.0, axis.getRange().getLowerBound(), 0);
		assertEquals(6.0, axis.getRange().getUpperBound(), 0);
		assertEquals(1.0, axis.getTickSize(), 0);
		assertTrue(axis.isInverted());
		assertTrue(plot.getRenderer() instanceof GapLineRenderer);

		ChartModel points = new ChartModel();
		points.updateValueRange(new ArrayList<Transaction>());
		assertTrue(((NumberAxis) new SeriesChartView(activity, points).getChart().getPlot().getRangeAxis()).isAutoRange());
	}
}
