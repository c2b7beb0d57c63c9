/*
 * Stores string preferences in encoded form. putValue encodes each value through the
 * FormulaConverter and collects it in one editor that is shared until commit. getValue decodes a
 * stored value, falling back to the supplied default when the key is absent or decoding fails.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Wraps {@link SharedPreferences} and passes every stored value through a
 * {@link FormulaConverter} when reading or writing it.
 */
public class ObfuscatedPreferences{

	private final SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private final FormulaConverter obfuscator;

	public ObfuscatedPreferences(SharedPreferences prefs, FormulaConverter obfuscator) {
		this.preferences = prefs;
		this.obfuscator = obfuscator;
		editor = null;
	}

	public void putValue(String key, String value) {
		// The editor is created on the first put and reused by every later put until commit, so
		// several values are written together.
		if (editor == null) {
			editor = preferences.edit();
		}
		String obfuscatedValue = obfuscator.format(value);
		editor.putString(key, obfuscatedValue);
	}

	public String getValue(String key, String defValue) {
		String str = preferences.getString(key, null);
		if (str != null) {
			try {
				defValue = obfuscator.parse(str);
			} catch (FormulaException e) {
				Log.w("PreferenceObfuscator",
						"Validation error while reading preference: " + key);
			}
		}
		return defValue;
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			// Dropping the editor makes the next putValue start a fresh batch; commit without any
			// pending put does nothing.
			editor = null;
		}
	}
}
