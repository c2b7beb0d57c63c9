/*
 * Entry with text, description and id, where text and id are inherited from NamedItem. The filter
 * dialogs match on text and description and set checked through setChecked from their checkbox
 * listeners.
 */
package unnamed;

public class DescribedItem extends NamedItem {

	private boolean flag = false;
	private boolean checked = false;
	private long extraId = -1;
	private String description = "";

	public DescribedItem(String text, String description, long id) {
		this.id   = id;
		this.text = text;
		this.description = description;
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

	public String getDescription() {
		return description;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
