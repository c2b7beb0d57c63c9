package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Shows the list of changes from the assets.
 */
public class ChangelogDialog {

	public static boolean show2(Activity activity, SharedPreferences prefs) {
		return AssetDialogs.showAssetDialog(activity, "changelog.txt", R.string.h5_changelog);
	}
}
