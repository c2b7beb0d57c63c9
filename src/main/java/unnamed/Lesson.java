package unnamed;

/**
 * The tag of one cell of the mark sheet: the numeric value (and an alternative value), the text
 * shown, the row owner (a pupil or a category), the target record (a mark) and the entry record,
 * plus the indent of the row it sits in.
 */
public class Lesson extends Row {

	private Double altValue;
	private Object owner;
	private Object target;
	private Object entry;
	private int indent;

	public Lesson() {
		setValue(Double.valueOf(-1.0));
		setAltValue(Double.valueOf(-1.0));
	}

	@Override
	public Double getValue() { return (Double) super.getValue(); }
	public void setValue(Double value) { super.setValue(value); }
	public Double getAltValue() { return altValue; }
	public void setAltValue(Double altValue) { this.altValue = altValue; }
	@SuppressWarnings("unchecked")
	public <T> T getOwner() { return (T) owner; }
	public void setOwner(Object owner) { this.owner = owner; }
	@SuppressWarnings("unchecked")
	public <T> T getTarget() { return (T) target; }
	public void setTarget(Object target) { this.target = target; }
	@SuppressWarnings("unchecked")
	public <T> T getEntry() { return (T) entry; }
	public void setEntry(Object entry) { this.entry = entry; }
	/** The record of a list row is its entry; the value keeps the number. */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends Identified> T getItem() { return (T) entry; }
	public int getIndent() { return indent; }
	public void setIndent(int indent) { this.indent = indent; }
}
