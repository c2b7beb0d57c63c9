/*
 * Keeps entries in two lists that addItem grows together, so index i in items and names is the
 * same entry; getCheckedStates, getNamesArray and setCheckedAt all rely on that shared order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CheckableItemList {

	private List<CheckableItem2> items = new ArrayList<CheckableItem2>();
	/**
	 * Public, so adding or removing here without doing the same in items breaks the index pairing.
	 */
	public List<String> names          = new ArrayList<String>();

	public CheckableItem2 addItem(String name, long id, boolean checked) {
		CheckableItem2 item = new CheckableItem2();
		item.setName(name);
		item.setId(id);
		item.setChecked(checked);
		items.add(item);
		names.add(name);
		return item;
	}

	public boolean[] getCheckedStates(){
		boolean[] states = new boolean[items.size()];
		int i = 0;
		for (CheckableItem2 item : items) {
			states[i] = item.isChecked();
			i++;
		}
		return states;
	}

	/**
	 * Returns the state of the first entry with this id, and false for an unknown id.
	 */
	public boolean isCheckedById(long id) {
		for (CheckableItem2 item : items) {
			if (item.getId()==id) {
				return item.isChecked();
			}
		}
		return false;
	}

	public List<CheckableItem2> getItems() {
		return items;
	}

	public String[] getNamesArray() {
		// Uses an array sized to the list: with no names, the result is an empty array.
		String[] array = new String[names.size()];
		return names.toArray(array);
	}

	/**
	 * Positions outside 0..size-1 are ignored silently.
	 */
	public void setCheckedAt(int position, boolean checked) {
		if (position>=0 && position<items.size()) {
			CheckableItem2 item = items.get(position);
			item.setChecked(checked);
		}
	}

}
