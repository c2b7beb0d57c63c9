package de.galralor.androclass_d.main;

import static de.galralor.androclass_d.main.ClassesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Pupil overview: PO of pupil 51 of class 12, opened from a lesson's seating plan. Final marks: the formula dialog of a subject row.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassesOverviewTest {

	private unnamed.Database db;

	@Before
	public void data() {
		db = seed();
	}

	private PO overview() {
		return ClassesFixture.overview(db);
	}

	/**
	 * The marks' category is related to the subject, so the subject shows that category and its chart
	 * series switch; the reminders and checklist sections count their rows.
	 */
	@Test
	public void overviewShowsPupilAbove50OfClassAbove10WithNextButton() {
		relateMarkKind(db);
		PO po = overview();
		assertFalse(po.isFinishing());
		assertTrue(((TextView) po.findViewById(2131558916)).getText().toString().contains("Abel"));
		assertTrue(po.findViewById(2131559306).hasOnClickListeners());
		assertEquals(1, ((ViewGroup) po.findViewById(2131559328)).getChildCount());
		assertEquals(1, ((ViewGroup) po.findViewById(2131559332)).getChildCount());
		assertEquals("0", ((TextView) po.findViewById(2131559153)).getText().toString());
		assertEquals("0", ((TextView) po.findViewById(2131559027)).getText().toString());
	}

	/** A term picked in the overview (menu 30) is the one Main's panels show on return. */
	@Test
	public void termPickedInOverviewIsShownByMainsPanels() {
		UserPath.addLesson(db, CLASS_A, SUBJECT_A, "Diktat");
		org.robolectric.android.controller.ActivityController<Main> first = org.robolectric.Robolectric.buildActivity(Main.class).setup();
		assertEquals(1, UserPath.rows(UserPath.panel(first.get(), 1)).getCount());
		PO po = overview();
		shadowOf(po).clickMenuItem(30);
		AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// last week (id -3): the lesson of today is not in it
		shadowOf(terms).clickOnItem(terms.getListView().getCount() - 5);
		first.pause().resume();
		assertEquals(0, UserPath.rows(first.get()).getCount());
	}

	/**
	 * Answers the value chooser (ticking the entry named value, if any) and the formula dialog of
	 * subject 30 for this pupil only; a null formula keeps the one the chooser built.
	 */
	private static void finalMarkFor(PO po, String value, String formula) {
		po.findViewById(2131559307).findViewById(2131559335).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		for (int i = 0; value != null && i < chooser.getListView().getCount(); i++) {
			if (value.equals(chooser.getListView().getItemAtPosition(i).toString())) {
				shadowOf(chooser).clickOnItem(i);
			}
		}
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (formula != null) {
			((EditText) dialog.findViewById(2131558817)).setText(formula);
		}
		((Spinner) dialog.findViewById(2131558821)).setSelection(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void finalMarkFromFormulaIsStoredAndBrokenFormulaStoresNone() {
		PO po = overview();
		String sql = "SELECT count(*) FROM fm WHERE pupil_id = " + PUPIL_A;
		int before = count(sql);
		finalMarkFor(po, null, "( 2 +");
		assertEquals(before, count(sql));
		finalMarkFor(po, null, "( 2 + 4 ) / 2");
		assertEquals(before + 1, count(sql));
	}

	/** The overall average that PO offers is the pseudo-category EvaluationHelper fills in. */
	@Test
	public void finalMarkOfTheOverallAverageIsRecalculated() {
		PO po = overview();
		finalMarkFor(po, po.getString(2131165820), null);
		android.view.View box = tagged(po.findViewById(2131559307), 4);
		box.performLongClick();
		po.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(32));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("SELECT count(*) FROM fm WHERE type = 3 AND pupil_id = " + PUPIL_A));
	}

	/** The first view below v whose Row tag has the given type. */
	static android.view.View tagged(android.view.View v, int type) {
		if (v.getTag() instanceof unnamed.Row && ((unnamed.Row) v.getTag()).getType() == type) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.view.View found = tagged(((android.view.ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void summaryReportMenuWritesEncryptedPdfOfThePupil() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("a.b.b", true).putString("a.a.b", "pw12").commit();
		PO po = overview();
		shadowOf(po).clickMenuItem(24);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		java.io.File[] files = new java.io.File(de.galralor.androclass.base.PasswordLockActivity.extraText).listFiles((d, n) -> n.endsWith(".pdf"));
		assertEquals(1, files.length);
		byte[] head = new byte[4];
		new java.io.FileInputStream(files[0]).read(head);
		assertEquals("%PDF", new String(head, "ISO-8859-1"));
		assertTrue(new com.lowagie.text.pdf.PdfReader(files[0].getAbsolutePath(), "pw12".getBytes()).isEncrypted());
	}

	/**
	 * A final mark without a name is offered under its end date; a formula of it stores a final mark,
	 * and "Recalculate" on that mark finds the unnamed one under the same date.
	 */
	@Test
	public void finalMarkFromAnUnnamedFinalMarkIsStoredAndRecalculated() {
		java.util.Date end = new java.util.Date();
		db.saveFinalMark(-1L, "", 3L, 2.0, 2.0, end, end, SUBJECT_A, PUPIL_A, 0f, -1, -1, -1L, "", "", end);
		PO po = overview();
		String sql = "SELECT count(*) FROM fm WHERE pupil_id = " + PUPIL_A;
		int before = count(sql);
		finalMarkFor(po, unnamed.DateUtils2.formatPreferredDate(end), null);
		assertEquals(before + 1, count(sql));
		// the new final mark's box comes after the unnamed one's
		List<android.view.View> boxes = new ArrayList<>();
		allTagged(po.findViewById(2131559307), 4, boxes);
		boxes.get(boxes.size() - 1).performLongClick();
		po.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(32));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("SELECT count(*) FROM fm WHERE fm_fid <> -1 AND cvalue = 2 AND pupil_id = " + PUPIL_A));
	}

	/** Every view below v whose Row tag has the given type, in layout order. */
	static void allTagged(android.view.View v, int type, List<android.view.View> found) {
		if (v.getTag() instanceof unnamed.Row && ((unnamed.Row) v.getTag()).getType() == type) {
			found.add(v);
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			allTagged(((android.view.ViewGroup) v).getChildAt(i), type, found);
		}
	}
}
