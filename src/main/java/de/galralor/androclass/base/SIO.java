package de.galralor.androclass.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import unnamed.Database;

/**
 * Base of the full-screen planners (seating plan, calendar): a lockable screen with a database
 * opened for its lifetime, the launching extras, the request code of the screen it started last
 * and the intent it hands back to its caller.
 */
public class SIO extends PasswordLockActivity {

	public Database db;
	public Bundle extras;
	/** The request code of the last screen started for a result; -1 when none is pending. */
	public int requestCode = -1;
	/** Handed back to the caller; subclasses add their extras to it. */
	public Intent resultIntent = new Intent();
	/** Set while the code changes selections itself, so the selection listeners skip them. */
	public boolean ignoreSelection = false;
	/** Set when an input screen has been started and its result is awaited. */
	public boolean inputPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new Database(this);
		db.open();
		extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		inputPending = false;
	}

	/** Makes resultIntent the result this screen returns before an input screen is opened. */
	protected void prepareInput() {
		setResult(RESULT_OK, resultIntent);
	}

	/** Clears ignoreSelection after the given delay and then reports the refresh. */
	public void notifyEntryChangedDelayed(int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ignoreSelection = false;
				onDataRefreshed();
			}
		}, delay);
	}

	/** Tells the user that the input was not accepted. */
	protected void showInputError() {
		Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
	}

	/** Called when the shown data should be loaded again. */
	public void onRefresh() {
	}

	/** Called once the delayed refresh has run. */
	public void onDataRefreshed() {
	}
}
