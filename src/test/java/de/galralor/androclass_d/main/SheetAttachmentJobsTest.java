package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass_d.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.Database;
import unnamed.PreferenceSettings;
import unnamed.Registry;

/**
 * J24 attachments and J25 dated notes on the attachment page of the class editor that Main opens,
 * for a class not saved yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetAttachmentJobsTest {

	@Before
	public void freshState() {
		Database.DatabaseHelper.instance = null;
		PasswordLockActivity.prefs = null;
		PasswordLockActivity.passwordState = 0;
		PreferenceSettings.Loaded = false;
		Registry.sources.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void attachingBeforeTheClassIsSavedAsksToSaveFirst() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_NEW_CLASS);
		SubjectEditActivity editor = SheetJobsTest.open(main, SubjectEditActivity.class);

		editor.findViewById(R.id.addClassButton).performClick();
		// showMessage's callers pass the message first: s_603 is the message
		assertEquals(editor.getString(R.string.s_603),
				String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void datedNoteWithoutClassIsRefused() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(Main_Base.MENU_NEW_CLASS);
		SubjectEditActivity editor = SheetJobsTest.open(main, SubjectEditActivity.class);

		// the second panel of the attachment page holds the dated notes
		editor.findViewById(R.id.layout_group_panel_closed).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		((Spinner) editor.findViewById(R.id.main_form_selection)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		editor.findViewById(R.id.addClassButton).performClick();
		assertEquals(editor.getString(R.string.alert_no_class), SheetJobsTest.shadowTitle());
	}

}
