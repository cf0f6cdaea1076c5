// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.reliant.customer.type;

public class ICatchJPEGStreamParam extends ICatchStreamParam {
  public ICatchJPEGStreamParam(int width, int height, int frameRate, int bitrate) { super(width, height, frameRate, bitrate); }
}
