/*
 * Wraps the SDK video playback. Every method checks for a null playback first and returns false or
 * 0 instead of calling it.
 */
package icatch;

import com.icatchtek.pancam.customer.ICatchIPancamVideoPlayback;
import com.icatchtek.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.icatchtek.reliant.customer.type.ICatchFile;

/** Playback of one camera video; positions in seconds, the length in hundredths of a second. */
public class PanoramaVideoPlayback {
  private final ICatchIPancamVideoPlayback playback;

  public PanoramaVideoPlayback(ICatchIPancamVideoPlayback playback) { this.playback = playback; }

  public boolean play(ICatchFile file) throws IchGLFormatNotSupportedException {
    // IchGLFormatNotSupportedException from the SDK passes straight to the caller.
    return playback != null && playback.play(file);
  }

  public boolean stop() { return playback != null && playback.stop(); }
  public boolean pausePlayback() { return playback != null && playback.pause(); }
  public boolean resumePlayback() { return playback != null && playback.resume(); }
  public boolean seek(double seconds) { return playback != null && playback.seek(seconds); }
  public boolean isPlaying() { return playback != null && playback.isPlaying(); }
  /**
   * Position is in seconds, as a double, and is 0 with no playback.
   */
  public double getCurrentPosition() { return playback == null ? 0 : playback.getCurrentPosition(); }
  /**
   * Seconds become rounded hundredths, so 12.3456 gives 1234.56 and then 1235; the long result is
   * cast down to int.
   */
  public int getLength() { return playback == null ? 0 : (int) Math.round(playback.getLength() * 100); } // Hundredths of a second.
}
