/*
 * Holds a text, an id and two check flags for one choice entry: checked is the current state and
 * defaultChecked a saved one, and both start from the constructor's defaultChecked.
 * ItemFilterDialog copies between the two flags to record and restore choices.
 */
package unnamed;

public class CheckableItem extends NamedItem {
    /**
     * Stays -1 unless the four-argument constructor supplies it.
     */
    private long extraId = -1;
	private boolean checked = false;
	private boolean defaultChecked = false;
	
	public CheckableItem(String text, long id, long etag, boolean defaultChecked) {
		this.id   = id;
		this.extraId = etag;
		this.text = text;
		this.checked = defaultChecked;
		this.defaultChecked = defaultChecked;
	}
	
	public CheckableItem(String text, long id, boolean defaultChecked) {
		this.id = id;
		this.text = text;
		this.checked = defaultChecked;
		this.defaultChecked = defaultChecked;
	}
	
	public long getExtraId() {
		return extraId;
	}
	
	@Override
	public long getId() {
		return id;
	}
	
	@Override
	public void setId(long id) {
		this.id = id;
	}
	
	@Override
	public String getText() {
		return text;
	}
	
	@Override
	public void setText(String text) {
		this.text = text;
	}
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isDefaultChecked() {
		return defaultChecked;
	}
	public void setDefaultChecked(boolean defaultChecked) {
		this.defaultChecked = defaultChecked;
	}
}
