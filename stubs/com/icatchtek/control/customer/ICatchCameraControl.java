// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.StandInCamera;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.type.ICatchEvent;

/** Modes, shooting, zoom, card and battery of the camera, and its event listeners. */
public class ICatchCameraControl {
  private final ICatchCameraSession session;

  ICatchCameraControl(ICatchCameraSession session) { this.session = session; }
  private StandInCamera cam() throws IchInvalidSessionException { return session.camera(); }
  public boolean isSDCardExist() throws IchInvalidSessionException { return cam().isSdCardPresent(); }
  public int getFreeSpaceInImages() throws IchInvalidSessionException { return cam().freeSpaceInImages(); }

  /** Seconds of video that still fit on the card. */
  public int getRemainRecordingTime() throws IchInvalidSessionException { return cam().remainRecordingTime(); }

  /** 42 video, 3 photo, 7 time-lapse still, 8 time-lapse video. */
  public int getCurrentCameraMode() throws IchInvalidSessionException { return cam().mode(); }
  public int getCurrentBatteryLevel() throws IchInvalidSessionException { return cam().batteryLevel(); }

  /** 1 photo, 2 video, 3 time-lapse still, 4 time-lapse video. */
  public boolean changePreviewMode(int mode) throws IchInvalidSessionException { return cam().changePreviewMode(mode); }

  /** 0 starts the mode's action, 1 stops it. */
  public boolean performPreviewAction(int action) throws IchInvalidSessionException { return cam().previewAction(action); }
  public boolean zoomIn() throws IchInvalidSessionException { return cam().zoom(true); }
  public boolean zoomOut() throws IchInvalidSessionException { return cam().zoom(false); }

  /** 1 zooms in one step, 0 out. */
  public boolean performZoom(int direction) throws IchInvalidSessionException {
    return (direction == 0 || direction == 1) && cam().zoom(direction == 1);
  }

  public boolean performStillCapture() throws IchInvalidSessionException { return cam().capture(); }
  public boolean triggerCapturePhoto() throws IchInvalidSessionException { return cam().capture(); }
  public boolean capturePhoto() throws IchInvalidSessionException { return cam().capture(); }
  public boolean startVideoCapture() throws IchInvalidSessionException { return cam().startRecording(); }
  public boolean stopVideoCapture(Object listener) throws IchInvalidSessionException { return cam().stopRecording(); }
  public int startMovieRecord() throws IchInvalidSessionException { return cam().startRecording() ? 0 : -1; } // 0 on success, -1 on failure.
  public int stopMovieRecord() throws IchInvalidSessionException { return cam().stopRecording() ? 0 : -1; }
  public boolean startTimeLapse() throws IchInvalidSessionException { return cam().startTimeLapse(); }
  public boolean stopTimeLapse() throws IchInvalidSessionException { return cam().stopTimeLapse(); }
  public boolean formatStorageMedia() throws IchInvalidSessionException { return cam().format(); }
  public int formatStorage() throws IchInvalidSessionException { return cam().format() ? 0 : -1; }

  public void addEventListener(int eventId, ICatchEvent.Listener listener) throws IchInvalidSessionException {
    cam().addListener(false, eventId, listener);
  }

  public boolean delEventListener(int eventId, ICatchEvent.Listener listener) throws IchInvalidSessionException {
    return cam().removeListener(false, eventId, listener);
  }
}
