// Stand-in for a camera player library (not served by any registry). It plays nothing: it only
// keeps the player's state and reports each state change to its listener.
package com.hisilicon.camplayer;

import android.view.SurfaceHolder;
import java.io.IOException;

public class HiCamPlayer {
  public enum HiCamPlayerState { IDLE, INITIALIZED, PREPARED, STARTED, STOPPED, RELEASED }

  public interface HiCamPlayerStateListener {
    void onBufferingUpdate(HiCamPlayer player, int percent);
    void onFinish(HiCamPlayer player);
    void onError(HiCamPlayer player, String message, int extra);
    void onASRChange(HiCamPlayer player);
    void onStateChange(HiCamPlayer player, HiCamPlayerState state);
  }

  private HiCamPlayerState state = HiCamPlayerState.IDLE;
  private HiCamPlayerStateListener listener;
  private String dataSource;
  private SurfaceHolder display;

  public synchronized void setHiCamPlayerListener(HiCamPlayerStateListener listener) { this.listener = listener; }

  public synchronized void reset() {
    check(state != HiCamPlayerState.RELEASED, "reset");
    dataSource = null;
    moveTo(HiCamPlayerState.IDLE);
  }

  public synchronized void setDataSource(String url) {
    check(state == HiCamPlayerState.IDLE && url != null, "setDataSource");
    dataSource = url;
    moveTo(HiCamPlayerState.INITIALIZED);
  }

  public synchronized void setDisplay(SurfaceHolder holder) { display = holder; }

  /** Fails (onError, IOException) for a source that is not a URL. */
  public synchronized void prepare() throws IOException {
    check(state == HiCamPlayerState.INITIALIZED || state == HiCamPlayerState.STOPPED, "prepare");
    if (!dataSource.contains("://")) {
      if (listener != null) listener.onError(this, "bad source: " + dataSource, -1);
      throw new IOException("bad source: " + dataSource);
    }
    moveTo(HiCamPlayerState.PREPARED);
  }

  public synchronized void start() {
    check(state == HiCamPlayerState.PREPARED || state == HiCamPlayerState.STARTED, "start");
    moveTo(HiCamPlayerState.STARTED);
  }

  public synchronized void stop() {
    if (state != HiCamPlayerState.STARTED && state != HiCamPlayerState.PREPARED) return;
    moveTo(HiCamPlayerState.STOPPED);
  }

  public synchronized void release() {
    display = null;
    moveTo(HiCamPlayerState.RELEASED);
    listener = null;
  }

  public synchronized boolean isPlaying() { return state == HiCamPlayerState.STARTED; }
  public synchronized HiCamPlayerState getState() { return state; }

  private void check(boolean ok, String call) { if (!ok) throw new IllegalStateException(call + " in state " + state); }

  private void moveTo(HiCamPlayerState next) {
    if (next == state) return;
    state = next;
    if (listener != null) listener.onStateChange(this, next);
  }
}
