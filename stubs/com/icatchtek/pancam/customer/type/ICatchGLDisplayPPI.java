// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.pancam.customer.type;

public class ICatchGLDisplayPPI {
  private final double xdpi, ydpi;

  public ICatchGLDisplayPPI(double xdpi, double ydpi) { this.xdpi = xdpi; this.ydpi = ydpi; }
}
