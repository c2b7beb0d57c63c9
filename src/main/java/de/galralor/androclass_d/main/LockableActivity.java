/*
 * Shows a content layout chosen at launch and asks for the password again when the app comes back
 * after a long absence. The layout id is read from saved state first, then from the launch extras,
 * and is saved again for recreation. onPause empties callerName, and onResume runs the timeout
 * check only while callerName is empty.
 */
package de.galralor.androclass_d.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass.base.OptionsActivity;

import java.util.Date;

import unnamed.StorageUtil;

public class LockableActivity extends OptionsActivity {
	private Intent launchIntent;
	private Bundle launchExtras;
	private int contentLayoutId;
	private boolean unlocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			launchIntent = getIntent();
			launchExtras = launchIntent.getExtras();
			// The saved state takes priority over the launch extras, and -1 stands for no id found
			// in either.
			contentLayoutId = savedInstanceState != null ? savedInstanceState
					.getInt("LAYOUT_ID") : -1;
			if (contentLayoutId == -1 && launchExtras != null
					&& launchExtras.containsKey("LAYOUT_ID"))
				contentLayoutId = launchExtras != null ? launchExtras
						.getInt("LAYOUT_ID") : -1;
			setContentView(contentLayoutId);

			secondaryView = findViewById(R.id.pupilDetails);
		} catch (NullPointerException e) {
			// A NullPointerException during setup is logged through StorageUtil as a GMT timestamp
			// line and a stack-trace line, and then the activity goes back.
			String stackTrace = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString() + ", HV");
			StorageUtil.logPlain("HV, " + stackTrace);
			onBeforeBack();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Menu.removeItem does nothing for an id that is not in the menu.
		menu.removeItem(4);
		menu.removeItem(5);
		menu.removeItem(3);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("LAYOUT_ID", contentLayoutId);

	}

	@Override
	protected void onPause() {
		super.onPause();
		callerName = "";
	}

	@Override
	protected void onResume() {
		// Both times are in seconds. With exittime 1000 and a timeout of 300, a current time of
		// 1301 forces the lock, and a missing exittime reads as 0.
		long currentTime = System.currentTimeMillis() / 1000;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		long lastTime = prefs.getLong("exittime", 0);
		super.onResume();
		// When USEPASSWORD is off the empty branch does nothing, so only password users can be
		// locked.
		if (callerName.equals(""))
			if (!PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("USEPASSWORD", false)) {
			} else if (currentTime > lastTime
					+ PasswordLockActivity.lockTimeoutSeconds) {
				PasswordLockActivity.forceLock = true;
				onBackPressed();
			}

	}

}
