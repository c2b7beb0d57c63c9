/*
 * Holds a start and end date beside ExportFile's folder and file name, for exports over a date
 * range. Here countRecords returns -1 and runExport does nothing. prepareExport only resets the
 * shared static exportedCount.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.util.Date;
import java.util.List;

/** Base class for exports of report data over a date range. */
public class ExportTask extends ExportFile {

	public static int exportedCount = 0;

	protected Date startDate;
	protected Date endDate;
	
	public ExportTask( String folder, String name, Date start, Date end) {
		super( folder, name);
		startDate = start;
		endDate = end;
	}

	public int countRecords( Database db) {
		return -1;
	}

	public void prepareExport( Database db, String title, 
							   List<Transaction2> items) {
		// exportedCount is static, so this reset applies to every instance.
		exportedCount = 0;
	}

	protected String replaceSeparator( String token, String sep) {
		// Token "3.5" with separator "," becomes "3,5"; with "." it is returned unchanged.
		if( !sep.equals( ".")) token = token.replace( ".", sep);
		return token;
	}

	public boolean isStorageReady() {
		// True only when external storage is mounted read-write; the call also updates
		// ExportFile's mounted and writable flags.
		return isExternalStorageReady();
	}

	public void runExport( Handler baseHandler, ProgressDialog progressDialog,	Context context, 
						   String report, String csvSeparator, final ItemFilterDialog classFilter, CheckableItemList checked) {
	}

}
