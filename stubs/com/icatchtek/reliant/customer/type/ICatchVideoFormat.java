// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.reliant.customer.type;

/** The live stream's format; codec 41 is H.264, 64 MJPEG. */
public class ICatchVideoFormat {
  private final int codec, videoW, videoH, bitrate, frameRate;

  public ICatchVideoFormat(int codec, int videoW, int videoH, int bitrate, int frameRate) {
    this.codec = codec; this.videoW = videoW; this.videoH = videoH; this.bitrate = bitrate; this.frameRate = frameRate;
  }

  public int getCodec() { return codec; }
  public int getVideoW() { return videoW; }
  public int getVideoH() { return videoH; }
  public int getBitrate() { return bitrate; }
  public int getFrameRate() { return frameRate; }

  @Override
  public String toString() { return "codec=" + codec + " " + videoW + "x" + videoH + " br=" + bitrate + " fps=" + frameRate; }
}
