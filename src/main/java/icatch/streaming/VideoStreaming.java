package icatch.streaming;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import com.icatchtek.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.icatchtek.reliant.customer.type.ICatchFile;
import icatch.PanoramaVideoPlayback;

/**
 * Plays a camera video on a surface: it keeps the drawing area (the video fitted into the view)
 * and, while the video plays, reports the current frame time to the listener on the main thread
 * every 100 ms. Nothing is decoded.
 */
public class VideoStreaming {
  private static final long FRAME_INTERVAL_MS = 100;
  private final PanoramaVideoPlayback playback;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile VideoFramePtsChangedListener ptsListener;
  private volatile Thread frameThread;
  private SurfaceHolder holder;
  private int fileWidth, fileHeight, viewWidth, viewHeight, drawWidth, drawHeight;

  public VideoStreaming(PanoramaVideoPlayback playback) {
    this.playback = playback;
  }

  public synchronized void initSurface(boolean enableRender, SurfaceHolder holder, int fileWidth, int fileHeight) {
    this.holder = holder;
    this.fileWidth = fileWidth;
    this.fileHeight = fileHeight;
  }

  public synchronized void setViewParam(int width, int height) {
    viewWidth = width;
    viewHeight = height;
  }

  /** Fits the video's aspect into the view; the whole view when the video size is not known. */
  public synchronized void setSurfaceViewArea() {
    if (fileWidth <= 0 || fileHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
      setDrawingArea(viewWidth, viewHeight);
    } else if ((long) viewWidth * fileHeight > (long) viewHeight * fileWidth) {
      setDrawingArea(viewHeight * fileWidth / fileHeight, viewHeight);
    } else {
      setDrawingArea(viewWidth, viewWidth * fileHeight / fileWidth);
    }
  }

  public synchronized void setDrawingArea(int width, int height) {
    drawWidth = width;
    drawHeight = height;
  }

  public void setFramePtsChangedListener(VideoFramePtsChangedListener listener) {
    ptsListener = listener;
  }

  public boolean play(ICatchFile file, boolean disableAudio, boolean fromRemote) throws IchGLFormatNotSupportedException {
    stopFrames();
    if (!playback.play(file)) return false;
    Thread thread = new Thread(this::reportFrames, "video-frames");
    thread.setDaemon(true);
    frameThread = thread;
    thread.start();
    return true;
  }

  public boolean videoSeek(int seconds) {
    return playback.seek(seconds);
  }

  public boolean resumePlayback() {
    return playback.resumePlayback();
  }

  public boolean stop() {
    stopFrames();
    return playback.stop();
  }

  /** Stops and also lets go of the surface and the listener. */
  public boolean compelStop() {
    boolean stopped = stop();
    synchronized (this) {
      holder = null;
    }
    ptsListener = null;
    return stopped;
  }

  private void stopFrames() {
    Thread thread = frameThread;
    frameThread = null;
    if (thread != null) thread.interrupt();
  }

  private void reportFrames() {
    double last = -1;
    while (frameThread == Thread.currentThread()) {
      if (playback.isPlaying()) {
        final double pts = playback.getCurrentPosition();
        if (pts != last) {
          last = pts;
          mainHandler.post(() -> {
            VideoFramePtsChangedListener listener = ptsListener;
            if (listener != null) listener.onFramePtsChanged(pts);
          });
        }
      }
      try {
        Thread.sleep(FRAME_INTERVAL_MS);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}
