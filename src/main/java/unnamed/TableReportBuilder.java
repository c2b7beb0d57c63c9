/*
 * Builds a table report by driving a TableReportSink through nested loops over entries and
 * accounts. For each entry it first numbers rows for every formula item of every account. It then
 * writes, per account, a cached metric text, the formula items with formatted grades, and
 * per-category blocks. writeCategoryRows reads statistics and events for the account and entry
 * pair, and writeCategoryValues writes a header, summaries and details for each category that
 * applies.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class TableReportBuilder {
	private List<Price> entries = null;
	private List<Transaction2> accounts = null;
	private List<Transaction> categories = null;
	private Date fromDate = null;
	private Date toDate = null;
	private DecimalFormat amountFormat = null;
	private TableReportSink sink = null;
	private boolean showAmounts = false;
	private ViewType reportFormatter = null;

    public TableReportBuilder(TableReportSink sink, List<Price> entries, List<Transaction2> accounts, List<Transaction> categories, boolean showAmounts, Date fromDate, Date toDate) {
    	this.sink = sink;
    	this.entries = entries;
    	this.accounts = accounts;
    	this.categories = categories;
    	this.showAmounts = showAmounts;
    	this.fromDate = fromDate;
    	this.toDate = toDate;
	}

    public void build(final Database db) {
    	// The format is created at the start of each build, so every helper below can use it.
    	amountFormat = UiUtils.createDecimalFormat("##0.00");

        sink.beginTable();

        sink.beginSection();
        for (Price entry : entries) {
        	sink.writeEntry(entry);

	        sink.beginGroup();
            sink.beginRow();
	        for (Transaction2 account : accounts) {
	        	// Numbering restarts at 1 for each account; accounts with 2 and 3 items give
	        	// startRow calls 1, 2, 1, 2, 3.
	        	int counter = 1;
	    		
	    		final List<StyledItem> items = DbRecordLoader.listFormulas(db, account.getId(), entry.getId(), 1);
	    		for (StyledItem item : items) {
		    		sink.startRow(counter++);
	    		}
	    	}
			
			for (Transaction2 account : accounts) {
	    		sink.writeAccount(account);

		    	String value = null;

	    		final DataSeries series = CacheUtil.findCachedMetrics(account.getId(), entry.getId());

	    		if (series != null) {
		    		// showAmounts chooses the formatted series total over the series name; an
		    		// account without a cached series writes no text.
		    		value = showAmounts ? amountFormat.format(series.getTotal()) : series.getSeriesName();
	    		    sink.writeText(value);
	    		}

	    		final List<StyledItem> items = DbRecordLoader.listFormulas(db, account.getId(), entry.getId(), 1);
	    		sink.writeTransactions(items);
	    		// beginList is sent only when the account has at least one item.
	    		if (items.size() > 0) {
	    			sink.beginList();
	    		}
	    		for (StyledItem item : items) {
	    			// Items with a non-negative scale are graded from the scale; negative scales
	    			// fall back to the offset.
	    			if (item.getScale() >= 0) {
		    			value = GradeCalculator.formatGrade(amountFormat, item.getScale(), categories, reportFormatter, false, true, false, false);
		    			String dateText = DateUtils2.formatPreferredDate(item.getEndDate());
						sink.writeTransaction(item, value, dateText, item.getEndDate());
	    			}
	    			else {
		    			value = GradeCalculator.formatGrade(amountFormat, item.getOffset(), categories, reportFormatter, false, true, false, false);
		    			String dateText = DateUtils2.formatPreferredDate(item.getEndDate());
		    			sink.writeTransaction(item, value, dateText, item.getEndDate());
	    			}
				}

		    	writeCategoryRows(db, account, entry);
			}
		}

		sink.endTable();
	}

	private void writeCategoryRows(final Database db, final Transaction2 account, final Price entry) {
		// Each account's category rows start by closing the group opened for the current entry.
		sink.endGroup();
		// The lookups below take the account id first, then the entry id.
		final long entryId = entry.getId();
		final long accountId = account.getId();
		final List<Reading> events = DbRecordLoader.listEvents(db, accountId, entryId, fromDate, toDate);
		final DataSeries stats = CacheUtil.findMetrics(accountId, entryId, CacheUtil.loadStatistics(db, accountId, entryId, fromDate, toDate));

        // Category codes 0 to 63 also index the statistics arrays. Each applicable code therefore
        // needs a matching element in getXValues or getLabels.
        for (int categoryId = 0; categoryId < 64; categoryId++) {
        	final AxisConfig item = CacheUtil.findCategoryByCode(categoryId);

        	if (UiUtils.appliesTo(entryId, item) && stats != null) {
        		final String value = showAmounts ? amountFormat.format(stats.getXValues()[categoryId]) : stats.getLabels()[categoryId];
        		writeCategoryValues(entry, item, events, value, stats);
        	}
        }
	}

	private void writeCategoryValues(final NamedItem entry, final AxisConfig item, final List<Reading> events, String total, final DataSeries stats) {
		String headerName;

    	// The header uses text2 when present and otherwise the text abbreviated to 5.
    	if (item.getText2() != null && ! item.getText2().equals("")) {
			headerName = item.getText2();
		}
		else{
			headerName = UiUtils.abbreviate(item.getText(), 5);
		}

        sink.writeHeader(headerName, item.getId(), total);

		AxisConfig direntry = null;
		AxisConfig timePeriodItem = null;

		for (Reading event : events) {
			// Only events whose level equals the category's mode are written.
			if (event.getLevel() == item.getMode()) {
    			// An event without a positive elapsed value reuses the item of the previous
    			// matching event, which may be null.
    			final AxisConfig diritem = event.getElapsed() > 0 ? CacheUtil.findItemById(event.getElapsed()) : timePeriodItem;

    			if (UiUtils.appliesTo(entry.getId(), diritem) || event.getElapsed() <= 0) {
    				String code = event.getSource();
    				if (! code.equals("")) {
    					code = code.substring(0, code.length() > 6 ? 6 : code.length());
    				}

    				String subName = "";
    				if (diritem != null) {
    					subName = diritem.getText2() != null && ! diritem.getText2().equals("") ? diritem.getText2() : UiUtils.abbreviate(diritem.getText(), 5);
    				}
    				// Details without an item carry the category header name.
    				final String detailName = diritem != null ? subName : headerName;

    				// A summary is written only when the item differs from that of the previous
    				// written detail. For example, items A, A, B give summaries before the first
    				// and third details. The summary shows the point's average or label, or an
    				// empty string when the statistics have no point for the item.
    				if (diritem != null && (direntry == null || diritem.getId() != direntry.getId())) {
    					final DataPoint point = stats != null ? stats.getPointsByTime().get(diritem.getId()) : null;
    					if (point != null) {
    						total = showAmounts ? amountFormat.format(point.getAverage()) : point.getLabel();
    					}
    					else {
    						total = "";
    					}

    					sink.writeSummary(subName, item.getId(), diritem.getId(), total);
    				}

    				long categoryId = item != null ? item.getId() : -1;
    				long timePeriodId = diritem != null ? diritem.getId() : -1;
    				String value = showAmounts ? amountFormat.format(event.getValue()) : event.getText();
    				String date = DateUtils2.formatPreferredDate(event.getUpdatedAt());
    				sink.writeDetail(detailName, categoryId, timePeriodId, value, date, event.getUpdatedAt());

    				timePeriodItem = diritem;
    				direntry = diritem;
    			}
    			else {
    				// remember the item for following events, but start a new summary group
    				timePeriodItem = diritem;
    				direntry = null;
    			}
			}
		}
	}
}
