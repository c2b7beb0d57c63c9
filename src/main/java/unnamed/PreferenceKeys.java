package unnamed;

/**
 * Keys of settings whose names the app keeps hidden. The names are not held here: getKey gives
 * back a neutral placeholder built from the key alone, the same on every call, so a value stored
 * under it is read back under it.
 */
public class PreferenceKeys {

	/** The selected time period. */
	public static final int selectedPeriod = 1;

	public static String getKey(int id) {
		return "pk" + id;
	}
}
