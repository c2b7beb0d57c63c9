package de.galralor.androclass_d.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import de.galralor.androclass_d.R;

import java.time.Duration;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Database;

/**
 * The user's taps from the launcher: the class panels of Main, their "+" and the context menu of a
 * panel row.
 */
final class UserPath {

	private UserPath() {
	}

	/**
	 * Clears the static state that outlives an activity, as a new process starts with; background
	 * tasks run at once.
	 */
	static void freshState() {
		Database.DatabaseHelper.instance = null;
		de.galralor.androclass.base.PasswordLockActivity.prefs = null;
		de.galralor.androclass.base.PasswordLockActivity.passwordState = 0;
		de.galralor.androclass.base.PasswordLockActivity.forceLock = false;
		unnamed.PreferenceSettings.Loaded = false;
		Main.selectedTerm = null;
		Main.selectedSubject = null;
		Main.overviewDirty = false;
		unnamed.Registry.sources.clear();
		unnamed.Registry.getLinesById().clear();
		unnamed.Registry.valuesById.clear();
		unnamed.Registry.tags.clear();
		unnamed.Registry.categories.clear();
		unnamed.Registry.offers.clear();
		unnamed.Registry.itemsById.clear();
		unnamed.Registry.settingsById.clear();
		unnamed.MarkSchemes.clearCaches();
		unnamed.MarkSchemes.currentMarks = null;
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Shows Main's class panels (menu "panels") and picks the one at this spinner position. */
	static Main panel(Main main, int position) {
		if (main.findViewById(R.id.main_list_container).getVisibility() != View.VISIBLE) {
			shadowOf(main).clickMenuItem(Main_Base.MENU_PANELS);
		}
		((Spinner) main.findViewById(R.id.spinnerPanel)).setSelection(position);
		idle(1000);
		return main;
	}

	/** The list of the shown panel. */
	static ListView shown(Main main) {
		ViewGroup container = main.findViewById(R.id.main_panel_container);
		return (ListView) container.getChildAt(container.getChildCount() - 1);
	}

	/** The list of the shown panel, laid out so that its rows exist. */
	static ListView rows(Main main) {
		ListView list = shown(main);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1600);
		return list;
	}

	/**
	 * A long press on the view; returns the context menu it shows: a popup where the view's own long
	 * click opens it, a dialog where the panel's gesture detector does (Activity.openContextMenu).
	 */
	static ListView longPress(View row) {
		int before = ShadowDialog.getShownDialogs().size();
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = before; i < shown.size(); i++) {
			if (shown.get(i) instanceof AlertDialog && ((AlertDialog) shown.get(i)).getListView() != null
					&& ((AlertDialog) shown.get(i)).getListView().getItemAtPosition(0) instanceof MenuItem) {
				return ((AlertDialog) shown.get(i)).getListView();
			}
		}
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Whether the context menu offers the item with this id. */
	static boolean offers(ListView menu, int itemId) {
		return position(menu, itemId) >= 0;
	}

	private static int position(ListView menu, int itemId) {
		for (int i = 0; i < menu.getCount(); i++) {
			Object item = menu.getItemAtPosition(i);
			if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
				return i;
			}
		}
		return -1;
	}

	/** A long press on the row, then a tap on the context menu item with this id. */
	static void contextItem(View row, int itemId) {
		ListView menu = longPress(row);
		int i = position(menu, itemId);
		assertTrue("context item " + itemId, i >= 0);
		menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
		idle(100);
	}

	/** The screen the activity has just started, built from the intent it sent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
		idle(100);
		return started;
	}

	/** Hands the result the screen set back to the activity that started it for one. */
	static void returnTo(Activity from, Activity screen) {
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle(500);
	}

	/** A lesson (mark sheet) of the class, as the mark sheet stores one. */
	static long addLesson(Database db, long classId, long subjectId, String name) {
		Date now = new Date();
		return db.saveSerialInput(-1, name, 1, -1, 0, "", "", now, now, 1f, subjectId, classId, 0, 0, 0, false, -1, now, -1, 0, 0,
				false, "");
	}
}
