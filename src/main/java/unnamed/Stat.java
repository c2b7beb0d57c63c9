package unnamed;

/**
 * The tag of one cell of the grade table: the kind of cell, its owner (subject) id, a total (the
 * tag or row id), a status (the axis index), a count and the formula item it shows.
 */
public class Stat {

	private int kind;
	private long ownerId = -1;
	private long total = -1;
	private int status;
	private long count;
	private StyledItem item;

	public int getKind() { return kind; }
	public void setKind(int kind) { this.kind = kind; }
	public long getOwnerId() { return ownerId; }
	public void setOwnerId(long ownerId) { this.ownerId = ownerId; }
	public long getTotal() { return total; }
	public void setTotal(long total) { this.total = total; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public long getCount() { return count; }
	public void setCount(long count) { this.count = count; }
	public StyledItem getItem() { return item; }
	public void setItem(StyledItem item) { this.item = item; }
}
