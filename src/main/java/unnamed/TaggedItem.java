/*
 * Adds a string value to a DescribedItem; TaggedFilterDialog.addTaggedItem creates these.
 */
package unnamed;

public class TaggedItem extends DescribedItem {

	private String value = "";

	public TaggedItem(String text, String description, long id, String value) {
		super(text, description, id);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
