// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.pancam.customer;

import com.icatchtek.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.icatchtek.reliant.customer.StandInCamera;
import com.icatchtek.reliant.customer.type.ICatchFile;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a video file of the camera: it keeps the position by the clock (no decoding), reports the
 * file fully cached when play starts (events 72 state 1 then 2, and 69 progress), and reports the
 * end (event 67) when the position reaches the length.
 */
public class ICatchIPancamVideoPlayback {
  private static final int EVENT_PLAYING_ENDED = 67, EVENT_CACHING_PROGRESS = 69, EVENT_CACHING_CHANGED = 72;
  private static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;
  private int state = STOPPED;
  private double length, basePosition;
  private long startedAt;
  private Timer timer;
  private TimerTask endTask;

  /** False for a file the camera does not have; a photo throws IchGLFormatNotSupportedException. */
  public synchronized boolean play(ICatchFile file) throws IchGLFormatNotSupportedException {
    StandInCamera camera = StandInCamera.get();
    ICatchFile found = camera.find(file.getFileHandle());
    if (found == null) return false;
    if (found.getFileType() != StandInCamera.TYPE_VIDEO) throw new IchGLFormatNotSupportedException("not a video: " + found.getFileName());
    length = found.getFileDuration();
    basePosition = 0;
    startedAt = System.currentTimeMillis();
    state = PLAYING;
    camera.firePancam(EVENT_CACHING_CHANGED, 1, 0, 0);
    camera.firePancam(EVENT_CACHING_PROGRESS, 100, 0, length);
    camera.firePancam(EVENT_CACHING_CHANGED, 2, 0, 0);
    scheduleEnd();
    return true;
  }

  public synchronized boolean pause() {
    if (state != PLAYING) return false;
    basePosition = getCurrentPosition();
    state = PAUSED;
    cancelEnd();
    return true;
  }

  public synchronized boolean resume() {
    if (state == STOPPED) return false;
    if (state == PAUSED) {
      startedAt = System.currentTimeMillis();
      state = PLAYING;
      scheduleEnd();
    }
    return true;
  }

  public synchronized boolean seek(double seconds) {
    if (state == STOPPED || seconds < 0 || seconds > length) return false;
    basePosition = seconds;
    startedAt = System.currentTimeMillis();
    if (state == PLAYING) scheduleEnd();
    return true;
  }

  public synchronized boolean stop() {
    cancelEnd();
    state = STOPPED;
    basePosition = 0;
    return true;
  }

  public synchronized boolean isPlaying() { return state == PLAYING; }

  /** Seconds from the start. */
  public synchronized double getCurrentPosition() {
    if (state != PLAYING) return basePosition;
    return Math.min(length, basePosition + (System.currentTimeMillis() - startedAt) / 1000.0);
  }

  public synchronized double getLength() { return length; } // Seconds.

  private void scheduleEnd() {
    cancelEnd();
    if (timer == null) timer = new Timer("video-playback", true);
    endTask = new TimerTask() {
      @Override
      public void run() { ended(this); }
    };
    timer.schedule(endTask, (long) ((length - basePosition) * 1000));
  }

  private void cancelEnd() {
    if (endTask != null) endTask.cancel();
    endTask = null;
  }

  private void ended(TimerTask task) {
    synchronized (this) {
      if (task != endTask) return;
      endTask = null;
      state = STOPPED;
      basePosition = length;
    }
    StandInCamera.get().firePancam(EVENT_PLAYING_ENDED, 0, 0, length);
  }
}
