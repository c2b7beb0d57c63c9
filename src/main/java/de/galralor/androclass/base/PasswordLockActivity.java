/*
 * Base activity that can hide its content behind a password panel, with lock state shared across
 * all instances through static fields. showPasswordPrompt uses "USEPASSWORD", the stored exit time
 * and status, and passwordState to decide whether to lock. When it locks, it hides the given views
 * and shows a password layout. The views return once the input matches "PASSWORD" or a number
 * derived from Main.emergencyCode. onPause records the exit time and state, so a prompt within
 * lockTimeoutSeconds can skip locking, and isAccessAllowed gates the options menu, back navigation
 * and the F5/F10 keys.
 */
package de.galralor.androclass.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galralor.androclass_d.main.LockableActivity;
import de.galralor.androclass_d.main.Main;

import java.util.List;
import java.util.Random;

import unnamed.ActivityLayoutHelper;
import unnamed.Database;
import unnamed.PreferenceSettings;
import unnamed.ResourceKeys;
import unnamed.UiUtils;

public class PasswordLockActivity extends Activity {

	/**
	 * When false, both focus helpers and hideSoftInput do nothing.
	 */
	public static boolean softInputOnFocus = true;

	/**
	 * Shared lock state: 2 while the lock panel is shown, 1 after a correct entry, 0 initially and
	 * after a wrong entry; with a password in use, only values other than 0 and 2 let
	 * isAccessAllowed pass.
	 */
	public static int passwordState = 0;
	/**
	 * Reset to 0 in onCreate; when 1, back works even while locked.
	 */
	public static int backState= 0;
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate and
	 * onRestoreInstanceState.
	 */
	protected final String sessionKey = "CC";
	protected final String passwordKey = "PA";
	protected final String insertRequestKey = "ins_cra";
	
	protected static Context appContext;
	protected static long passwordSeed = 0l;
	/**
	 * Loaded from saved state in onCreate and cleared in onPause; while true, showPasswordPrompt
	 * checks the lock even for a reopened prompt.
	 */
	protected static boolean passwordAccepted = false;
	
	/**
	 * Static, so the flag set by the close button makes each waiting parent finish as its result
	 * arrives; onCreate clears it.
	 */
	protected static boolean finishOnResult = false;
	
	/**
	 * Shared by every instance and created lazily by getSharedPrefs.
	 */
	public static SharedPreferences prefs;

	/**
	 * Replaced by the real screen width in onCreate.
	 */
	protected int windowWidth = 300;

	/**
	 * Never reset, so while the class stays loaded, only the first missing password area triggers
	 * a restart.
	 */
	private static int lockRetryCount = 0;
	
	/**
	 * Request code of the last started child, kept across recreation.
	 */
	public int insertRequest = -1;
	public int pendingRequest = -1;
	/**
	 * Makes showPasswordPrompt lock regardless of preferences and timeout; cleared once the lock
	 * engages.
	 */
	public static boolean forceLock = false;
	public static boolean pendingUnlock = false;
	public static String extraText = "";
	
	public int layoutId;
	public View titleBar;
	public View secondaryView;

	/**
	 * Compared in seconds against the exit time saved in onPause.
	 */
	public static int lockTimeoutSeconds = 5;
	
	public boolean sessionRestored = false;
	public String callerName = "";
	public boolean active = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PasswordLockActivity.backState =0;
        PasswordLockActivity.finishOnResult = false;

		// sessionKey is written on every save, so this is true only when recreated from saved
		// state.
		sessionRestored =  savedInstanceState != null ? savedInstanceState.getBoolean(sessionKey) : false;

		// passwordKey is written only while access is denied, so recreating a locked screen makes
		// the next prompt check again.
		passwordAccepted = savedInstanceState != null ? savedInstanceState.getBoolean(passwordKey) : false;
		
		Bundle extras = getIntent().getExtras();
		// "CF" names the caller; startLayoutActivity tags its launches with "AA".
		if (extras != null && extras.containsKey("CF")) {
			callerName = extras.getString("CF");
		} else {
			callerName = "";
		}
		
		windowWidth = UiUtils.getScreenWidth(this);


		getSharedPrefs();
		// Both "-1" and an empty code keep the current locale.
		String langcode = PreferenceSettings.getStringPref("b.d.c", "", prefs);
		if (!langcode.equals("-1") && langcode.length() > 0) {
			ActivityLayoutHelper.setLocale(this, langcode, getResources(), false);
		}		

		// requestWindowFeature must run before content is set, so on API levels below 13 the title
		// is removed here in onCreate.
		if (Build.VERSION.SDK_INT < 13) {
			if (getBooleanPref("HIDETITLEBAR", false)) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
	}

	public void setTitleResource(int r) {
		
		getActionBar().setTitle(r);
		updateTitleBarVisibility();
	}

	public void setTitleText(String s) {
		getActionBar().setTitle(s);
		updateTitleBarVisibility();
	}

	/**
	 * Hides the custom title bar for the variant matching ResourceKeys.getString(13) and shows it
	 * otherwise; layouts without the bar are left alone.
	 */
	private void updateTitleBarVisibility() {
		titleBar = findViewById(R.id.title_bar_root);
		if (titleBar != null && Database.variant.equals(ResourceKeys.getString(13))) {
			titleBar.setVisibility(View.GONE);
		} else if (titleBar != null) {
			titleBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dialog form of showKeyboardOnFocus; only gaining focus changes the mode.
	 */
	public static void showKeyboardOnFocusDialog(EditText text, final AlertDialog dialog) {
		if (PasswordLockActivity.softInputOnFocus) {
			text.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(
								LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}

				}
			});
		}		
	}

	protected void showKeyboardOnFocus(EditText text, final Activity activity) {
		
		if (PasswordLockActivity.softInputOnFocus) {
			text.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						activity.getWindow().setSoftInputMode(
								LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}

				}
			});
		}
	}

	/**
	 * Forces the whole activity window's keyboard hidden, not just the field's.
	 */
	protected void hideSoftInput(EditText text, final Activity activity) {
		if (PasswordLockActivity.softInputOnFocus) {
			activity.getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * Because prefs is static, the first call from any instance sets it, and appContext, for all.
	 */
	public SharedPreferences getSharedPrefs() {
		if (prefs == null) {
			appContext = getApplicationContext();
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		}
		return prefs;
	}

	public long getLongPref(String preferenceKey, Long defaultValue) {
		SharedPreferences prefs = getSharedPrefs();
		return prefs.getLong(preferenceKey, defaultValue);
	}
	
	public boolean getBooleanPref(String preferenceKey, boolean defaultValue) {
		SharedPreferences prefs = getSharedPrefs();
		return prefs.getBoolean(preferenceKey, defaultValue);
	}

	/**
	 * Example: USEPASSWORD false gives true in any state; USEPASSWORD true with passwordState 1
	 * gives true, with 0 or 2 false.
	 */
	public boolean isAccessAllowed() {
		boolean prefUsePassword = getSharedPrefs().getBoolean("USEPASSWORD", false);
		
		return (!prefUsePassword || !(passwordState == 2 || passwordState == 0));
		
	}
	
	protected void launchLayoutActivity() {
		startLayoutActivity(layoutId);
	}
	
	protected void startLayoutActivity(int layout) {
		// Request code 99 is recorded so onSaveInstanceState can keep it.
		insertRequest = 99;
		Intent intent = new Intent(this,
				LockableActivity.class);
		intent.putExtra("CF", "AA");
		intent.putExtra("LAYOUT_ID", layout);
		startActivityForResult(intent, 99);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item id 3 is matched in onMenuItemSelected; the title is passed as a literal resource
		// id.
		MenuItem mi = menu.add(Menu.NONE, 3, Menu.NONE,
				2131165868);
		mi.setIcon(R.drawable.ic_menu_add);

		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// While locked, the add item falls through to default handling, so no layout activity
		// starts.
		boolean open = isAccessAllowed();

		if (open) {
			switch (item.getItemId()) {
			case 3:

				launchLayoutActivity();

				return true;

			}
		}

		return super.onMenuItemSelected(featureId, item);	
		}


	
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt(insertRequestKey, insertRequest);
		savedInstanceState.putBoolean(sessionKey, true);
		// Only a locked screen writes passwordKey, which onCreate turns into passwordAccepted.
		if (!isAccessAllowed()) {
			savedInstanceState.putBoolean(passwordKey, true);
		}
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt gives 0 when the key is absent; -1 only for a null bundle.
		insertRequest = savedInstanceState != null ? savedInstanceState
				.getInt(insertRequestKey) : -1;
	}

	public void onBackPressed() {
		// While locked, back presses are dropped unless backState is 1; onBeforeBack runs before
		// the default back handling.
		if (isAccessAllowed() || PasswordLockActivity.backState == 1) {
			onBeforeBack();

			super.onBackPressed();			
			exitedByBack = true;
		}
	}

	protected void onPause() {
		// Clears per-visit flags, then stores the exit time and state that the timeout check in
		// showPasswordPrompt reads.
		super.onPause();
		returnedFromActivity = false;
		callerName = "";
		sessionRestored = false;
		passwordAccepted = false;

		saveExitState();
	}

	protected void onResume() {
		super.onResume();

	}

	public boolean returnedFromActivity = false;
	public boolean exitedByBack = false;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set on every child result; onPause clears it again.
		returnedFromActivity = true;
		if (finishOnResult) {
			finish();
		}
	}

    public void showPasswordPrompt(boolean isReopenedDialog, final List<View> contentViews) {

		// Runs when password use is on and this is not a reopened prompt, after a locked
		// recreation, or when forced; it reads the static prefs, so getSharedPrefs must already
		// have run, as onCreate does.
		if ((prefs.getBoolean("USEPASSWORD", false) && !isReopenedDialog)
                || passwordAccepted || forceLock) {

			// Seconds, matching saveExitState.
			long now = System.currentTimeMillis() / 1000;

			getSharedPrefs();
            long exitTime = prefs.getLong("exittime", 0);
			long pwStatus = prefs.getLong("pwstatus", 0);
			// Locks if the timeout has passed, or either the in-memory or stored state is 0 or 2,
			// or the lock is forced. Example: paused at 1000 with state 1, prompted at 1003 with
			// timeout 5 stays open; at 1006 it locks.
			if (now > (exitTime + lockTimeoutSeconds) || passwordState == 0
					|| passwordState == 2 || pwStatus == 0 || pwStatus == 2 || this.forceLock) {
				this.forceLock = false;

				// Set before hiding views so menu, back and keys are denied at once.
				passwordState = 2;

				onLockEngaged();

		
				for (View view : contentViews) {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
	
				LinearLayout ll = UiUtils.inflateLayout(this, R.layout.password_layout_dfg);
				final LinearLayout showarea = (LinearLayout) findViewById(R.id.password_show_area);
                // On the first miss the activity restarts with the same intent; later misses
                // return without showing a panel.
                if (showarea == null) {
                    lockRetryCount++;
                    if (lockRetryCount < 2) {
                        // The password area is missing; restart the activity once
                        Intent intent = PasswordLockActivity.this.getIntent();
                        PasswordLockActivity.this.finish();
                        startActivity(intent);
                    }
                    return;
                }
				showarea.setVisibility(View.VISIBLE);
				// Drops any panel from an earlier prompt so only one is shown.
				showarea.removeAllViews();
			
				final EditText et = (EditText) ll.findViewById(R.id.editTextPassword);
				showKeyboardOnFocus(et, this);

				showarea.addView(ll);
	
				final TextView tv = (TextView) ll.findViewById(R.id.textViewStatus);
                Button button = (Button) ll.findViewById(R.id.buttonOK);
                Button closeBtn = (Button)  ll.findViewById(R.id.buttonClose);

				// Unlocks as soon as the typed text equals the stored password, without OK; with
				// password use off or no password stored, the first keystroke unlocks.
				et.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						String inputText = et.getText().toString();
						String pref = prefs.getString("PASSWORD", "");
						if (!prefs.getBoolean("USEPASSWORD", false) || pref.equals("") || inputText.equals(pref)) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									et.getApplicationWindowToken(), 0);
							hideSoftInput(et, PasswordLockActivity.this);
							passwordState = 1;
							for (View view : contentViews) {
								if (view != null) {
									view.setVisibility(View.VISIBLE);
								}
							}
	
							showarea.setVisibility(View.GONE);
								refreshTitleBar();
							
							
						}
					}
				});
				button.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
						hideSoftInput(et, PasswordLockActivity.this);

						// If parsing fails, tokenSeed stays -1 and the input number stays 0, so
						// the numeric branch cannot match. If Main.emergencyCode were 2, the
						// accepted number would be 7187*2 % 84431 = 14374.
						String inputText = et.getText().toString();
						long iinputText = 0l;
						long tokenSeed = -1;

						try {
							iinputText = Long.parseLong(inputText);
							tokenSeed = (7187 * Main.emergencyCode) % 84431;
						} catch (Exception e) {

						}
						String pref = prefs.getString("PASSWORD", "");
						if (!prefs.getBoolean("USEPASSWORD", false) || pref.equals("") || inputText.equals(pref) || iinputText == tokenSeed) {
							passwordState = 1;
							for (View view : contentViews) {
								view.setVisibility(View.VISIBLE);
							}
	
							showarea.setVisibility(View.GONE);
								refreshTitleBar();
	
						} else {
							// A wrong entry draws a new code: q1 in 100000..199999 times q2 in
							// 1000..1999 gives 100000000 to 399798001. It is shown after "EUC:",
							// and the next numeric check uses it.
							Random r = new Random();
							long q1 = r.nextInt(100000)+100000;
							long q2 = r.nextInt(1000)+1000;
							Main.emergencyCode = q1 * q2;
							tv.setText("EUC:" + Main.emergencyCode);
							passwordState = 0;
							et.setText("");
						}
	
					}
				});
	
				closeBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Static, so the activity that started this one also finishes when it
                        // receives the result.
                        PasswordLockActivity.finishOnResult = true;
                        finish();

                    }
                });
			}
		}
	}
	
	/**
	 * Called right after passwordState becomes 2 and before the content views are hidden.
	 */
	public void onLockEngaged() { 
		//For deriving classes
	}
	
	public void savePref(String keyName, String newValue) {
		getSharedPrefs();
		PreferenceSettings.putStringPref(keyName, newValue, prefs);		
	}


	protected void saveExitState() {
		long now = System.currentTimeMillis() / 1000;
		// Both values go through one editor, committed after each put.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("exittime", now);
		editor.commit();
		editor.putLong("pwstatus", passwordState);
		editor.commit();
	}

	protected void onBeforeBack() {
        //for derived activities

	}
	
	public void refreshTitleBar() {
		updateTitleBarVisibility();
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Acts only while unlocked and on key down: F5 and F10 both act as back, and the event
        // still reaches super afterwards.
        if (this.isAccessAllowed() && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keycode = event.getKeyCode();
            switch (keycode) {
                case KeyEvent.KEYCODE_F5:
                    this.onBackPressed();
                    break;
                case KeyEvent.KEYCODE_F10:
                    this.onBackPressed();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
