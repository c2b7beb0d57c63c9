package unnamed;
// Stand-in (stubs/): a piece of the Google Play licensing client library (outside code), written from its callers.

/**
 * The fields of a signed licence answer: "code|nonce|package|version|user|timestamp", optionally
 * followed by ":" and extras.
 */
public class LicenseDetails {

	public int responseCode;
	public int nonce;
	public String packageName;
	public String versionCode;
	public String userId;
	public long timestamp;
	public String extra;

	public static LicenseDetails parse(String signedData) throws VerificationException {
		String main = signedData;
		String extra = "";
		int colon = signedData.indexOf(':');
		if (colon >= 0) {
			main = signedData.substring(0, colon);
			extra = signedData.substring(colon + 1);
		}
		String[] f = main.split("\\|", -1);
		if (f.length < 6) {
			throw new VerificationException("wrong field count");
		}
		LicenseDetails d = new LicenseDetails();
		try {
			d.responseCode = Integer.parseInt(f[0]);
			d.nonce = Integer.parseInt(f[1]);
			d.timestamp = Long.parseLong(f[5]);
		} catch (NumberFormatException e) {
			throw new VerificationException(e.getMessage());
		}
		d.packageName = f[2];
		d.versionCode = f[3];
		d.userId = f[4];
		d.extra = extra;
		return d;
	}
}
