package unnamed;
// Stand-in (stubs/): a piece of the Google Play licensing client library (outside code), written from its callers.

/**
 * Decides, for a licensed answer, whether this device may use the licence. No per-user device
 * limit is kept, so a valid licensed answer stays licensed.
 */
public class LicensedResponder {

	public LicenseCallback2.LicenseResult isDeviceAllowed(String userId) {
		return LicenseCallback2.LicenseResult.LICENSED;
	}
}
