/*
 * Pins GradeCalculator's numbered rounding modes, snapping to a three-mark scheme (1, 2 and 3),
 * the nearest-mark lookup, grade labels, and the weighted averaging of cursor rows into per-pupil,
 * per-subject series. Some tests set static state first (PreferenceSettings fields and Registry
 * lists), so results depend on those values being set here and not left over from another test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Grade averaging, rounding and naming in GradeCalculator. */
@RunWith(RobolectricTestRunner.class)
public class HelpersGradeTest {

	private static List<Transaction> marks() {
		return Arrays.asList(new Transaction(1L, "one", 1.0, ""), new Transaction(2L, "two", 2.0, ""),
				new Transaction(3L, "three", 3.0, ""));
	}

	@Test
	public void roundingModes() {
		// Mode 0 rounds to a whole mark, and 2.5 goes up to 3.
		assertEquals(3.0, GradeCalculator.roundGrade(2.5, 0, null), 1e-9);
		assertEquals(2.5, GradeCalculator.roundGrade(2.46, 2, null), 1e-9);
		// The expected values show mode 3 cutting to tenths (2.37 to 2.3), mode 4 rounding to
		// hundredths (2.346 to 2.35), mode 7 rounding tenths up (2.31 to 2.4) and mode 6 keeping
		// 2.37 unchanged.
		assertEquals(2.3, GradeCalculator.roundGrade(2.37, 3, null), 1e-9);
		assertEquals(2.35, GradeCalculator.roundGrade(2.346, 4, null), 1e-9);
		assertEquals(2.4, GradeCalculator.roundGrade(2.31, 7, null), 1e-9);
		assertEquals(2.37, GradeCalculator.roundGrade(2.37, 6, null), 1e-9);
	}

	@Test
	public void roundingToSchemeMarks() {
		List<Transaction> marks = marks();
		// 2.5 lies halfway between scheme marks 2 and 3: mode 9 picks 2 and mode 11 picks 3. Mode
		// 12 gives 2 even for 2.999 and mode 13 gives 3 for 2.001, so these two take the lower and
		// the upper neighbour.
		assertEquals(2.0, GradeCalculator.roundGrade(2.5, 9, marks), 1e-9);
		assertEquals(3.0, GradeCalculator.roundGrade(2.5, 11, marks), 1e-9);
		assertEquals(2.0, GradeCalculator.roundGrade(2.999, 12, marks), 1e-9);
		assertEquals(3.0, GradeCalculator.roundGrade(2.001, 13, marks), 1e-9);
		// Without a scheme, mode 9 returns the value unchanged.
		assertEquals(2.5, GradeCalculator.roundGrade(2.5, 9, null), 1e-9);
	}

	@Test
	public void gradeNearestToAverage() {
		// the nearest amount wins, not the list position (2.2 is mark "two", at index 1)
		assertEquals("two", GradeCalculator.findGradeFor(2.2, marks()).getText());
		// gradeIndexFor returns the list position of that same nearest mark.
		assertEquals(1, GradeCalculator.gradeIndexFor(2.2, marks()));
		// 0 lies below the scheme and gives a mark with empty text rather than null; null comes
		// back for a null scheme.
		assertEquals("", GradeCalculator.findGradeFor(0, marks()).getText());
		assertNull(GradeCalculator.findGradeFor(2.2, null));
	}

	@Test
	public void gradeLabels() {
		java.text.DecimalFormat df = UiUtils.createFormat(2);
		// This static setting is shared, so it is set here to keep the labels independent of test
		// order.
		PreferenceSettings.ShowMarkAveragesAsName = false;
		// With the flags off the label is just the formatted number; with the first and last flags
		// on it reads "two (2.40)", taking the name of the nearest mark to 2.4.
		assertEquals(df.format(2.4), GradeCalculator.formatGrade(df, 2.4, marks(), null, false, false, false, false));
		assertEquals("two (" + df.format(2.4) + ")",
				GradeCalculator.formatGrade(df, 2.4, marks(), null, true, false, false, true));
		ViewType thresholds = new ViewType();
		thresholds.setKind(ViewType.TYPE_LINKED);
		// When a TYPE_LINKED view type is passed, 2.5 is labelled with the name alone.
		assertEquals("two", GradeCalculator.formatGrade(df, 2.5, marks(), thresholds, false, false, false, true));
	}

	@Test
	public void weightedAverageOfKinds() {
		AxisConfig oral = new AxisConfig();
		oral.setId(10L);
		oral.setMode(0);
		oral.setText("oral");
		// The Registry lists are static, so they are cleared before this test's own tag,
		// categories and offer are put in.
		Registry.tags.clear();
		Registry.tags.add(oral);
		Registry.categories.clear();
		Offer link = new Offer();
		link.setEndTime(7L);
		link.setStartTime(10L);
		link.setRatio(-2);
		Registry.offers.clear();
		Registry.offers.add(link);
		PreferenceSettings.DefaultGrade = 0;

		// Three marks for pupil 1 in subject 7: (2·1 + 3·2 + 1·0) / (1 + 2 + 0) = 8/3 ≈ 2.67, and
		// the zero weight drops the third row.
		MatrixCursor marks = new MatrixCursor(new String[] { "kind", "subkind", "pupil_id", "subject", "mark_value", "weight" });
		marks.addRow(new Object[] { 0, 0, 1L, 7L, 2.0, 1.0f });
		marks.addRow(new Object[] { 0, 0, 1L, 7L, 3.0, 2.0f });
		marks.addRow(new Object[] { 0, 0, 1L, 7L, 1.0, 0.0f }); // weight 0 counts nothing
		// The result is keyed by pupil id, then by subject id inside getSeries.
		Map<Long, SeriesIndex> result = GradeCalculator.collectMarks(null, marks, 4, -1, 0);

		DataSeries series = result.get(1L).getSeries().get(7L).getData();
		// 2.67 is 8/3 to two decimals, so the stored average is rounded. The flag value 2 matches
		// the two rows that carry weight.
		assertEquals(2.67, series.getXValues()[0], 1e-9);
		assertEquals(2.67, series.getTotal(), 1e-9);
		assertEquals(2, series.getFlags()[0]);
	}
}
