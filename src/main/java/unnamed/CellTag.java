package unnamed;

/**
 * The tag of a view in a grid cell: what the click and context-menu handlers need to know about
 * the item that was touched.
 */
public class CellTag {
	/** The kind of item, e.g. 12 for an item of a tag flow. */
	private int type;
	private long rowKey = -1;
	private long parentKey = -1;
	private int index = -1;
	private int recordId = -1;
	private StyledItem formula;

	public void setType(int type) {
		this.type = type;
	}

	public void setRowKey(long rowKey) {
		this.rowKey = rowKey;
	}

	public void setParentKey(long parentKey) {
		this.parentKey = parentKey;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public void setFormula(StyledItem formula) {
		this.formula = formula;
	}
}
