package unnamed;

import java.util.Date;

/**
 * What DetailReportWriter sends while it walks the date list, the accounts, their categories and
 * items.
 */
public interface DetailReportSink {
	void beginTable();
	void writeDate(Date date);
	void endHeader();
	void writeAccount(Transaction2 account);
	void beginAccountSection();
	void writeCategory(AxisConfig category);
	void beginCategorySection();
	void beginItemList();
	void writeEntry(Price entry);
	void writeTotal(String total);
	void writeExcused(String excused);
	void writeRemaining(String remaining);
	void writeItem(Reminder3 item);
	void endTable();
}
