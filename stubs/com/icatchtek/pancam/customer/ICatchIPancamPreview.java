// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.pancam.customer;

import com.icatchtek.reliant.customer.type.ICatchStreamParam;

/** The live stream: started with a stream param, stopped; it decodes nothing. */
public class ICatchIPancamPreview {
  private ICatchStreamParam param;

  /** False when already streaming or without a param. */
  public synchronized boolean start(ICatchStreamParam param, boolean enableAudio) {
    if (this.param != null || param == null) return false;
    this.param = param;
    return true;
  }

  public synchronized boolean stop() {
    boolean was = param != null;
    param = null;
    return was;
  }

  public synchronized boolean isStreaming() { return param != null; }
}
