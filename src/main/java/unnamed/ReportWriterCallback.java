package unnamed;

/**
 * The table writer side of a detail report (CsvReportWriter). DetailReportWriter's calls arrive
 * through DetailReportSink and are handed to the writer's methods: the table is started with the
 * header, each account starts a row, categories and entries become the leading fields, the totals
 * the value cells and each item a date column; endTable writes the file.
 */
public interface ReportWriterCallback extends DetailReportSink {
	void writeHeader();
	void resetRow();
	void beginSection();
	void endSection();
	void writeItem(Transaction2 item);
	void writeTitle(AxisConfig title);
	void writeGroup(Price group);
	void writeValue(String value);
	void writeCell(String value);
	void writeLabelCell(String value);
	void endRow();
	void writeEntry(Reminder3 entry);
	void finish();

	@Override
	default void beginTable() {
		writeHeader();
	}

	@Override
	default void endHeader() {
		endRow();
	}

	@Override
	default void writeAccount(Transaction2 account) {
		writeItem(account);
	}

	@Override
	default void beginAccountSection() {
		beginSection();
	}

	@Override
	default void writeCategory(AxisConfig category) {
		writeTitle(category);
	}

	@Override
	default void beginCategorySection() {
		endSection();
	}

	@Override
	default void beginItemList() {
	}

	@Override
	default void writeEntry(Price entry) {
		writeGroup(entry);
	}

	@Override
	default void writeTotal(String total) {
		writeValue(total);
	}

	@Override
	default void writeExcused(String excused) {
		writeCell(excused);
	}

	@Override
	default void writeRemaining(String remaining) {
		writeLabelCell(remaining);
	}

	@Override
	default void writeItem(Reminder3 item) {
		writeEntry(item);
	}

	@Override
	default void endTable() {
		finish();
	}
}
