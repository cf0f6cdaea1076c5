// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.control.customer;

import com.icatchtek.control.customer.exception.IchDevicePropException;
import com.icatchtek.reliant.customer.StandInCamera;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;
import java.util.List;

/**
 * The camera's property table: number and text properties by id, each with its current value and
 * supported values. A set only takes a supported value and returns false otherwise; reading a
 * property the camera does not have (or as the wrong kind) throws IchDevicePropException.
 */
public class ICatchCameraProperty {
  public static final int ICH_CAP_DATE_TIME = 0x5011, ICH_CAP_TIME_ZONE = 0xD83E;
  private static final int WHITE_BALANCE = 0x5005, CAPTURE_DELAY = 0x5012, BURST = 0x5018, IMAGE_SIZE = 0x5003;
  private static final int VIDEO_SIZE = 0xD605, LIGHT_FREQUENCY = 0xD606, DATE_STAMP = 0xD607, SLOW_MOTION = 0xD615;
  private static final int SLOW_MOTION_MODE = 0xD766, TL_INTERVAL = 98001, TL_DURATION = 98002;

  private final ICatchCameraSession session;

  ICatchCameraProperty(ICatchCameraSession session) { this.session = session; }
  private StandInCamera cam() throws IchInvalidSessionException { return session.camera(); }
  public List<Integer> getSupportedProperties() throws IchInvalidSessionException { return cam().supportedProperties(); }
  public int getCurrentPropertyValue(int id) throws IchInvalidSessionException, IchDevicePropException { return cam().intValue(id); }
  public String getCurrentStringPropertyValue(int id) throws IchInvalidSessionException, IchDevicePropException { return cam().stringValue(id); }
  public List<Integer> getSupportedPropertyValues(int id) throws IchInvalidSessionException, IchDevicePropException { return cam().intChoices(id); }
  public List<String> getSupportedStringPropertyValues(int id) throws IchInvalidSessionException, IchDevicePropException { return cam().stringChoices(id); }
  public boolean setPropertyValue(int id, int value) throws IchInvalidSessionException { return cam().setInt(id, value); }

  /** The first value is the property's value; the second goes with it and is not kept. */
  public boolean setPropertyValue(int id, int value, int value2) throws IchInvalidSessionException { return cam().setInt(id, value); }
  public boolean setStringPropertyValue(int id, String value) throws IchInvalidSessionException { return cam().setString(id, value); }
  public ICatchVideoFormat getCurrentStreamingInfo() throws IchInvalidSessionException { return cam().streamingInfo(); }
  public int getCurrentBurstNumber() throws IchInvalidSessionException, IchDevicePropException { return cam().intValue(BURST); }
  public List<Integer> getSupportedBurstNumbers() throws IchInvalidSessionException, IchDevicePropException { return cam().intChoices(BURST); }
  public boolean setBurstNumber(int value) throws IchInvalidSessionException { return cam().setInt(BURST, value); }
  public int getCurrentCaptureDelay() throws IchInvalidSessionException, IchDevicePropException { return cam().intValue(CAPTURE_DELAY); }
  public List<Integer> getSupportedCaptureDelays() throws IchInvalidSessionException, IchDevicePropException { return cam().intChoices(CAPTURE_DELAY); }
  public boolean setCaptureDelay(int value) throws IchInvalidSessionException { return cam().setInt(CAPTURE_DELAY, value); }
  public int getCurrentWhiteBalance() throws IchInvalidSessionException, IchDevicePropException { return cam().intValue(WHITE_BALANCE); }
  public boolean setWhiteBalance(int value) throws IchInvalidSessionException { return cam().setInt(WHITE_BALANCE, value); }
  public int getCurrentLightFrequency() throws IchInvalidSessionException, IchDevicePropException { return cam().intValue(LIGHT_FREQUENCY); }
  public List<Integer> getSupportedLightFrequencies() throws IchInvalidSessionException, IchDevicePropException { return cam().intChoices(LIGHT_FREQUENCY); }
  public boolean setLightFrequency(int value) throws IchInvalidSessionException { return cam().setInt(LIGHT_FREQUENCY, value); }
  public int getCurrentDateStamp() throws IchInvalidSessionException, IchDevicePropException { return cam().intValue(DATE_STAMP); }
  public List<Integer> getSupportedDateStamps() throws IchInvalidSessionException, IchDevicePropException { return cam().intChoices(DATE_STAMP); }
  public boolean setDateStamp(int value) throws IchInvalidSessionException { return cam().setInt(DATE_STAMP, value); }
  public int getCurrentSlowMotion() throws IchInvalidSessionException, IchDevicePropException { return cam().intValue(SLOW_MOTION); }
  public boolean setSlowMotion(int value) throws IchInvalidSessionException { return cam().setInt(SLOW_MOTION, value); }

  /** Sets the slow-motion mode (its value, and the value that goes with it). */
  public boolean setSlowMotion(int value, int value2) throws IchInvalidSessionException { return cam().setInt(SLOW_MOTION_MODE, value); }
  public int getCurrentTimeLapseInterval() throws IchInvalidSessionException, IchDevicePropException { return cam().intValue(TL_INTERVAL); }
  public List<Integer> getSupportedTimeLapseIntervals() throws IchInvalidSessionException, IchDevicePropException { return cam().intChoices(TL_INTERVAL); }
  public boolean setTimeLapseInterval(int value) throws IchInvalidSessionException { return cam().setInt(TL_INTERVAL, value); }
  public int getCurrentTimeLapseDuration() throws IchInvalidSessionException, IchDevicePropException { return cam().intValue(TL_DURATION); }
  public List<Integer> getSupportedTimeLapseDurations() throws IchInvalidSessionException, IchDevicePropException { return cam().intChoices(TL_DURATION); }
  public boolean setTimeLapseDuration(int value) throws IchInvalidSessionException { return cam().setInt(TL_DURATION, value); }
  public List<String> getSupportedImageSizes() throws IchInvalidSessionException, IchDevicePropException { return cam().stringChoices(IMAGE_SIZE); }
  public List<String> getSupportedVideoSizes() throws IchInvalidSessionException, IchDevicePropException { return cam().stringChoices(VIDEO_SIZE); }
  public int getMaxZoomRatio() throws IchInvalidSessionException { cam(); return StandInCamera.MAX_ZOOM; } // Zoom ratios are in tenths: 10 is 1.0x.
  public int getCurrentZoomRatio() throws IchInvalidSessionException { return cam().zoomRatio(); }

  /** Capability 2, listing files page by page, is the one this camera has. */
  public boolean checkCameraCapabilities(int capability) throws IchInvalidSessionException { cam(); return capability == 2; }
  public int getNumberOfSensors() throws IchInvalidSessionException { cam(); return 1; }
  public boolean reset() throws IchInvalidSessionException { return cam().resetSettings(); }
}
