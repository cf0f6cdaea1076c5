// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.reliant.customer.type;

/** What a live stream is asked for. */
public abstract class ICatchStreamParam {
  private final int width, height, frameRate, bitrate;

  protected ICatchStreamParam(int width, int height, int frameRate, int bitrate) {
    this.width = width; this.height = height; this.frameRate = frameRate; this.bitrate = bitrate;
  }

  public long getWidth() { return width; }
  public long getHeight() { return height; }
  public int getFrameRate() { return frameRate; }
  public int getBitrate() { return bitrate; }
}
