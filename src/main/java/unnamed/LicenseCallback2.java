package unnamed;

/**
 * LicenseCallback2 receives the results of a license check.
 */
public interface LicenseCallback2 {

	/**
	 * LicenseResult is an enumeration to document the possible states of a license check.
	 */
	enum LicenseResult {
		LICENSED,
		NOT_LICENSED,
		RETRY
	}

	boolean isLicensed();

	/**
	 * Called with one of the three results above and its details.
	 */
	void onLicenseResult(LicenseResult licenseResult, LicenseDetails licenseDetails);
}
