package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the settings to an activity's resources.
 */
public class ActivityLayoutHelper {

	/**
	 * Sets the locale of the given code ("de", "fr", ...) on the resources; with restart the
	 * activity is recreated so that its views show the new language.
	 */
	public static void setLocale(Activity activity, String langcode, Resources res, boolean restart) {
		Locale locale = new Locale(langcode);
		Locale.setDefault(locale);
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
		if (restart) {
			activity.recreate();
		}
	}
}
