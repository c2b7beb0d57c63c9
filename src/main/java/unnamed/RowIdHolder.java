package unnamed;

/**
 * A mutable long, mostly a row id chosen in a picker; -1 when none is chosen.
 */
public class RowIdHolder {

	private long value;

	public RowIdHolder() {
		this(-1L);
	}

	public RowIdHolder(long value) {
		this.value = value;
	}

	public long getRowId() {
		return value;
	}

	public void setRowId(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
