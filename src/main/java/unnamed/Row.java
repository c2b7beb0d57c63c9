package unnamed;

import android.widget.LinearLayout;

/**
 * The tag of one row in the overview and editor lists: a Cell with a row kind, a type (the Cell's
 * index), the group it belongs to, its parent row, its layout and its expanded / loaded state.
 * Chart rows also carry the mark (model), the pupil (transaction) and a score.
 */
public class Row extends Cell {

	private int rowKind;
	private long groupId = -1;
	private Row parentRow;
	private LinearLayout view;
	private boolean expanded;
	private boolean loaded;
	private Object model;
	private Object transaction;
	private double score = -1.0;

	public int getType() { return getIndex(); }
	public void setType(int type) { setIndex(type); }
	public int getRowKind() { return rowKind; }
	public void setRowKind(int rowKind) { this.rowKind = rowKind; }
	public long getGroupId() { return groupId; }
	public void setGroupId(long groupId) { this.groupId = groupId; }
	public Row getParentRow() { return parentRow; }
	public void setParentRow(Row parentRow) { this.parentRow = parentRow; }
	public LinearLayout getView() { return view; }
	public void setView(LinearLayout view) { this.view = view; }
	public boolean isExpanded() { return expanded; }
	public void setExpanded(boolean expanded) { this.expanded = expanded; }
	public boolean isLoaded() { return loaded; }
	public void setLoaded(boolean loaded) { this.loaded = loaded; }
	public Object getModel() { return model; }
	public void setModel(Object model) { this.model = model; }
	public Object getTransaction() { return transaction; }
	public void setTransaction(Object transaction) { this.transaction = transaction; }
	public double getScore() { return score; }
	public void setScore(double score) { this.score = score; }
}
