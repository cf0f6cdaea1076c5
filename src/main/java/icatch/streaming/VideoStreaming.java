/*
 * Starts a PanoramaVideoPlayback and runs one daemon polling thread per successful play call,
 * which reports position changes. The frameThread field is that thread's permission to run, and
 * stopFrames takes it away before play, stop and compelStop go on. The view and drawing sizes are
 * only stored, under the object's lock.
 */
package icatch.streaming;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import com.icatchtek.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.icatchtek.reliant.customer.type.ICatchFile;
import icatch.PanoramaVideoPlayback;

/**
 * Plays a camera video: while it plays, the current frame time goes to the listener on the main
 * thread every 100 ms. Nothing is decoded or drawn, so the surface and area calls only take note.
 */
public class VideoStreaming {
  /**
   * Polling period of reportFrames, so at most ten reports go out per second.
   */
  private static final long FRAME_INTERVAL_MS = 100;
  private final PanoramaVideoPlayback playback;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile VideoFramePtsChangedListener ptsListener;
  /**
   * Volatile so the polling thread sees stopFrames clear it; a thread keeps looping only while
   * this field holds that very thread.
   */
  private volatile Thread frameThread;
  private int viewWidth, viewHeight, drawWidth, drawHeight;

  public VideoStreaming(PanoramaVideoPlayback playback) { this.playback = playback; }

  public void initSurface(boolean enableRender, SurfaceHolder holder, int fileWidth, int fileHeight) {}
  public synchronized void setViewParam(int width, int height) { viewWidth = width; viewHeight = height; }
  public synchronized void setSurfaceViewArea() { setDrawingArea(viewWidth, viewHeight); }
  public synchronized void setDrawingArea(int width, int height) { drawWidth = width; drawHeight = height; }
  public void setFramePtsChangedListener(VideoFramePtsChangedListener listener) { ptsListener = listener; }

  public boolean play(ICatchFile file, boolean disableAudio, boolean fromRemote) throws IchGLFormatNotSupportedException {
    // Ends any earlier polling thread before a new one is made.
    stopFrames();
    // On a failed start no thread is made and the listener hears nothing.
    if (!playback.play(file)) return false;
    Thread thread = new Thread(this::reportFrames, "video-frames");
    thread.setDaemon(true);
    frameThread = thread;
    thread.start();
    return true;
  }

  public boolean videoSeek(int seconds) { return playback.seek(seconds); }
  public boolean resumePlayback() { return playback.resumePlayback(); }

  public boolean stop() {
    stopFrames();
    return playback.stop();
  }

  /** Stops and also drops the listener. */
  public boolean compelStop() {
    // Cleared before stopping, so reports already posted to the main thread find no listener and
    // are dropped.
    ptsListener = null;
    return stop();
  }

  private void stopFrames() {
    // The field is cleared before the interrupt, so the loop's identity check fails even if the
    // interrupt arrives outside sleep.
    Thread thread = frameThread;
    frameThread = null;
    if (thread != null) thread.interrupt();
  }

  private void reportFrames() {
    double last = -1;
    while (frameThread == Thread.currentThread()) {
      // While paused or stopped the last value is reused, so nothing is posted.
      final double pts = playback.isPlaying() ? playback.getCurrentPosition() : last;
      // last starts at -1, so a first position of 0.0 is reported; positions 0.0, 0.1, 0.1 give
      // two reports.
      if (pts != last) {
        last = pts;
        mainHandler.post(() -> {
          VideoFramePtsChangedListener listener = ptsListener;
          if (listener != null) listener.onFramePtsChanged(pts);
        });
      }
      try {
        Thread.sleep(FRAME_INTERVAL_MS);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}
