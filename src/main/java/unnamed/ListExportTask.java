/*
 * Runs a list export in the background through an ExportTask, passing it the UI handler, progress
 * dialog, context, separators, filter dialog and checked items. Next it sets the progress maximum
 * to the exporter's record count, then calls prepareExport with the database helper, export
 * charset and items. The background step returns true whatever these calls do, unless one of them
 * throws.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

public class ListExportTask extends ProgressDialogTask {
	private ItemFilterDialog filterDialog;
	private CheckableItemList itemList;

	List<Transaction2> items;
	ExportTask exporter;
	double ratio = 1;
	/**
	 * new Handler() binds to the constructing thread's looper, so this task should be created on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	private int columnCount = 0;

	String separator = ";";
	String decimalSeparator = ".";

	public ListExportTask(Activity context, int progressText, ItemFilterDialog filter, CheckableItemList checkedItems, List<Transaction2> items,
			String separator, String decimalSeparator, ExportTask caller) {
		super(context, 1, true, progressText);
		this.filterDialog = filter;
		itemList = checkedItems;
		this.items = items;
		this.separator = separator;
		this.decimalSeparator = decimalSeparator;
		exporter = caller;
	}

	@Override
	protected Boolean doInBackground(String... paths) {

		exporter.runExport(handler, mProgressDialog,
				mContext, separator, decimalSeparator, filterDialog,
				itemList);
		setProgressMax(exporter.countRecords(mDbHelper));
		exporter.prepareExport(mDbHelper, StorageUtil2.exportCharset, items);
		return true;
	}
}
