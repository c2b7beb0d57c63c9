package unnamed;

/** Thrown by FormulaConverter.parse when a stored value cannot be read back. */
public class FormulaException extends Exception {

	public FormulaException(String message) {
		super(message);
	}
}
