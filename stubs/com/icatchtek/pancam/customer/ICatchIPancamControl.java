// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.pancam.customer;

import com.icatchtek.reliant.customer.StandInCamera;
import com.icatchtek.reliant.customer.type.ICatchEvent;

/** Listeners for the display events (video playback ended, caching state and progress). */
public class ICatchIPancamControl {
  public void addEventListener(int eventId, ICatchEvent.Listener listener) {
    StandInCamera.get().addListener(true, eventId, listener);
  }

  public boolean removeEventListener(int eventId, ICatchEvent.Listener listener) {
    return StandInCamera.get().removeListener(true, eventId, listener);
  }
}
