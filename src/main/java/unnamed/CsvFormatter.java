package unnamed;

public class CsvFormatter {
	public static String quoteField(String s) {
		return "\"" + s.replaceAll(UiUtils.LINE_BREAK, " ") + "\"";
	}
}
