/*
 * Loads a script's text by name and evaluates it with MVEL, using the TAPUCATE as the context
 * object so the script can reach its members. Progress messages are written before and after the
 * evaluation.
 */
package de.galralor.androclass.script;

import android.app.Activity;

import java.util.HashMap;

import de.galralor.androclass.R;
import org.mvel2.MVEL;
import unnamed.UiUtils;

public class ScriptRunner{
	public static void runScript(Activity activity, TAPUCATE tapucate, String scriptName){
		// remember java.version so it can be restored after the script ran
		String jvm = System.getProperty("java.version");
		
		tapucate.output("READING SCRIPT");
		
		//get script from storage
		scriptName = ScriptHelper.readScript(scriptName);
   		tapucate.output(activity.getText(R.string.dialog_executeScript_progress_text)+UiUtils.LINE_BREAK);
  
    	// An exception here propagates to the caller and skips the success message.
    	Object result = MVEL.eval(scriptName, tapucate, new HashMap<String, Object>());
    	
    	tapucate.output(activity.getText(R.string.toast_executeScriptSuccess)+UiUtils.LINE_BREAK);
    	    	
			System.setProperty("java.version", jvm);
	}
}
