package unnamed;
// Stand-in (stubs/): a piece of the Google Play licensing client library (outside code), written from its callers.

/** Told the outcome of one LicenseChecker.checkLicense call. */
public interface LicenseCallback {

	/** Errors of the app's own set-up, as opposed to a licence answer. */
	enum LicenseError {
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID,
		NOT_MARKET_MANAGED,
		INVALID_PUBLIC_KEY,
		MISSING_PERMISSION
	}

	void onAllow();

	void onDenied();

	void onError(LicenseError error);
}
