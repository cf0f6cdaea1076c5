// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.pancam.customer.type;

public class ICatchGLColor {
  public static final ICatchGLColor BLACK = new ICatchGLColor(0f, 0f, 0f);
  private final float red, green, blue;

  public ICatchGLColor(float red, float green, float blue) { this.red = red; this.green = green; this.blue = blue; }
}
