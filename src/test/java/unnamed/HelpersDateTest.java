/*
 * Checks DateUtils2's day helpers on fixed dates: building a date from year, zero-based month and
 * day, cutting a time back to midnight, comparing days, shifting by days, and range tests with and
 * without the end day. It also checks a round trip through the stored "yyyy-MM-dd HH:mm:ss" text,
 * reading a plain dd.MM.yyyy date, and the far-future marker that a null end date also counts as.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Day arithmetic and the stored date format in DateUtils2. */
@RunWith(RobolectricTestRunner.class)
public class HelpersDateTest {

	@Test
	public void daysAndRanges() {
		// The month argument is zero-based, so 0 gives January, as the next two assertions
		// confirm.
		Date jan5 = DateUtils2.dateOf(2020, 0, 5);
		Calendar c = Calendar.getInstance();
		c.setTime(jan5);
		assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));

		// Noon is jan5 plus 12 × 3600 × 1000 = 43,200,000 ms, so startOfDay must hand back jan5
		// exactly.
		Date noon = new Date(jan5.getTime() + 12 * 3600 * 1000L);
		assertEquals(jan5, DateUtils2.startOfDay(noon));
		assertTrue(DateUtils2.isSameDay(jan5, noon));
		assertFalse(DateUtils2.isSameDay(jan5, null));
		Date jan6 = DateUtils2.addDays(jan5, 1);
		assertTrue(DateUtils2.isDayBefore(noon, jan6));
		// noon is not a day before jan5, since both fall on the same day.
		assertFalse(DateUtils2.isDayBefore(noon, jan5));
		// without inkEnd the end days do not count
		assertTrue(DateUtils2.isWithinRange(jan6, jan5, jan6, true));
		assertFalse(DateUtils2.isWithinRange(jan6, jan5, jan6, false));
	}

	@Test
	public void storedFormatAndOpenEnd() {
		Date d = DateUtils2.parseDateTime("2021-03-04 05:06:07");
		assertEquals("2021-03-04 05:06:07", DateUtils2.formatDateTime(d));
		// a plain dd.MM.yyyy date is read too
		assertTrue(DateUtils2.isSameDay(d, DateUtils2.parseDateTime("04.03.2021")));
		// A null end date is treated as the open, far-future end.
		assertTrue(DateUtils2.isFarFuture(null));
		assertTrue(DateUtils2.isFarFuture(DateUtils2.getFarFuture()));
		assertFalse(DateUtils2.isFarFuture(d));
	}
}
