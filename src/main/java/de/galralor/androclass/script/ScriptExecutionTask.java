/*
 * Runs a stored script through ScriptRunner under a progress dialog and reports the outcome with a
 * toast. The constructor shares its ProgressDialog with the TAPUCATE. A failure is logged and
 * written to that TAPUCATE before the task returns false.
 */
package de.galralor.androclass.script;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import de.galralor.androclass.R;
import unnamed.ProgressDialogTask;
import unnamed.UiUtils;

public class ScriptExecutionTask extends ProgressDialogTask
{
	double mPrefWrittenWeight = 1.0;
	private String mScriptName = null;
	private TextView mScriptText = null;
	private TAPUCATE mTapucate = null;
	private Activity mActivity = null; 
	
    public ScriptExecutionTask(String scriptName, Activity activity, TAPUCATE tapucate, TextView scriptText) {
			super(activity, 18, true, R.string.dialog_executeScript_progress_text);	

			mProgressDialog = new ProgressDialog(activity);
			mScriptName  = scriptName;
			mScriptText = scriptText;
			mTapucate = tapucate;
			mTapucate.setProgressDialog(mProgressDialog);
			mActivity = activity;
    }
    
    public void incrementProgress() {
    }

    protected Boolean doInBackground(String... args) {
			try {
				ScriptRunner.runScript(mActivity, mTapucate, mScriptName);
			} catch (Exception e) {
				Log.e("ScriptExecutionTask", Log.getStackTraceString(e));
				// The failure text is the script text view's current content followed by the
				// exception message, framed by line breaks.
				mTapucate.output(UiUtils.LINE_BREAK + mScriptText.getText() + e.getMessage() + UiUtils.LINE_BREAK);
				return false;
			}
	    // Reports success only when the script ran without an exception.
	    return true;
    }

    protected void onPostExecute(Boolean result) { 
    	// The toast picks one of two message resources by result. With no activity, only the
    	// parent's handling runs.
    	if (mActivity != null) {
        if (result)
            Toast.makeText(mActivity, 2131166776, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(mActivity, 2131166774, Toast.LENGTH_SHORT).show();
    	}
        super.onPostExecute(result);
    }

}
