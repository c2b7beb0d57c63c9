package unnamed;

/**
 * Ids of extra keys whose text LicenseConstants.messageFor gives back; the receiving screen reads
 * the extra under the key made from the same id.
 */
public class ExtraKeys {

	/** Key of the date (row id) extra sent by ActivityLauncher.startSubjectList. */
	public static final int DATE_CODE = 2;
}
