package unnamed;

/**
 * Parts of the app that can be switched off; both are on.
 */
public class FeatureFlags {

	/** User scripts (script folder, script run). */
	public static boolean scriptsEnabled = true;
	/** Backup to a WLAN folder. */
	public static boolean wlanEnabled = true;
}
