package unnamed;

/** Small text helpers for cell labels. */
public class TextUtilsHelper {

	/** The text, or the fallback when the text is null or empty. */
	public static String textOrDefault(String text, String fallback) {
		return text == null || text.length() == 0 ? fallback : text;
	}
}
