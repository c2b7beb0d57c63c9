package unnamed;

/**
 * The tag a list or grid view carries: an id, the row's index, a text and the object the view
 * shows (value, also read as the item), plus extra data.
 */
public class Cell {

	private long id = -1;
	private int index = -1;
	private String text = "";
	private Object value;
	private Object data;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public int getIndex() { return index; }
	public void setIndex(int index) { this.index = index; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }
	@SuppressWarnings("unchecked")
	public <T extends Identified> T getItem() { return (T) value; }
	public void setItem(Identified item) { this.value = item; }
	@SuppressWarnings("unchecked")
	public <T> T getData() { return (T) data; }
	public void setData(Object data) { this.data = data; }

	/** Binds a pupil row: the pupil becomes the value, its id the id. */
	public void bindTransaction(Transaction2 transaction) {
		this.value = transaction;
		if (transaction != null)
			this.id = transaction.getId();
	}

	/** Same as bindTransaction, under the name the grid renderer uses. */
	public void bind(Transaction2 transaction) {
		bindTransaction(transaction);
	}
}
