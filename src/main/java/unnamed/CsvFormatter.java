/*
 * Wraps a value in double quotes, doubling embedded quotes and replacing line breaks with spaces,
 * e.g. a"b becomes "a""b".
 */
package unnamed;

public class CsvFormatter {
	public static String quoteField(String s) {
		return "\"" + s.replace("\"", "\"\"").replaceAll(UiUtils.LINE_BREAK, " ") + "\"";
	}
}
