// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.pancam.customer;

import com.icatchtek.pancam.customer.type.ICatchGLColor;
import com.icatchtek.pancam.customer.type.ICatchGLDisplayPPI;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;

/** The display session with the camera: live preview, video playback and their events. */
public class ICatchPancamSession {
  private final ICatchIPancamControl control = new ICatchIPancamControl();
  private final ICatchIPancamPreview preview = new ICatchIPancamPreview();
  private final ICatchIPancamVideoPlayback videoPlayback = new ICatchIPancamVideoPlayback();

  public static ICatchPancamSession createSession() { return new ICatchPancamSession(); }

  /** False if the transport was not prepared. */
  public boolean prepareSession(ICatchINETTransport transport, ICatchGLColor background, ICatchGLDisplayPPI ppi) {
    return transport != null && transport.isPrepared();
  }

  public ICatchIPancamControl getControl() { return control; }
  public ICatchIPancamPreview getPreview() { return preview; }
  public ICatchIPancamVideoPlayback getVideoPlayback() { return videoPlayback; }
}
