/*
 * Robolectric tests for jobs on several screens. A mark sheet's per-column mark boxes must each
 * store their own mark, also after the sheet is reopened from Main; the flow layout must break
 * lines correctly, measured on its own; and subject changes in the class editor must show on
 * Main's lessons panel and in the category editor. The first test creates its own class, pupil and
 * subject, while the last starts from ClassesFixture.seed(). Marks are read back with marks(),
 * which joins their names in id order.
 */
package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass.layout.FlowLayout;
import de.galralor.androclass_d.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AxisConfig;
import unnamed.CacheUtil;
import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.PupilClassTable;
import unnamed.Transaction2;

/** The mark sheet's columns, the subject cache after the class editor, from Main, and the flow layout's lines. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

	@Test
	public void eachColumnsMarkBoxStoresItsOwnMarkAlsoAfterReopening() {
		UserPath.freshState();
		// The database is opened after freshState(), and the class, pupil, subject and scales
		// below are created here.
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		long classId = db.saveClass(-1, "8a", "2024", "", 0f, 0, -1, 1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, "", -1, -1);
		Transaction2 pupil = new Transaction2();
		pupil.setPayee("Abel");
		// setTimestamp is given the class id, and the saved pupil is then linked to that class
		// through PupilClassTable.
		pupil.setTimestamp(classId);
		PupilClassTable.savePupilClass(db.database, -1, DbRecordLoader.saveTask(db, pupil), classId);
		long subject = db.saveSubject("Mathe", 0f, 0, 0, classId);
		// Only kinds of type 1 listed under option 1 get a scale for the new subject and class.
		for (AxisConfig kind : DbRecordLoader.listOptionsByLeft(db, 1L))
			if (kind.getType() == 1)
				db.saveScale(-1L, "", -2, subject, classId, kind.getId(), false, true, -1L);
		// The cache for this class is loaded before the sheet is built.
		CacheUtil.ensureLoaded(RuntimeEnvironment.getApplication(), db, classId);
		SI sheet = SheetJobsTest.newSheet();
		((Spinner) sheet.findViewById(R.id.ins_kind)).setSelection(1);
		UserPath.idle(100);
		// Menu item 7 is sent before any mark is picked; after it, the pupil's row holds the two
		// mark boxes used below, columns 0 and 1.
		shadowOf(sheet).clickMenuItem(7);
		// Column 0 takes tile 1 and column 1 takes tile 2, so the two marks differ and a mix-up
		// between columns would show in the joined names.
		String first = mark(sheet, 0, 1, null), second = mark(sheet, 1, 2, null);
		// Menu item 2 writes the marks, and marks() must list them in the order they were picked.
		shadowOf(sheet).clickMenuItem(2);
		UserPath.idle(100);
		assertEquals(first + "," + second, marks(db));

		// reopened: each box offers its own column's mark and stores the new one there
		Main main = ClassesFixture.main();
		// The first lesson on Main's lessons panel is opened again as a sheet.
		SheetJobsTest.tap(UserPath.rows(UserPath.panel(main, 1)).getChildAt(0));
		SI again = SheetJobsTest.open(main, SI.class);
		// Column 1's box must offer its own mark, second, in the picker's kif2 extra, and tile 1
		// then replaces it with the first mark.
		mark(again, 1, 1, second);
		shadowOf(again).clickMenuItem(2);
		UserPath.idle(100);
		// first,first shows that the new mark replaced column 1's stored mark in place, without
		// adding a row or touching column 0.
		assertEquals(first + "," + first, marks(db));
	}

	/** A tap on the pupil's mark box of this column and on the picker's tile; the tile's mark. */
	private static String mark(SI sheet, int column, int tile, String shown) {
		// The pupil's mark boxes are the children of ins_subject_row inside the third child of
		// entry_container, and column picks one of them.
		ViewGroup row = ((ViewGroup) sheet.findViewById(R.id.entry_container)).getChildAt(2).findViewById(R.id.ins_subject_row);
		((ViewGroup) row.getChildAt(column)).findViewById(R.id.ins_value_layout).performClick();
		// The box's tap starts the picker, and its intent is kept so the result can be handed back
		// against the same request.
		Intent pick = shadowOf(sheet).getNextStartedActivity();
		if (shown != null)
			assertEquals(shown, pick.getStringExtra("kif2"));
		// The picker is built from that intent and a tile is clicked; its result code and intent
		// then go to the sheet through receiveResult, standing in for the system's return.
		InputDialogActivity picker = Robolectric.buildActivity(InputDialogActivity.class, pick).setup().get();
		TextView t = (TextView) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.LinearLayout0)).getChildAt(0)).getChildAt(tile);
		t.performClick();
		shadowOf(sheet).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return t.getText().toString();
	}

	private static String marks(Database db) {
		// group_concat over names ordered by _id gives a comma-joined string in insert order, or
		// null when there are no marks.
		Cursor c = db.database.rawQuery("SELECT group_concat(name) FROM (SELECT name FROM marks ORDER BY _id)", null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/** A child of fixed size, as the rows the flow layout holds. */
	private static View box(int width, int height) {
		return new View(RuntimeEnvironment.getApplication()) {
			@Override
			protected void onMeasure(int widthSpec, int heightSpec) {
				// The fixed size is reported whatever specs the layout passes, so line breaks
				// depend only on the chosen widths.
				setMeasuredDimension(width, height);
			}
		};
	}

	// Straight on the layout: no screen fills it with children of chosen sizes.
	@Test
	public void flowLayoutsSecondLineStartsBelowTheFirstLinesOwnHeight() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
		flow.addView(box(60, 20));
		View tall = box(60, 50);
		flow.addView(tall);
		// 100 wide: the taller box does not fit beside the first and starts a second line
		flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
		// layout() has to follow measure() before the children's top positions are set.
		flow.layout(0, 0, 100, flow.getMeasuredHeight());
		// Since 60 + 60 is more than 100, the tall box wraps: the height is the first line's 20
		// plus the second line's 50, and the tall box's top is 20.
		assertEquals(20 + 50, flow.getMeasuredHeight());
		assertEquals(20, tall.getTop());
	}

	@Test
	public void subjectRenamedOrUntickedInTheClassEditorShowsSoInTheCategoryEditor() {
		UserPath.addLesson(ClassesFixture.seed(), ClassesFixture.CLASS_A, ClassesFixture.SUBJECT_A, "Probe");
		// Panel 1 is the lessons panel, which holds the lesson added above.
		Main main = UserPath.panel(ClassesFixture.main(), 1);
		shadowOf(main).clickMenuItem(Main_Base.MENU_EDIT_CLASS);
		SubjectEditActivity editor = ClassesFixture.started(main, SubjectEditActivity.class);
		// Menu.FIRST + 3 on the class editor lists class/subject pairs; picking 7a/Mathe opens a
		// two-line dialog whose top field takes the new name.
		shadowOf(editor).clickMenuItem(Menu.FIRST + 3);
		pick("7a/Mathe");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.twolinesTopEdit)).setText("Algebra");
		ok();
		// the open lessons panel shows the new name on return
		UserPath.returnTo(main, editor);
		assertEquals("Algebra", ((TextView) UserPath.shown(main).getChildAt(0).findViewById(2131559119)).getText().toString());
		// The category editor must list the new name as well, so the rename reaches beyond the
		// lessons panel.
		assertEquals("[Algebra, Deutsch]", subjectsInCategoryEditor(main));

		// unticked; the subject holds marks, so two confirmations follow
		editor.findViewById(R.id.button_addmark).performClick();
		pick("Algebra");
		// The first OK answers the pick, and the next two are the confirmations that the comment
		// above names.
		ok();
		ok();
		ok();
		assertEquals("[Deutsch]", subjectsInCategoryEditor(main));
	}

	private static void pick(String name) {
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// populateItems fills the shadow list so its items can be read by position.
		shadowOf(list.getListView()).populateItems();
		for (int i = 0; i < list.getListView().getCount(); i++)
			if (name.equals(String.valueOf(list.getListView().getItemAtPosition(i))))
				shadowOf(list).clickOnItem(i);
	}

	private static void ok() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UserPath.idle(100);
	}

	/** The subjects Main's "New category" offers. */
	private static String subjectsInCategoryEditor(Main main) {
		// MENU_CATEGORY_NEW opens CYE; the subject name in each row's TextView01 is collected in
		// order and returned in List.toString form, such as [Algebra, Deutsch].
		shadowOf(main).clickMenuItem(Main_Base.MENU_CATEGORY_NEW);
		ViewGroup list = ClassesFixture.started(main, CYE.class).findViewById(R.id.scrollerContainer);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.TextView01)).getText().toString());
		return names.toString();
	}
}
