package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.Date;

/**
 * Licence gates and the hidden-text helpers of the app.
 *
 * The texts the callers ask for (folder and file names, extra keys, messages) are not held here:
 * decodeString, buildPath and messageFor give back neutral placeholders built from the text's key
 * alone (seed and factor arguments do not change the result), so one key gives one name on every
 * call. The licence gates answer "not licensed": no licence is known to the app.
 *
 * An instance is a licence's validity period (Main.licenseInfo); without a licence there is none.
 */
public class LicenseConstants {

	/** Arguments the callers pass along; the placeholders do not depend on them. */
	public static final int DIR_GROUP = 20;
	public static final int DIR_ENTRY = 25;
	public static int decodeSeed = 0;
	public static int decodeFactor = 0;
	public static int codeZeroA = 0;
	public static int codeZeroB = 0;
	public static int codeFour = 0;
	public static int codeFive = 0;
	public static int codeTwentySix = 0;
	public static int codeFeatureB = 0;
	public static int codeFeatureE = 0;
	public static int codeFeatureF = 0;
	public static int codeFeatureG = 0;

	/** A folder or file name below the storage root; it starts with the separator. */
	public static String decodeString(int seed, int factor, int id, int part, Context context) {
		return "/d" + id;
	}

	/** The same names as decodeString, for the backup folders. */
	public static String buildPath(int seed, int factor, int id, int part, Context context) {
		return decodeString(seed, factor, id, part, context);
	}

	/**
	 * An extra key or message, the same for the same id and part whatever codes are current, so
	 * the sender and the receiving screen meet on one key. Nothing is shown.
	 */
	public static String messageFor(int codeA, int codeB, int id, int part, Context context) {
		return "m" + id + "_" + part;
	}

	/** Licence gate: not licensed. */
	public static boolean checkGate(int first, int second, int code, int part, Context context) {
		return false;
	}

	/** Licence check of the mark dialog: with no licence known there is nothing to unlock. */
	public static void verify(Activity activity) {
	}

	/** A licence gate: the current time once the licence matches; 0 while the licence service refuses. */
	public static long timeIfMatch(int a, int b, int c, int d) {
		return 0L;
	}

	/** A new id for a calendar series: the current time, never below 0. */
	public static long generateId(int a, int b, int c, int d) {
		return System.currentTimeMillis();
	}

	/** True on a ChromeOS device running Android apps (their device names end in "_cheets"). */
	public static boolean isChromiumBuild(Context context) {
		return Build.DEVICE != null && Build.DEVICE.endsWith("_cheets");
	}

	private Date validFrom;
	private Date validTo;

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	/** True when the day lies in the validity period (an open end counts as unbounded). */
	public boolean isValidOn(Date day) {
		return (validFrom == null || !day.before(validFrom)) && (validTo == null || !day.after(validTo));
	}
}
