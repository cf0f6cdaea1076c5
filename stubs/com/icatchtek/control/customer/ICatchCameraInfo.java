// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;

public class ICatchCameraInfo {
  private final ICatchCameraSession session;

  ICatchCameraInfo(ICatchCameraSession session) { this.session = session; }
  public String getCameraFWVersion() throws IchInvalidSessionException { session.camera(); return "1.0.0"; }
  public String getCameraProductName() throws IchInvalidSessionException { session.camera(); return "WIFI-CAM"; }
}
