package unnamed;
// Stand-in (stubs/): a piece of the Google Play licensing client library (outside code), written from its callers.

/** Base64 text to bytes, for the licence key; bad text gives VerificationException. */
public class Base64 {

	public static byte[] decode(String text) throws VerificationException {
		try {
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new VerificationException(e.getMessage());
		}
	}
}
