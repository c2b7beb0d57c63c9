package de.galralor.androclass_d.main;

import static de.galralor.androclass_d.main.ClassesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J13 pupil overview and J15 final marks: PO opened for pupil 51 of class 12 the way the seating
 * plan opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassesOverviewTest {

	@Before
	public void data() {
		seed();
	}

	private static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private PO overview() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PO.class).putExtra("CF", "SP").putExtra("pupil_id", PUPIL_A).putExtra("class", CLASS_A);
		return Robolectric.buildActivity(PO.class, intent).setup().get();
	}

	@Test
	public void overviewShowsPupilOfClassAbove10AndStoresFinalMarkButNotABadFormula() {
		PO po = overview();
		assertTrue(((TextView) po.findViewById(2131558916)).getText().toString().contains("Abel"));
		assertNotNull(po.findViewById(2131559306));

		int before = count("SELECT count(*) FROM fm");
		po.findViewById(2131559335).performClick();
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog formula = latest();
		((EditText) formula.findViewById(2131558817)).setText("( 2 +");
		formula.findViewById(2131558819).performClick();
		assertEquals(po.getText(2131165800).toString(), ((TextView) formula.findViewById(2131558820)).getText().toString());
		formula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(before, count("SELECT count(*) FROM fm"));

		po.findViewById(2131559335).performClick();
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		formula = latest();
		((EditText) formula.findViewById(2131558817)).setText("( 2 + 3 ) / 2");
		formula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(before + 1, count("SELECT count(*) FROM fm WHERE pupil_id = 51"));
	}
}
