/*
 * Runs a CSV export of a database cursor as a background progress task. The constructor stores the
 * cursor, exported column list, separators and the CsvExporter that does the writing. The
 * background step sets the progress maximum to the cursor's row count and hands everything to
 * writeCsv with the shared export charset. The completion step shows a success or an unknown-error
 * toast when a context is present.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import java.util.List;

public class CsvExportTask extends ProgressDialogTask {
	List<String> columns;
	Cursor cursor;
	CsvExporter exporter;
	
	double ratio = 1;
	/**
	 * new Handler() binds to the looper of the constructing thread, so the task must be created on
	 * the UI thread for writeCsv's progress posts to reach the dialog there.
	 */
	private Handler handler = new Handler();

	String separator = ";";
	String decimalSeparator = ".";
	
	public CsvExportTask(int titleResId, Cursor records, List<String> columns, Context context, String dirName, String separator, String decimalSeparator, CsvExporter caller) {

		super(context, 1, true, titleResId);
		this.separator = separator;
		this.decimalSeparator = decimalSeparator;
		this.exporter = caller;
		cursor = records;
		this.columns = columns;
	}

	@Override
	protected void onPreExecute() {		
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		super.doInBackground(paths);				

		// The maximum equals the row count because writeCsv advances progress by one per written
		// row, ending at exactly this value.
		setProgressMax(cursor.getCount());
		return exporter.writeCsv(handler, mProgressDialog, cursor, columns, mContext, StorageUtil2.exportCharset, separator, decimalSeparator, mDbHelper);

	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Without a context no toast can be built, so the message is skipped but the base
		// completion still runs.
		if (mContext != null) {

			if (result) {
				Toast.makeText(this.mContext, R.string.backup_export_csv_success,
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(this.mContext, R.string.backup_import_error_unknown,
						Toast.LENGTH_SHORT).show();
			}
		}
		super.onPostExecute(result);

	}

}
