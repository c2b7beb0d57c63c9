package unnamed;

import java.util.Random;

import android.content.Context;

/**
 * Keys of extras whose names the app keeps hidden, and the random tokens of the seating plan.
 * No text is decoded: messageFor gives back the same neutral placeholder as
 * LicenseConstants.messageFor for the same id and part.
 */
public class Helper {

	public static int codeFeatureE = 0;
	public static int codeFeatureF = 0;
	public static int codeSsexes = 0;

	private static final Random RANDOM = new Random();

	public static String messageFor(int codeA, int codeB, int id, int part, Context context) {
		return LicenseConstants.messageFor(codeA, codeB, id, part, context);
	}

	/** A fresh random token (not negative); the arguments select nothing. */
	public static long random(int a, int b, int c, int d) {
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}
}
