package unnamed;

/** Thrown when a licence key or response cannot be read. */
public class VerificationException extends Exception {

	public VerificationException(String message) {
		super(message);
	}
}
