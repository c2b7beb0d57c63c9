package unnamed;

/**
 * Holder of the result type a Resolver gives back for a row id string.
 */
public class Lookup {

	/** The row found for an id string: its id and its text. */
	public static class SearchResult {
		private long id = -1;
		private String text = "";

		public long getId() { return id; }
		public void setId(long id) { this.id = id; }
		public String getText() { return text; }
		public void setText(String text) { this.text = text; }
	}
}
