// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.reliant.customer.type;

public class ICatchH264StreamParam extends ICatchStreamParam {
  public ICatchH264StreamParam(int width, int height, int frameRate) { this(width, height, frameRate, 0); }
  public ICatchH264StreamParam(int width, int height, int frameRate, int bitrate) { super(width, height, frameRate, bitrate); }
}
