/*
 * Writes a detail report into a DetailReportSink as a fixed sequence of calls. It begins the
 * table, writes one date per matching row, ends the header, then fills a section for each account
 * with one block per checked filter item, and finally ends the table. Inside each block,
 * writeItems lists the account's entries for that category and inserts a header and a totals line
 * wherever the grouping value changes. writeTotals formats those totals according to the
 * category's settings. When Main.selectedTerm is set, its dates replace the constructor's range
 * for both the entry lists and the totals.
 */
package unnamed;

import android.database.Cursor;

import de.galralor.androclass_d.main.Main;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class DetailReportWriter {

	private DetailReportSink sink = null;
	private List<Transaction2> accounts = null;
	private List<Price> entries = null;
	/**
	 * writeItems writes only entries whose getPosition equals this id, whichever account section
	 * is being filled.
	 */
	private long accountId = -1;
	private Date fromDate = null;
	private Date toDate = null;
	private CheckableItemList filter = null;
	/**
	 * Two decimals with at least one integer digit, so 2.5 prints as 2.50 when the format uses a
	 * point separator.
	 */
	private DecimalFormat amountFormat = UiUtils.createDecimalFormat("##0.00");

    public DetailReportWriter(DetailReportSink sink, List<Price> entries, List<Transaction2> accounts, List<Transaction> categories, CheckableItemList options, long selAccountId, Date from, Date to) {
    	this.sink = sink;
    	this.entries = entries;
    	this.accounts = accounts;
    	filter = options;
    	accountId = selAccountId;
    	fromDate = from;
    	toDate = to;
	}

    public void write(final Database db) {
	    sink.beginTable();

        writeDates(db, accountId, filter);

        sink.endHeader();

	    for (Transaction2 account : accounts) {
			sink.writeAccount(account);

			sink.beginAccountSection();
			// Every filter item is visited, but only checked ones produce a block; a checked id
			// for which findOption returns null is skipped without any sink call.
			for (CheckableItem2 item : filter.getItems()) {
				final long categoryId = item.getId();
				
				if (filter.isCheckedById(categoryId)) {
					final AxisConfig entry = DbRecordLoader.findOption(db, categoryId);

					if (entry != null) {
						sink.writeCategory(entry);
						sink.beginCategorySection();
						writeItems(db, entry, account);
					}
				}
			}
	    }
	    sink.endTable();
	}

    private void writeDates(final Database db, long accountId, CheckableItemList filter) {
        // Writes one date per row of the query for this account and filter; the cursor is closed
        // after the loop.
        final Cursor cursor = db.queryEntriesByGroups(accountId, filter);

        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {
        	cursor.moveToPosition(i);
        	Date date = DbRecordLoader.getDateByName(cursor, "date");
            sink.writeDate(date);
        }
        
        cursor.close();
    }

	private void writeItems(final Database db, AxisConfig entry, Transaction2 account) {
		// When Main.selectedTerm is set, its start and end dates replace fromDate and toDate.
		// The totals query below does the same.
		final List<Reminder3> items = Main.selectedTerm != null ? DbRecordLoader.listEntries(db, account.getId(), entry.getId(), true, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate()) : DbRecordLoader.listEntries(db, account.getId(), entry.getId(), true, fromDate, toDate);
		Reminder3 lastTransaction = null;

		sink.beginItemList();
		for (Reminder3 transaction : items) {
			if (transaction.getPosition() == accountId) {
				// Groups items by getSnoozeUntil, comparing against the item that started the
				// current group. A header and totals are written for the first item and whenever
				// the value differs. For example, values 5, 5, 7, 5 give headers before the first,
				// third and fourth items.
				if (lastTransaction == null || lastTransaction.getSnoozeUntil() != transaction.getSnoozeUntil()) {
					if (transaction.getSnoozeUntil() != -1) {
						// An id missing from entries writes no header, but the totals below are
						// still written for it.
						Price student = DbRecordLoader.findById(entries, transaction.getSnoozeUntil());
						if (student != null) {
							sink.writeEntry(student);
						}
					}
					else {
						// A value of -1 gets a placeholder header with id -1 and text "-".
						Price student = new Price();
						student.setId(-1);
						student.setText("-");

						sink.writeEntry(student);
					}

					Cursor totals = Main.selectedTerm != null ? db.queryPupilSummary(account.getId(), entry.getId(), transaction.getSnoozeUntil(), Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate()) : db.queryPupilSummary(account.getId(), entry.getId(), transaction.getSnoozeUntil(), fromDate, toDate);
					// An empty totals cursor writes nothing for that group.
					if (totals.getCount() > 0) {
						writeTotals(totals, "", entry);
					}
					totals.close();

					lastTransaction = transaction;
				}

				sink.writeItem(transaction);

				// the following values are evaluated but not passed to the sink
				String dueDate = "";
				if (transaction.getDueDate() != null) {
					dueDate = "-> " + DateUtils2.formatPreferredDateShort(transaction.getDueDate());
				}

				if (transaction.getDone()) {
				}

				if (transaction.getPriority() > 0) {
				}

				if (transaction.getSnoozeUntil() != -1 && CacheUtil.findDefinition(transaction.getSnoozeUntil()) != null) {
				}

				if (transaction.getTitle() != null && ! transaction.getTitle().equals("")) {
				}
				if (transaction.getTag() != null && ! transaction.getTag().equals("")) {
				}
			}
		}
	}

	private void writeTotals(Cursor cursor, String template1, AxisConfig entry) {
		double dbTotal = DbRecordLoader.getDoubleByName(cursor, "totalAmount");
		double excused = DbRecordLoader.getDoubleByName(cursor, "excusedAmount");
		long totalEntries = DbRecordLoader.getLongByName(cursor, "totalEntries");
		long excusedEntries = DbRecordLoader.getLongByName(cursor, "excusedEntries");

		String total = "";
		String excusedValue = "";
		String remaining = "";

		// A getXStart of 1 adds the excused and remaining counts, and a getYStart of 1 adds
		// amounts in parentheses. With both set to 1, 4 entries totalling 10 and 1 excused entry
		// of 2.5 give "4(10.00)", "1(2.50)" and "3(7.50)". When getXStart is not 1, excused and
		// remaining are each a single space.
		if (entry.getXStart() == 1) {
			if (entry.getYStart() == 1) {
				total = totalEntries + "(" + amountFormat.format(dbTotal) + ")";
				excusedValue = excusedEntries + "(" + amountFormat.format(excused) + ")";
				remaining = (totalEntries - excusedEntries) + "("
						+ amountFormat.format(dbTotal - excused) + ")";
			}
			else {
				total = totalEntries + " ";
				excusedValue = excusedEntries + " ";
				remaining = (totalEntries - excusedEntries) + " ";
			}
		}
		else {
			if (entry.getYStart() == 1) {
				total = totalEntries + "(" + amountFormat.format(dbTotal) + ")";
				remaining = " ";
				excusedValue = " ";
			}
			else {
				total = totalEntries + " ";
				remaining = " ";
				excusedValue = " ";
			}
		}

		sink.writeTotal(total);
		sink.writeExcused(excusedValue);
		sink.writeRemaining(remaining);
	}
}
