/*
 * Writes timing marks for numbered steps, and only while Main.debugMode is set. Each state code
 * maps to a short tag followed by System.currentTimeMillis(), sent to
 * StorageUtil.logTimestampedIfEnabled. Subtracting two logged values gives the elapsed
 * milliseconds between the steps. Codes outside 0 to 15 log nothing.
 */
package unnamed;

import android.app.Activity;

import de.galralor.androclass_d.main.Main;

/**
 * Logs timings.
 */
public class TimingLogger {

	/**
	 * DEBUG: Writes out a timestamp for the given step.
	 */
	public static void logStep( int state, Activity activity) {
		if( Main.debugMode) {
			switch( state) {
				case 0 :
					// Only state 0 builds its tag from the activity's localized strings; every
					// other state uses a fixed tag.
					StorageUtil.logTimestampedIfEnabled( activity.getText( R.string.debug_time) + " " +
							activity.getText( R.string.load) + "  " + System.currentTimeMillis());
	    	        break;
				case 1 :
					StorageUtil.logTimestampedIfEnabled( " BI  " + System.currentTimeMillis());
	    	        break;
				case 2 :
					StorageUtil.logTimestampedIfEnabled( " AI  " + System.currentTimeMillis());
	    	        break;
				case 3 :
					StorageUtil.logTimestampedIfEnabled( " BDO  " + System.currentTimeMillis());
	    	        break;
				case 4 :
					StorageUtil.logTimestampedIfEnabled( " ADO  " + System.currentTimeMillis());
	    	        break;
				case 5 :
					StorageUtil.logTimestampedIfEnabled( " BDIB  " + System.currentTimeMillis());
					break; 
				case 6 :
					StorageUtil.logTimestampedIfEnabled( " ADIB  " + System.currentTimeMillis());
					break;
				case 7 :
					StorageUtil.logTimestampedIfEnabled( " ITF1  " + System.currentTimeMillis());
					break;
				case 8 :
					StorageUtil.logTimestampedIfEnabled( " ITF2  " + System.currentTimeMillis());
					break;
				case 9 :
					StorageUtil.logTimestampedIfEnabled( " ITF3  " + System.currentTimeMillis());
					break;
				case 10 :
					StorageUtil.logTimestampedIfEnabled( " ITFE  " + System.currentTimeMillis());
					break;
				case 11 :	// logs around an emergency backup
					StorageUtil.logTimestampedIfEnabled( " CEB...  " + System.currentTimeMillis());
					// State 11 does more than log: it starts an emergency backup, and the
					// timestamps before and after show how long that call takes to return.
					AutoBackup.startEmergencyBackup( activity);
					StorageUtil.logTimestampedIfEnabled( " CEB!  " + System.currentTimeMillis());
					break;
				case 12 :
					StorageUtil.logTimestampedIfEnabled( " SFCA  " + System.currentTimeMillis());
					break;
				case 13 :
					StorageUtil.logTimestampedIfEnabled( " EFCA  " + System.currentTimeMillis());
					break;
				case 14 :
					StorageUtil.logTimestampedIfEnabled( " SFCL  " + System.currentTimeMillis());
					break;
				case 15 :
					StorageUtil.logTimestampedIfEnabled( " EFCL  " + System.currentTimeMillis());
					break;
			}
		}
	}

}
