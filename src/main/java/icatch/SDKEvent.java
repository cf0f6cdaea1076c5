/*
 * Keeps one listener per event id in two maps: one for the camera control and one for the panorama
 * control. The SDK calls postCameraEvent or postPancamEvent. These turn SDK ids into EVENT_ codes
 * and send them to the handler, so consumers run on the handler's thread. Adding an id twice does
 * nothing. Removing an id drops it from the map before telling the SDK. Camera-side SDK errors are
 * logged; panorama-side errors reach the caller.
 */
package icatch;

import android.os.Handler;
import com.icatchtek.control.customer.ICatchCameraControl;
import com.icatchtek.pancam.customer.ICatchIPancamControl;
import com.icatchtek.reliant.customer.type.ICatchEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers for camera and display events by id and posts each one to the handler as a message
 * whose what is one of the EVENT_ codes below.
 */
public class SDKEvent {
  /**
   * These codes are the message what values the handler receives, not the SDK ids; for example,
   * SDK id 35 arrives as 1.
   */
  public static final int EVENT_CAPTURE_COMPLETED = 1, EVENT_CAPTURE_START = 2, EVENT_VIDEO_ON = 3, EVENT_SD_CARD_FULL = 4;
  public static final int EVENT_VIDEO_OFF = 5, EVENT_BATTERY_CHANGED = 6 /* arg1: level */, EVENT_CONNECTION_DISCONNECTED = 7;
  public static final int EVENT_TIME_LAPSE_STOP = 9, EVENT_SDCARD_REMOVED = 16, EVENT_SDCARD_INSERT = 17, EVENT_BURST_NUM_CHANGE = 110;
  public static final int EVENT_VIDEO_PLAY_PTS = 23 /* obj: Double seconds */, EVENT_VIDEO_PLAY_CLOSED = 24;

  /** arg1: 1 buffering, 2 done; and arg1: percent, arg2: cached hundredths of a second. */
  public static final int EVENT_CACHE_STATE_CHANGED = 1537, EVENT_CACHE_PROGRESS_NOTIFY = 1538;

  private final Handler handler;
  private final ICatchCameraControl control;
  private final ICatchIPancamControl pancamControl;
  /**
   * The listener is kept so that the delete call can hand the SDK the same object it was given.
   */
  private final Map<Integer, ICatchEvent.Listener> listeners = new HashMap<>();
  private final Map<Integer, ICatchEvent.Listener> pancamListeners = new HashMap<>();

  public SDKEvent(Handler handler, ICatchCameraControl control) { this(handler, control, null); }

  public SDKEvent(Handler handler, ICatchCameraControl control, ICatchIPancamControl pancamControl) {
    this.handler = handler;
    this.control = control;
    this.pancamControl = pancamControl;
  }

  /**
   * Camera ids: 17 card full, 19 card removed, 20 card changed (value 1: inserted), 33/34 video
   * on/off, 35 capture done, 36 battery, 55 burst number, 74 disconnected, 81 time-lapse stop, 82 capture start.
   */
  public synchronized void addEventListener(int eventId) {
    // The method returns early with no camera control, or when the id is already registered, so
    // repeated adds never produce duplicate messages.
    if (control == null || listeners.containsKey(eventId)) return;
    // Each id gets its own listener object, built from the method reference.
    ICatchEvent.Listener listener = this::postCameraEvent;
    try {
      control.addEventListener(eventId, listener);
      // The id is stored only after the SDK accepts it, so an id that failed can be added again
      // later.
      listeners.put(eventId, listener);
    } catch (Exception e) {
      AppLog.e("SDKEvent", "addEventListener " + eventId + ": " + e);
    }
  }

  public synchronized void delEventListener(int eventId) {
    // The id is dropped even if the SDK call below throws; that error is only logged.
    ICatchEvent.Listener listener = listeners.remove(eventId);
    if (listener == null) return;
    try {
      control.delEventListener(eventId, listener);
    } catch (Exception e) {
      AppLog.e("SDKEvent", "delEventListener " + eventId + ": " + e);
    }
  }

  /** Display ids: 67 playback ended, 69/71 caching progress, 72 caching state, 78 frame time. */
  public synchronized void addPanoramaEventListener(int eventId) {
    // Unlike the camera path, there is no try here: an SDK exception reaches the caller, and the
    // map stays unchanged.
    if (pancamControl == null || pancamListeners.containsKey(eventId)) return;
    ICatchEvent.Listener listener = this::postPancamEvent;
    pancamControl.addEventListener(eventId, listener);
    pancamListeners.put(eventId, listener);
  }

  public synchronized void removePanoramaEventListener(int eventId) {
    ICatchEvent.Listener listener = pancamListeners.remove(eventId);
    // The map entry is already gone before the SDK call, even if that call throws.
    if (listener != null) pancamControl.removeEventListener(eventId, listener);
  }

  /**
   * Runs on whatever thread the SDK calls from, and only queues a message; ids not listed are
   * dropped.
   */
  private void postCameraEvent(ICatchEvent event) {
    int what;
    switch (event.getEventID()) {
      case 17: what = EVENT_SD_CARD_FULL; break;
      case 19: what = EVENT_SDCARD_REMOVED; break;
      // A value of 1 means a card was inserted; any other value counts as a removal.
      case 20: what = event.getIntValue1() == 1 ? EVENT_SDCARD_INSERT : EVENT_SDCARD_REMOVED; break;
      case 33: what = EVENT_VIDEO_ON; break;
      case 34: what = EVENT_VIDEO_OFF; break;
      case 35: what = EVENT_CAPTURE_COMPLETED; break;
      case 36: what = EVENT_BATTERY_CHANGED; break;
      case 55: what = EVENT_BURST_NUM_CHANGE; break;
      case 74: what = EVENT_CONNECTION_DISCONNECTED; break;
      case 81: what = EVENT_TIME_LAPSE_STOP; break;
      case 82: what = EVENT_CAPTURE_START; break;
      default: return;
    }
    // Both SDK int values ride along as arg1 and arg2; for example, the battery level arrives in
    // arg1.
    handler.obtainMessage(what, event.getIntValue1(), event.getIntValue2()).sendToTarget();
  }

  private void postPancamEvent(ICatchEvent event) {
    switch (event.getEventID()) {
      case 67:
        handler.obtainMessage(EVENT_VIDEO_PLAY_CLOSED).sendToTarget();
        break;
      case 69:
      case 71:
        // The double is scaled by 100 and truncated, so 3.456 becomes 345.
        handler.obtainMessage(EVENT_CACHE_PROGRESS_NOTIFY, event.getIntValue1(), (int) (event.getDoubleValue1() * 100)).sendToTarget();
        break;
      case 72:
        // arg2 is always 0 here.
        handler.obtainMessage(EVENT_CACHE_STATE_CHANGED, event.getIntValue1(), 0).sendToTarget();
        break;
      case 78:
        // obj carries the frame time as a boxed Double, in seconds.
        handler.obtainMessage(EVENT_VIDEO_PLAY_PTS, event.getDoubleValue1()).sendToTarget();
        break;
      default:
        break;
    }
  }
}
