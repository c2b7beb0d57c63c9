package unnamed;
// Stand-in (stubs/): a piece of the Google Play licensing client library (outside code), written from its callers.

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;

/**
 * One licence request and the check of its answer: the answer's signature, nonce and package must
 * match before a "licensed" answer counts. Answers: 0 licensed, 1 not licensed, 2 licensed with an
 * old key; other codes are service errors and go to the policy as RETRY.
 */
public class LicenseRequest {

	public static final int LICENSED = 0;
	public static final int NOT_LICENSED = 1;
	public static final int LICENSED_OLD_KEY = 2;
	public static final int NOT_MARKET_MANAGED = 3;
	public static final int INVALID_PACKAGE_NAME = 0x102;
	public static final int NON_MATCHING_UID = 0x103;

	private final LicenseCallback2 policy;
	private final LicensedResponder responder;
	private final LicenseCallback callback;
	private final int nonce;
	private final String packageName;
	private final String versionCode;

	public LicenseRequest(LicenseCallback2 policy, LicensedResponder responder, LicenseCallback callback,
			int nonce, String packageName, String versionCode) {
		this.policy = policy;
		this.responder = responder;
		this.callback = callback;
		this.nonce = nonce;
		this.packageName = packageName;
		this.versionCode = versionCode;
	}

	public LicenseCallback getCallback() {
		return callback;
	}

	public int getNonce() {
		return nonce;
	}

	public String getPackageName() {
		return packageName;
	}

	public void verify(PublicKey publicKey, int responseCode, String signedData, String signature) {
		LicenseDetails details = null;
		if (responseCode == LICENSED || responseCode == NOT_LICENSED || responseCode == LICENSED_OLD_KEY) {
			try {
				Signature sig = Signature.getInstance("SHA1withRSA");
				sig.initVerify(publicKey);
				sig.update(signedData.getBytes(StandardCharsets.UTF_8));
				if (!sig.verify(Base64.decode(signature))) {
					deny(null);
					return;
				}
				details = LicenseDetails.parse(signedData);
			} catch (Exception e) {
				// unsigned, badly signed or unreadable answers count as not licensed
				deny(null);
				return;
			}
			if (details.responseCode != responseCode || details.nonce != nonce
					|| !packageName.equals(details.packageName) || details.userId.length() == 0) {
				deny(details);
				return;
			}
		}
		switch (responseCode) {
		case LICENSED:
		case LICENSED_OLD_KEY:
			LicenseCallback2.LicenseResult result = responder.isDeviceAllowed(details.userId);
			policy.onLicenseResult(result, details);
			if (policy.isLicensed()) {
				callback.onAllow();
			} else {
				callback.onDenied();
			}
			break;
		case NOT_LICENSED:
			deny(details);
			break;
		case NOT_MARKET_MANAGED:
			callback.onError(LicenseCallback.LicenseError.NOT_MARKET_MANAGED);
			break;
		case INVALID_PACKAGE_NAME:
			callback.onError(LicenseCallback.LicenseError.INVALID_PACKAGE_NAME);
			break;
		case NON_MATCHING_UID:
			callback.onError(LicenseCallback.LicenseError.NON_MATCHING_UID);
			break;
		default:
			policy.onLicenseResult(LicenseCallback2.LicenseResult.RETRY, null);
			if (policy.isLicensed()) {
				callback.onAllow();
			} else {
				callback.onDenied();
			}
		}
	}

	private void deny(LicenseDetails details) {
		policy.onLicenseResult(LicenseCallback2.LicenseResult.NOT_LICENSED, details);
		callback.onDenied();
	}
}
