package unnamed;

import android.content.Context;
import android.content.Intent;

import de.galralor.androclass_d.main.CLOV;

/**
 * Whether the seating plan screen is part of this installation.
 */
public class SeatPlanUtils {

	/** The seating plan screen is there (its pages, menus and settings are offered). */
	public static boolean foundApp = false;

	/** Looks the seating plan screen up in the installed app and sets foundApp. */
	public static void checkForApp(Context context) {
		foundApp = context.getPackageManager().resolveActivity(new Intent(context, CLOV.class), 0) != null;
	}
}
