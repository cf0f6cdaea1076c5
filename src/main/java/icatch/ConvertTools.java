package icatch;

import java.util.Locale;

public final class ConvertTools {
  private ConvertTools() {}

  /** "mm:ss", or "h:mm:ss" from one hour on; 75 gives "01:15", 3725 gives "1:02:05". */
  public static String secondsToMinuteOrHours(int seconds) {
    // Negative input shows as "00:00".
    int s = Math.max(0, seconds);
    if (s < 3600) return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    // The minutes wrap at 60 here: 3725 gives 62 minutes, shown as "02".
    return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
  }
}
