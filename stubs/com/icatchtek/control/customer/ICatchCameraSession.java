// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.StandInCamera;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;

/** A control session with the one camera; its clients work only while it is prepared. */
public class ICatchCameraSession {
  private boolean prepared;
  private final ICatchCameraControl control = new ICatchCameraControl(this);
  private final ICatchCameraProperty property = new ICatchCameraProperty(this);
  private final ICatchCameraPlayback playback = new ICatchCameraPlayback(this);
  private final ICatchCameraInfo info = new ICatchCameraInfo(this);

  public static ICatchCameraSession createSession() { return new ICatchCameraSession(); }

  /** Connects over a prepared transport; false if the transport was not prepared. */
  public synchronized boolean prepareSession(ICatchINETTransport transport) {
    if (transport == null || !transport.isPrepared()) return false;
    StandInCamera.get().connect(transport.getIp());
    prepared = true;
    return true;
  }

  public synchronized boolean destroySession() {
    boolean was = prepared;
    prepared = false;
    return was;
  }

  synchronized StandInCamera camera() throws IchInvalidSessionException {
    if (!prepared) throw new IchInvalidSessionException("session not prepared");
    return StandInCamera.get();
  }

  public ICatchCameraControl getControlClient() throws IchInvalidSessionException { camera(); return control; }
  public ICatchCameraProperty getPropertyClient() throws IchInvalidSessionException { camera(); return property; }
  public ICatchCameraPlayback getPlaybackClient() throws IchInvalidSessionException { camera(); return playback; }
  public ICatchCameraInfo getInfoClient() throws IchInvalidSessionException { camera(); return info; }
}
