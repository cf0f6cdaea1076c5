/*
 * Static wrappers that pass a tag and a message to android.util.Log at debug, info and error
 * level.
 */
package icatch;

import android.util.Log;

/** Log lines of the camera helpers. */
public final class AppLog {
  /**
   * The private constructor means no instances are ever made.
   */
  private AppLog() {}
  public static void d(String tag, String message) { Log.d(tag, message); }
  public static void i(String tag, String message) { Log.i(tag, message); }
  public static void e(String tag, String message) { Log.e(tag, message); }
}
