// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.pancam.customer.surface;

import android.view.Surface;
import com.icatchtek.pancam.customer.exception.IchGLSurfaceNotSetException;

/** A surface to draw on and the viewport within it. */
public class ICatchSurfaceContext {
  private final Surface surface;
  private final int[] viewPort = new int[4];

  public ICatchSurfaceContext(Surface surface) { this.surface = surface; }

  public void setViewPort(int x, int y, int width, int height) throws IchGLSurfaceNotSetException {
    if (surface == null) throw new IchGLSurfaceNotSetException("no surface");
    viewPort[0] = x; viewPort[1] = y; viewPort[2] = width; viewPort[3] = height;
  }
}
