/*
 * Streams the transactions of the selected account within the date range to a
 * ReportLoaderListener. load calls onBegin and onDataReady, then onTransaction for each listed
 * entry in list order, and onEnd last.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class ReportLoader {
	private ReportLoaderListener listener = null;
	private CheckableItemList filter = null;
	private Date fromDate = null;
	private Date toDate = null;
	private DecimalFormat amountFormat = UiUtils.createDecimalFormat("##0.00");
	private long accountId = -1;

    public ReportLoader(ReportLoaderListener listener, List<Price> entries, CheckableItemList options, long selAccountId, Date from, Date to) {
    	this.listener = listener;
    	filter = options;
    	accountId = selAccountId;
    	fromDate = from;
    	toDate = to;
	}

    public void load(final Database db) {
        listener.onBegin();
        listener.onDataReady();
        loadTransactions(db);
        listener.onEnd();
    }


	private void loadTransactions(final Database db) {
		// Entries are listed for the account id given to the constructor; the type value 1000 is
		// passed through unchanged.
		final List<Reminder3> list = DbRecordLoader.listEntriesByType(db, accountId, 1000, fromDate, toDate);
		for (final Reminder3 entry : list) {
			listener.onTransaction(entry);
		}
	}
}
