/*
 * Writes debug messages and exception summaries to the Android log under tag TAPU, putting a fixed
 * text in place of null messages.
 */
package unnamed;

import android.util.Log;

public class DebugLog {

  public static void logMessage(String text) {
    if (text == null) {
      text = "ERROR WITHOUT MESSAGE !!!";
    }
    Log.d("TAPU", text);
  }

  public static void logException(Exception text) {
    Log.d("TAPU", text.getMessage() + "  Cause: " + (text.getCause() != null ? text.getCause().getMessage() : null));
  }
}
