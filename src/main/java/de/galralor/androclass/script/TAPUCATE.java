/*
 * Connects script code on a worker thread to the app's database and to the UI. Reads go through
 * DbRecordLoader, and each result is wrapped as a Script_ClassData or Script_CategoryData that
 * holds the database and this object. UI work (output text, dialogs, progress) is posted with
 * runOnUiThread after mSemaphore.lock is set to 0; the UI side sets it to 1, and the caller polls
 * until then, so each such call blocks until the UI step or the user's reply is done. CSV export
 * keeps its state in mCSVExporter and mWriter and expects openCSVExport, then writeToCSVExport
 * calls, then closeCSVExport.
 */
package de.galralor.androclass.script;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.galralor.androclass.R;

import unnamed.UiUtils;
import unnamed.AxisConfig;
import unnamed.ItemFilterDialog;
import unnamed.CheckableItem;
import unnamed.Track;
import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.DateUtils2;
import unnamed.ExportTask;
import unnamed.StorageUtil;
import unnamed.PreferenceSettings;
import unnamed.StorageUtil2;

public class TAPUCATE extends Color {

	private Database mDb = null;
    private Activity mActivity = null;
    private ExportTask mCSVExporter = null;
    private SharedPreferences mPreferences = null;
    /**
     * Set by a successful openCSVExport and cleared only by a successful closeCSVExport;
     * writeToCSVExport and closeCSVExport do nothing while it is null.
     */
    private OutputStreamWriter mWriter = null;
    /**
     * Loaded on the first call to either student entry type getter and reused after that, so later
     * database changes to these options are not picked up by this instance.
     */
    private List<AxisConfig> mStudentEntryTypes = null;
    private List<AxisConfig> mClassEntryTypes = null;
    private ProgressDialog mProgressDialog;
    private AlertDialog mCurrentDialog;
    private TextView mScriptText;
    /**
     * Handshake flag shared with the UI-thread runnables and with Script_DateSetListener: 0 while
     * waiting, 1 once the UI side is done. Each blocking method must run off the UI thread,
     * because its polling loop would otherwise keep the UI thread from ever delivering the click
     * that sets it to 1.
     */
    Semaphore mSemaphore = null;
    
    public TAPUCATE(Database db, Activity activity, SharedPreferences preferences, TextView scriptText) {
        mActivity = activity;
        mDb = db;
        mPreferences = preferences;
        mScriptText = scriptText;
        mSemaphore = new Semaphore();
    }

    public Activity getActivity() {
        return mActivity;
    }
    
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setProgressDialog(ProgressDialog dialog) {
        mProgressDialog = dialog;
    }
     
    /**
     * Reads all records from the database again on every call, with nothing cached.
     */
    public List<Script_ClassData> getAllClasses() {
        List<Track> classdata = DbRecordLoader.loadAllWithDefault(mActivity, mDb);
        List<Script_ClassData> retVal = new ArrayList<Script_ClassData>();
        for (Track c: classdata) {
            retVal.add(new Script_ClassData(mDb, c, this));
        }
        
        return retVal;
    }
 
    /**
     * Takes a 1-based month and passes month - 1 on, so getDate(5, 3, y) calls dateOf(y, 2, 5).
     */
    public Date getDate(int day, int month, int year) {
        return DateUtils2.dateOf(year, month - 1, day);
    }
    
    public Date getToday() {
        return DateUtils2.getTodayStart();
    }
    
    public boolean isDateEqual(Date d1, Date d2) {
        return DateUtils2.isSameDay(d1, d2);    
    }
    
    public boolean isDateBefore(Date d1, Date d2) {
        return DateUtils2.isDayBefore(d1, d2);
    }
    
    /**
     * Linear search on exact name equality in which the first match wins; on a miss the notice
     * goes to both the log and the script output, and null is returned, which callers must handle.
     */
    public Script_ClassData getClass(String className) {
        List<Track> classdata = DbRecordLoader.loadAllWithDefault(mActivity, mDb);
        for (Track c: classdata) {
            if (c.getName().equals(className)) {
                return new Script_ClassData(mDb, c, this);
            }
        }
        
        log("######### Class " + className + " not found!");
        output("######### Class " + className + " not found!");
        return null;
    }
    
    /**
     * A null message is ignored. Otherwise the caller waits, polling every 10 ms, until the UI
     * thread has appended the text.
     */
    public void output(final String message) {
        if (message != null) {
            mSemaphore.lock = 0;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps the view bounded: at 500 lines or more everything is wiped, so the
                    // view then shows only the new message.
                    if (mScriptText.getLineCount() >= 500)
                    	mScriptText.setText("");
                    mScriptText.setText(mScriptText.getText() + message.toString() + UiUtils.NEWLINE);
                    mSemaphore.lock = 1;
                }
            });
            
            // Interrupts are swallowed, so the loop keeps waiting until the lock reaches 1.
            while(mSemaphore.lock < 1) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // continue
                }
            }


        }
    }
    
    /**
     * Returns once the button has been clicked, or once the dialog has been seen showing and is no
     * longer showing, for example after it is dismissed without the button.
     */
    public void messageBox(final String title, final String message, final String buttontext) {
    
    	mSemaphore.lock = 0;
    	mActivity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			mCurrentDialog = UiUtils.showMessageDialog(mActivity, title, message, buttontext, new DialogInterface.OnClickListener() {

    				@Override
    				public void onClick(DialogInterface arg0, int arg1) {
    					mSemaphore.lock = 1;
    				}
    				
    			});
    		}
    	});

    	// wait until the dialog was shown once and has been closed again
    	boolean showed = false;
    	while (mSemaphore.lock < 1) {
    		try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// no nothing
			}
			// Before the UI thread has assigned mCurrentDialog the reference is null, so the
			// NullPointerException lands in the catch below and the loop keeps waiting. showed
			// latches true once the dialog is seen, and the loop only breaks when it was shown and
			// is now hidden.
			try {
	            showed |= mCurrentDialog.isShowing();
	            if (mCurrentDialog.isShowing() || !showed) {
	                continue;
	            }
			} catch (Exception e) {
				StorageUtil.logException("SCP", e);
				continue;
			}
            break;

    	}
    	mCurrentDialog = null;

   	
    }
    
    /**
     * Returns the text present when the button is clicked. If the dialog is closed another way, sb
     * was never filled and an empty string comes back.
     */
    public String userInputText(final String title, final String defaultText) {
        // A final StringBuilder serves as a result holder that the anonymous listener can fill,
        // since it can capture only final locals.
        final StringBuilder sb = new StringBuilder("");
        mSemaphore.lock = 0;
        
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                ViewGroup vg = UiUtils.inflateView(mActivity, R.layout.script_dialog);
                final EditText et = ((EditText) vg.findViewById(R.id.tfProgramm));
                et.setText(defaultText);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        sb.append(et.getText().toString());
                        mSemaphore.lock = 1;
                    }
                };
                mCurrentDialog = UiUtils.showViewDialog(mActivity, -1, title, vg, listener);
            }
        });
        
        boolean showed = false;
        while (mSemaphore.lock < 1) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // no nothing
            }
			try {
	            showed |= mCurrentDialog.isShowing();
	            if (mCurrentDialog.isShowing() || !showed) {
	                continue;
	            }
			} catch (Exception e) {
				StorageUtil.logException("SCP", e);
				continue;
			}
            break;
        }
        mCurrentDialog = null;
        
        return sb.toString();
    }
    
    public List<Script_ClassData> userSelectClasses() {
        // The filter is built on the calling thread, and its checked state is read again after the
        // dialog closes.
        final ItemFilterDialog filter = DbRecordLoader.buildSelectableGroups(mDb, mActivity.getResources(), -1L);
        List<Script_ClassData> retVal = new ArrayList<Script_ClassData>();
                
        mSemaphore.lock = 0;
        mActivity.runOnUiThread(new Runnable() {
        
            @Override
            public void run() {
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        filter.resetToDefaults();
                        mSemaphore.lock = 1;
                    }
                };
                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        filter.commitCheckedState();
                        mSemaphore.lock = 1;
                    }
                };
                mCurrentDialog = filter.showChoiceDialog(mActivity, R.string.selectClasses, ok, cancel);
            }
        });
        
        // Same wait as in messageBox: poll every 50 ms, stop on a click or once the dialog was
        // shown and is now hidden.
        boolean showed = false;
        while (mSemaphore.lock < 1) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // no nothing
            }
			try {
		        showed |= mCurrentDialog.isShowing();
		        if (mCurrentDialog.isShowing() || !showed) {
		            continue;
		        }
			} catch (Exception e) {
				StorageUtil.logException("SCP", e);
				continue;
			}        
            break;
        }
        mCurrentDialog = null;
        
        // Each chosen item is looked up again in the database by id before it is wrapped.
        for (CheckableItem selected : filter.getCheckedOrAll()) {
            Track classItem = DbRecordLoader.findItemById(mActivity, mDb, selected.getId());
            retVal.add(new Script_ClassData(mDb, classItem, this));
        }
        
        return retVal;
    }
    
    /**
     * Waits only for the lock, which is handed to Script_DateSetListener. There is no dismiss
     * check. The picker opens on the given date; the returned Date starts as the current time.
     */
    public Date userSelectDate(final Date date) {
        final Date selected = new Date();
        mSemaphore.lock = 0;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The same Date object is returned below, so any change the listener makes to it
                // reaches the caller.
                Script_DateSetListener listener = new Script_DateSetListener(0, false, selected, mSemaphore);
                UiUtils.showDatePickerDialog(mActivity, listener, date);
            }

        });
        
        while(mSemaphore.lock < 1) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // no nothing
            }
        }
        
        return selected;
    }
    
    /**
     * Opens only when PreferenceSettings.ShowExtra is set; otherwise notices go to log and output. On
     * IOException the exporter is dropped and mWriter is left as it was.
     */
    public void openCSVExport(String seatname) {
        if (PreferenceSettings.ShowExtra) {
            try {
                mCSVExporter = new ExportTask(StorageUtil2.getPreferredDir(mPreferences), seatname, null, null);
                mCSVExporter.createOutputFile();
                // mWriter is assigned only after both file creation and opening succeed, so a
                // failure leaves any earlier writer in place.
                mWriter = mCSVExporter.openWriter();
            } catch (IOException e) {
                mCSVExporter = null;
            }
        } else {
            log("########## PERMISSION CSV MISSING! Can not open CSV-File!");
            output("########## PERMISSION CSV MISSING! Can not open CSV-File! ##########");
            output("");
        }
    }
    
    /**
     * Does nothing until a writer is open. Each line gets UiUtils.NEWLINE appended.
     */
    public void writeToCSVExport(String line) {
        if (mWriter != null) {
            try {
                mWriter.write(line + UiUtils.NEWLINE);
            } catch (IOException e) {
                mCSVExporter = null;
            }
        }
    }
    
    /**
     * Does nothing without an open writer. It flushes before closing, and mWriter is cleared only
     * when both succeed.
     */
    public void closeCSVExport() {
        if (mWriter == null) {
            return;
        }
        try {
            mWriter.flush();
            mWriter.close();
            mWriter = null;
        } catch (IOException e) {
            mCSVExporter = null;
        }
    }
    
    public void log(String message) {
        StorageUtil.logError(message);
    }

    /**
     * The first call loads the options stored under 2L and caches them; every call still builds
     * new wrapper objects.
     */
    public List<Script_CategoryData> getAllStudentEntryTypes() {
        if (mStudentEntryTypes == null) {
            mStudentEntryTypes = DbRecordLoader.listOptionsByLeft(mDb, 2L);
        }

        List<Script_CategoryData> retVal = new ArrayList<Script_CategoryData>();
        for (AxisConfig c: mStudentEntryTypes) {
            retVal.add(new Script_CategoryData(mDb, c, this));
        }
        return retVal;
    }
    
    /**
     * Checks every cached entry without stopping early, so with duplicate names the last match is
     * returned; null if none matches.
     */
    public Script_CategoryData getStudentEntryType(String studentEntryType) {
        if (mStudentEntryTypes == null) {
            mStudentEntryTypes = DbRecordLoader.listOptionsByLeft(mDb, 2L);
        }
        
        Script_CategoryData found = null;
        for (AxisConfig c: mStudentEntryTypes) {
            if (c.getName().equals(studentEntryType)) {
                found = new Script_CategoryData(mDb, c, this);
            }
        }
        
        return found;
    }

    /**
     * Same as the student variant, but it loads and caches the options stored under 3L in
     * mClassEntryTypes.
     */
    public List<Script_CategoryData> getAllClassEntryTypes() {
        if (mClassEntryTypes == null) {
            mClassEntryTypes = DbRecordLoader.listOptionsByLeft(mDb, 3L);
        }

        List<Script_CategoryData> retVal = new ArrayList<Script_CategoryData>();
        for (AxisConfig c: mClassEntryTypes) {
            retVal.add(new Script_CategoryData(mDb, c, this));
        }
        return retVal;
    }
    
    /**
     * Scans all entries, so the last name match wins; it returns null when nothing matches.
     */
    public Script_CategoryData getClassEntryType(String classEntryType) {
        if (mClassEntryTypes == null) {
            mClassEntryTypes = DbRecordLoader.listOptionsByLeft(mDb, 3L);
        }
        
        Script_CategoryData found = null;
        for (AxisConfig c: mClassEntryTypes) {
            if (c.getName().equals(classEntryType)) {
                found = new Script_CategoryData(mDb, c, this);
            }
        }
        
        return found;
    }

    /**
     * mProgressDialog must have been set through setProgressDialog before this call. Out-of-range
     * values become 100, so -5 and 150 both show 100, while 42 stays 42.
     */
    public void setProgress(int value) {
        mSemaphore.lock = 0;
        final int finalValue = ((value > 100) || (value < 0)) ? 100 : value;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mProgressDialog.setProgress(finalValue);
                mSemaphore.lock = 1;
            }

        });
        
        while(mSemaphore.lock < 1) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // no nothing
            }
        }
    }
    
    /**
     * Saves a record with the given name, -1L as the first argument, and -1 or empty values for
     * every other field. It then reloads the record by the returned id so that the wrapper holds
     * the stored data.
     */
    public Script_ClassData newClass(String className) {
        long classId = mDb.saveClass(-1L, className, "", "",
                        -1.0F, -1, -1L, -1L, -1L,
                        -1L, -1L, -1L, -1,
                        -1, -1L, -1L, -1L, -1, "", -1L, -1L);
        Track classItem = DbRecordLoader.findItemById(mActivity, mDb, classId);
        return new Script_ClassData(mDb, classItem, this);
        
    }
}
