package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds the add-on apps that are installed beside this app. An add-on is a separate package
 * named after this app's package with the add-on's suffix; its pages, menus and fields are
 * offered only when it is installed.
 */
public class AddonDetector {

	public static boolean hasEp2Installed = false;
	public static boolean hasEp3Installed = false;
	public static boolean hasExwiInstalled = false;
	public static boolean hasLearnNamesInstalled = false;
	/** The year planning add-on: reports of the planned cycles. */
	public static boolean hasReportAddon = false;
	/** Competences of marks; no add-on sets it. */
	public static boolean competencesInstalled = false;

	private static boolean isInstalled(Context context, String suffix) {
		try {
			context.getPackageManager().getPackageInfo(context.getPackageName() + "." + suffix, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void checkEp2(Context context) {
		hasEp2Installed = isInstalled(context, "ep2");
	}

	public static void checkEp3(Context context) {
		hasEp3Installed = isInstalled(context, "ep3");
	}

	public static void checkExwi(Context context) {
		hasExwiInstalled = isInstalled(context, "exwi");
	}

	public static void checkLearnNames(Context context) {
		hasLearnNamesInstalled = isInstalled(context, "learnnames");
	}

	public static void detectYear(Context context) {
		hasReportAddon = isInstalled(context, "year");
	}
}
