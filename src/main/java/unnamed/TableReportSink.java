/*
 * Receiver of TableReportBuilder's output. The builder calls beginTable first and endTable last,
 * and emits entries, rows, groups, account texts, transactions, category headers, summaries and
 * details in between.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public interface TableReportSink {
	public void beginTable();
	public void endTable();

	public void beginSection();
	public void beginRow();
	/**
	 * index counts from 1 and restarts for each account.
	 */
	public void startRow(int index);
	public void beginGroup();
	public void endGroup();
	public void beginList();

    public void writeTransactions(List<StyledItem> transactions);

	public void writeAccount(Transaction2 account);
	public void writeEntry(Price entry);
	public void writeText(String text);

	/**
	 * TableReportBuilder passes a category item's id as the second argument.
	 */
	public void writeHeader(String name, Long accountId, String total);
	public void writeDetail(String name, Long categoryId, Long entryId, String total, String date, java.util.Date completeDate);
	public void writeSummary(String name, Long categoryId, Long entryId, String total);

    /**
     * TableReportBuilder passes the formatted grade as label and the formatted date as value.
     */
    public void writeTransaction(StyledItem transaction, String label, String value, Date valueDate);
}
