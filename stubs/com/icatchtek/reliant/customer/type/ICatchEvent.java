// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.reliant.customer.type;

/** One event from the camera: its id and values. */
public class ICatchEvent {
  public interface Listener {
    void eventNotify(ICatchEvent event);
  }

  private final int eventId, intValue1, intValue2;
  private final double doubleValue1;

  public ICatchEvent(int eventId, int intValue1, int intValue2, double doubleValue1) {
    this.eventId = eventId; this.intValue1 = intValue1; this.intValue2 = intValue2; this.doubleValue1 = doubleValue1;
  }

  public int getEventID() { return eventId; }
  public int getIntValue1() { return intValue1; }
  public int getIntValue2() { return intValue2; }
  public double getDoubleValue1() { return doubleValue1; }
}
