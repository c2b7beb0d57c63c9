package de.galralor.androclass_d.main;

import static de.galralor.androclass_d.main.ClassesFixture.*;
import static de.galralor.androclass_d.main.UserPath.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.galralor.androclass_d.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CellFactory;
import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.MarkSchemes;
import unnamed.Row;
import unnamed.Transaction;

/**
 * Classes, pupils, marks, final marks, contacts, mark schemes, categories, terms,
 * checklists and the random pupil, each opened the way Main (or the screen it opens) opens it.
 * Data: two classes (one with id 12), three pupils (one with id 51) and two marks.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassesJobsTest {

	private Database db;

	@Before
	public void data() {
		db = seed();
	}

	private static void ok(Activity screen) {
		screen.onMenuItemSelected(0, new RoboMenuItem(2));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void classEditorStoresNewClassAndRefusesSubjectBeforeSave() {
		Main main = main();
		shadowOf(main).clickMenuItem(Main_Base.MENU_NEW_CLASS);
		SubjectEditActivity editor = started(main, SubjectEditActivity.class);

		editor.findViewById(R.id.button_editmark).performClick();
		assertNotNull(latest());

		((TextView) editor.findViewById(R.id.subject_groupname)).setText("9c");
		ok(editor);
		// fields left untouched store nothing
		assertEquals(1, count("SELECT count(*) FROM classes WHERE name = '9c' AND room = '' AND cl_gn = ''"));
	}

	/** "New subject" on a saved class stores it beside the others; the category editor offers it at once. */
	@Test
	public void newSubjectOnSavedClassIsStoredAndKnownAtOnce() {
		Main main = main();
		shadowOf(main).clickMenuItem(Main_Base.MENU_EDIT_CLASS);
		SubjectEditActivity editor = started(main, SubjectEditActivity.class);
		editor.findViewById(R.id.button_editmark).performClick();
		AlertDialog input = latest();
		((EditText) input.findViewById(R.id.text_changeable)).setText("Physik");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(2, ((ViewGroup) editor.findViewById(R.id.subject_names)).getChildCount());
		assertEquals(1, count("SELECT count(*) FROM subjects WHERE subject = 'Physik' AND class = " + CLASS_A));

		shadowOf(main).clickMenuItem(Main_Base.MENU_CATEGORY_NEW);
		assertEquals(3, ((ViewGroup) started(main, CYE.class).findViewById(R.id.scrollerContainer)).getChildCount());
	}

	/**
	 * ActivityLauncher.startPupilPerformance opens PE only behind the licence gate, which stays
	 * closed here, so the editor is built from the intent that method sends.
	 */
	private static PE pupilEditor(Main main, long pupilId) {
		Intent intent = new Intent(main, PE.class).putExtra("CF", "M").putExtra("_id", pupilId).putExtra("class", CLASS_A);
		return org.robolectric.Robolectric.buildActivity(PE.class, intent).setup().get();
	}

	@Test
	public void pupilEditorStoresNameAndSkipsEmptySurname() throws Exception {
		Main main = main();
		PE editor = pupilEditor(main, PUPIL_A);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		EditText last = (EditText) editor.findViewById(R.id.txt_pupil_surname);
		assertEquals("Abel", last.getText().toString());

		// class membership and colours are picked by a tap; menu 9 writes the pupil PDF
		editor.findViewById(R.id.v_0329).performClick();
		assertEquals(editor.getString(R.string.class_name), shadowOf(latest()).getTitle().toString());
		editor.findViewById(R.id.tb_pb_bco).performClick();
		assertEquals(editor.getString(R.string.change_color), shadowOf(latest()).getTitle().toString());
		CellFactory.lastPdfFile = null;
		shadowOf(editor).clickMenuItem(9);
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(SheetJobsTest.pdfWithImage(CellFactory.lastPdfFile));

		last.setText("Adler");
		ok(editor);
		assertEquals("Adler", DbRecordLoader.findTaskById(db, PUPIL_A).getPayee());

		PE second = pupilEditor(main, PUPIL_B);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) second.findViewById(R.id.txt_pupil_surname)).setText("");
		ok(second);
		assertEquals("Berg", DbRecordLoader.findTaskById(db, PUPIL_B).getPayee());
	}

	@Test
	public void finalMarkDetailsPickColours() {
		db.saveFinalMark(-1L, "Endnote", 3L, 2.0, 2.0, null, null, SUBJECT_A, PUPIL_A, 0f, -1, -1, -1L, "", "", null);
		// the final mark's box in the overview, long press, "details"
		PO overview = overview(db);
		contextItem(((ViewGroup) overview.findViewById(2131559336)).getChildAt(0), 15);
		PupilDetailActivity details = started(overview, PupilDetailActivity.class);
		details.findViewById(R.id.pd_text_color_btn).performClick();
		assertEquals(details.getString(R.string.change_color), shadowOf(latest()).getTitle().toString());
		details.findViewById(R.id.pd_back_color_btn).performClick();
		assertEquals(details.getString(R.string.change_color), shadowOf(latest()).getTitle().toString());
	}

	/** Answers the mark picker (InputDialogActivity) that the mark editor opens on start. */
	private static void pickMark(ME editor, String mark) {
		ShadowActivity.IntentForResult started = nextPicker(editor);
		if (started == null) {
			editor.findViewById(2131559253).performClick();
			started = nextPicker(editor);
		}
		Intent picker = started.intent;
		assertEquals(InputDialogActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("resultText", mark)
				.putExtra("resultIndex", 0L).putExtra("uif", false).putExtra("kif2", mark));
	}

	/** The next screen started for a result that is not the mark editor itself (Main started that one). */
	private static ShadowActivity.IntentForResult nextPicker(ME editor) {
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		while (started != null && ME.class.getName().equals(started.intent.getComponent().getClassName())) {
			started = shadowOf(editor).getNextStartedActivityForResult();
		}
		return started;
	}

	@Test
	public void markEditorStoresMarkAndAsksForKindFirst() {
		// the second mark has no kind, so the overview shows it in a row of its own ("no category")
		relateMarkKind(db);
		int markId = count("SELECT min(_id) FROM marks");
		db.execSql("update marks set kind = -1 where _id > " + markId);
		db.execSql("update marks set weight = 2 where _id = " + markId);
		int before = count("SELECT count(*) FROM marks WHERE pupil_id = 51");
		PO overview = overview(db);
		ViewGroup kinds = (ViewGroup) overview.findViewById(2131559328);
		// "+" on the row of the marks' kind
		kinds.getChildAt(0).findViewById(2131558888).performClick();
		ME editor = started(overview, ME.class);
		pickMark(editor, "2");
		ok(editor);
		assertEquals(before + 1, count("SELECT count(*) FROM marks WHERE pupil_id = 51"));
		// The fields left untouched store no text of their own.
		assertEquals(0, count("SELECT count(*) FROM marks WHERE pupil_id = 51 AND (description || note || m_mr) LIKE '%Item%'"));
		// an untouched weight field stores -1, "no weight given" (counts as 1)
		assertEquals(1, count("SELECT count(*) FROM marks WHERE pupil_id = 51 AND weight = -1"));

		// "+" on the row without a kind
		kinds.getChildAt(kinds.getChildCount() - 1).findViewById(2131558888).performClick();
		ME noKind = started(overview, ME.class);
		pickMark(noKind, "3");
		ok(noKind);
		assertNotNull(latest());
		assertFalse(noKind.isFinishing());
		assertEquals(before + 1, count("SELECT count(*) FROM marks WHERE pupil_id = 51"));

		// the mark's "edit" (context item 4) shows its weight and keeps it on save
		contextItem(((ViewGroup) kinds.getChildAt(0).findViewById(2131559326)).getChildAt(0), 4);
		ME edit = started(overview, ME.class);
		assertEquals("2.0", ((TextView) edit.findViewById(2131559174)).getText().toString());
		ok(edit);
		assertEquals(1, count("SELECT count(*) FROM marks WHERE weight = 2 AND _id = " + markId));
	}

	@Test
	public void contactChooserWithoutPhoneSaysSo() {
		PO overview = overview(db);
		shadowOf(overview).clickMenuItem(37);
		AlertDialog dialog = latest();
		assertTrue((shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage()).contains(overview.getString(R.string.dialog_no_phone_set)));
	}

	@Test
	public void markSchemeStoresEmptyPointsAsZero() {
		org.robolectric.android.controller.ActivityController<MarkSchemeActivity> c = markSchemes();
		ViewGroup rows = (ViewGroup) c.get().findViewById(R.id.markschemecontainer);
		((TextView) rows.getChildAt(0).findViewById(R.id.points)).setText("");
		c.pause();
		MarkSchemes.clearCaches();
		MarkSchemes.currentMarks = null;
		List<Transaction> marks = MarkSchemes.loadMarks(db, 1);
		assertEquals(0d, marks.get(0).getAmount(), 0d);
	}

	@Test
	public void categoryEditorSavesNamedCategoryOnly() {
		Main main = main();
		int before = count("SELECT count(*) FROM categories");
		shadowOf(main).clickMenuItem(Main_Base.MENU_CATEGORY_NEW);
		CYE empty = started(main, CYE.class);
		ok(empty);
		assertEquals(before, count("SELECT count(*) FROM categories"));

		shadowOf(main).clickMenuItem(Main_Base.MENU_CATEGORY_NEW);
		CYE named = started(main, CYE.class);
		// one row per subject links the category to it
		assertEquals(2, ((ViewGroup) named.findViewById(R.id.scrollerContainer)).getChildCount());
		((TextView) named.findViewById(R.id.editText1)).setText("Referat");
		ok(named);
		assertEquals(1, count("SELECT count(*) FROM categories WHERE name = 'Referat'"));

		shadowOf(main).clickMenuItem(Main_Base.MENU_CATEGORIES);
		CO list = started(main, CO.class);
		assertEquals(main.getString(R.string.h5_menu_categories), ((TextView) list.findViewById(R.id.categoryTitle)).getText().toString());
		((ViewGroup) list.findViewById(R.id.categoryContainer)).getChildAt(0).performClick();
		CYC editor = started(list, CYC.class);
		assertEquals(2, ((ViewGroup) editor.findViewById(R.id.ist_category_flow_layout)).getChildCount());
		((TextView) editor.findViewById(R.id.ist_category_name_view)).setText("Klausur");
		ok(editor);
		assertEquals(1, count("SELECT count(*) FROM categories WHERE name = 'Klausur'"));
		// a subcategory keeps its parent and kind when it is opened from the list and saved
		int parent = count("SELECT min(_id) FROM categories WHERE type = 1 AND categoryParent <= 0");
		int kind = count("SELECT categoryId FROM categories WHERE _id = " + parent);
		db.execSql("INSERT INTO categories (name, type, categoryParent, categoryId, categoryColor, cat_sht, cat_xt1, cat_xt2)"
				+ " VALUES ('Teil', 1, " + parent + ", " + kind + ", 0, '', 'Betreff', 'Text')");
		int sub = count("SELECT _id FROM categories WHERE name = 'Teil'");
		shadowOf(main).clickMenuItem(Main_Base.MENU_CATEGORIES);
		list = started(main, CO.class);
		ViewGroup rows = list.findViewById(R.id.categoryContainer);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((unnamed.Cell) rows.getChildAt(i).getTag()).getId() == sub) {
				rows.getChildAt(i).performClick();
			}
		}
		editor = started(list, CYC.class);
		((TextView) editor.findViewById(R.id.ist_category_name_view)).setText("Teilnote");
		ok(editor);
		assertEquals(1, count("SELECT count(*) FROM categories WHERE _id = " + sub + " AND name = 'Teilnote' AND categoryParent = " + parent
				+ " AND categoryId = " + kind));
	}

	@Test
	public void termsScreenAddsPeriodAndKeepsBuiltInOnesReadOnly() {
		Main main = main();
		shadowOf(main).clickMenuItem(Main_Base.MENU_TERMS);
		COV terms = started(main, COV.class);
		int before = count("SELECT count(*) FROM tp");
		terms.onMenuItemSelected(0, new RoboMenuItem(4));
		assertEquals(before + 1, count("SELECT count(*) FROM tp"));

		// a tap on the built-in period selects it (read-only: toast) and copies nothing
		android.widget.ListView list = (android.widget.ListView) terms.findViewById(R.id.mainListView);
		shadowOf(list).populateItems();
		ShadowToast.reset();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((unnamed.Identified) ((Row) list.getChildAt(i).getTag()).getValue()).getId() == -2L) {
				list.getChildAt(i).performClick();
			}
		}
		assertEquals(terms.getString(R.string.items_no_edit), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, count("SELECT count(*) FROM tp"));

		// the grading scales: their own item of Main's menu
		shadowOf(main).clickMenuItem(Main_Base.MENU_SCALES);
		COV scales = started(main, COV.class);
		int scalesBefore = count("SELECT count(*) FROM psc");
		scales.onMenuItemSelected(0, new RoboMenuItem(4));
		assertEquals(scalesBefore + 1, count("SELECT count(*) FROM psc"));
	}

	@Test
	public void checklistEditorStoresTicksAndCancelledDeleteKeepsChecklist() {
		Main main = main();
		panel(main, 3).findViewById(R.id.addClassButton).performClick();
		CLE editor = started(main, CLE.class);
		LinearLayout form = (LinearLayout) ((ScrollView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("Heft");
		((CheckBox) form.getChildAt(3)).setChecked(true);
		ok(editor);
		assertEquals(1, count("SELECT count(*) FROM chkl WHERE chkl_n = 'Heft' AND chkl_cl = 12 AND chkl_chke = 1 AND chkl_uchke = 1"));
		assertEquals(1, count("SELECT count(*) FROM chkl_pup WHERE chkl_pup_chks = 1"));

		// "select" on the checklist's row opens it; its new name shows on return
		returnTo(main, editor);
		contextItem(rows(main).getChildAt(0), 203);
		CLE opened = started(main, CLE.class);
		((EditText) ((LinearLayout) ((ScrollView) ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0)).setText("Heft 2");
		ok(opened);
		returnTo(main, opened);
		assertEquals("Heft 2", ((unnamed.DateEntry) shown(main).getAdapter().getItem(0)).getText());

		// a long press on the checklist's row in the panel, "delete", then cancel
		contextItem(rows(main).getChildAt(0), 208);
		assertEquals(main.getString(R.string.msg_delete_checklist), shadowOf(latest()).getTitle().toString());
		latest().cancel();
		assertEquals(1, count("SELECT count(*) FROM chkl WHERE chkl_n = 'Heft 2'"));
	}

	@Test
	public void randomPupilsAreDrawnWithoutRepeatAndEachDrawFromTheMenuStartsAgain() {
		Main main = main();
		for (int draw = 0; draw < 2; draw++) {
			shadowOf(main).clickMenuItem(Main_Base.MENU_RANDOM_PUPIL);
			AlertDialog first = latest();
			String firstName = shadowOf(first).getTitle().toString();
			first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AlertDialog second = latest();
			assertNotSame(first, second);
			assertFalse(firstName.equals(shadowOf(second).getTitle().toString()));
			// both pupils of class 12 are drawn, so "next" shows none
			second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertSame(second, latest());
		}
	}

	@Test
	public void markSchemeStoresPointsEditedAfterReturningToIt() {
		org.robolectric.android.controller.ActivityController<MarkSchemeActivity> c = markSchemes();
		typeFirstPoints(c.get(), "7");
		c.pause().resume();
		typeFirstPoints(c.get(), "8");
		c.pause();
		MarkSchemes.clearCaches();
		MarkSchemes.currentMarks = null;
		assertEquals(8d, MarkSchemes.loadMarks(db, 1).get(0).getAmount(), 0d);
	}

	/** The mark schemes screen, from Main's menu. */
	private static org.robolectric.android.controller.ActivityController<MarkSchemeActivity> markSchemes() {
		Main main = main();
		shadowOf(main).clickMenuItem(Main_Base.MENU_MARKSCHEMES);
		return org.robolectric.Robolectric.buildActivity(MarkSchemeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Taps the points of the scheme's first mark and types them into the dialog. */
	private static void typeFirstPoints(MarkSchemeActivity screen, String points) {
		((ViewGroup) screen.findViewById(R.id.markschemecontainer)).getChildAt(0).findViewById(R.id.LinearLayout4).performClick();
		AlertDialog input = latest();
		((EditText) input.findViewById(R.id.alert_dialog_edittext_multi)).setText(points);
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void blankTileOfTheMarkPickerPicksNoMark() {
		relateMarkKind(db);
		// four tiles a row leave blank tiles after the X of the marks' picker
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("MARKCOLUMNCOUNT", "4").commit();
		PO overview = overview(db);
		// "+" on the row of the marks' kind opens the mark editor, which opens the picker
		((ViewGroup) overview.findViewById(2131559328)).getChildAt(0).findViewById(2131558888).performClick();
		ME editor = started(overview, ME.class);
		ShadowActivity.IntentForResult started = nextPicker(editor);
		if (started == null) {
			editor.findViewById(2131559253).performClick();
			started = nextPicker(editor);
		}
		InputDialogActivity picker = org.robolectric.Robolectric.buildActivity(InputDialogActivity.class, started.intent).setup().get();
		ViewGroup tiles = (ViewGroup) picker.findViewById(R.id.LinearLayout0);
		ViewGroup lastRow = (ViewGroup) tiles.getChildAt(tiles.getChildCount() - 1);
		TextView blank = (TextView) lastRow.getChildAt(lastRow.getChildCount() - 1);
		assertEquals(" ", blank.getText().toString());
		blank.performClick();
		assertFalse(picker.isFinishing());
	}

	/** A turn of the device keeps a new class's fields on screen and stores its contact only when the class is saved. */
	@Test
	public void newClassKeepsItsFieldsOverARotationAndStoresItsContactOnce() {
		Main main = main();
		shadowOf(main).clickMenuItem(Main_Base.MENU_NEW_CLASS);
		org.robolectric.android.controller.ActivityController<SubjectEditActivity> editor = org.robolectric.Robolectric
				.buildActivity(SubjectEditActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		((TextView) editor.get().findViewById(R.id.subject_groupname)).setText("9c");
		((TextView) editor.get().findViewById(R.id.subject_factor)).setText("25");
		((TextView) editor.get().findViewById(R.id.subject_general_name)).setText("Zorn");
		int persons = count("SELECT count(*) FROM persons");
		editor.recreate();
		assertFalse(editor.get().isFinishing());
		assertEquals("25", ((TextView) editor.get().findViewById(R.id.subject_factor)).getText().toString());
		ok(editor.get());
		assertEquals(persons + 1, count("SELECT count(*) FROM persons"));
	}

	/** "Move marks" (PE menu 10) moves the pupil's entries of the subject along with the marks. */
	@Test
	public void movingSubjectDataTakesThePupilsEntriesAlong() {
		long physik = db.saveSubject("Physik", 0f, 0, 0, CLASS_A);
		db.execSql("INSERT INTO entries (title, type, value, subject_id, pupil_id, e_c, e_cid) VALUES ('Heft', 1, 0, "
				+ SUBJECT_A + ", " + PUPIL_A + ", '', " + CLASS_A + ")");
		PE editor = pupilEditor(main(), PUPIL_A);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(editor).clickMenuItem(10);
		shadowOf(latest()).clickOnItem(0);
		shadowOf(latest()).clickOnItem(1);
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, count("SELECT count(*) FROM marks WHERE pupil_id = 51 AND subject = " + physik));
		assertEquals(1, count("SELECT count(*) FROM entries WHERE pupil_id = 51 AND subject_id = " + physik));
	}

	/** Saving a pupil in the editor keeps the p_dt value the row already holds. */
	@Test
	public void pupilEditorKeepsStoredValueItDoesNotShow() {
		db.execSql("update pupils set p_dt = 'X1' where _id = " + PUPIL_A);
		PE editor = pupilEditor(main(), PUPIL_A);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) editor.findViewById(R.id.txt_pupil_surname)).setText("Adler");
		ok(editor);
		assertEquals(1, count("SELECT count(*) FROM pupils WHERE p_dt = 'X1' AND _id = " + PUPIL_A));
	}
}
