/*
 * Holds a name, an id and a checked flag for one entry of CheckableItemList; id starts at -1.
 */
package unnamed;

public class CheckableItem2 {

	String name = "";
	int index = -1;
	long id = -1;
	boolean checked = false;

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}


}
