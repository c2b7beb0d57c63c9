package de.galralor.androclass_d.main;

import static de.galralor.androclass_d.main.ClassesFixture.*;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J13 pupil overview: PO opened for pupil 51 of class 12 the way the seating
 * plan opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassesOverviewTest {

	@Before
	public void data() {
		seed();
	}

	private PO overview() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PO.class).putExtra("CF", "SP").putExtra("pupil_id", PUPIL_A).putExtra("class", CLASS_A);
		return Robolectric.buildActivity(PO.class, intent).setup().get();
	}

	@Test
	public void overviewShowsPupilAbove50OfClassAbove10WithNextButton() {
		PO po = overview();
		assertTrue(((TextView) po.findViewById(2131558916)).getText().toString().contains("Abel"));
		assertTrue(po.findViewById(2131559306).hasOnClickListeners());
	}
}
