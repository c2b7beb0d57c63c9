package unnamed;
// Stand-in (stubs/): a piece of the Google Play licensing client library (outside code), written from its callers.

/** Thrown when a licence key or response cannot be read. */
public class VerificationException extends Exception {

	public VerificationException(String message) {
		super(message);
	}
}
