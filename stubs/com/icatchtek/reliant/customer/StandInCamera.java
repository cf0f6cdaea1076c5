// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
// This class is that camera: every session and client reads and writes this one object, and a
// test can inspect it, reset it and change it (card, battery) through its public methods.
package com.icatchtek.reliant.customer;

import android.graphics.Bitmap;
import com.icatchtek.control.customer.exception.IchDevicePropException;
import com.icatchtek.reliant.customer.type.ICatchEvent;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInCamera {
  // camera event ids
  public static final int EVENT_SDCARD_FULL = 17, EVENT_SDCARD_REMOVED = 19, EVENT_SDCARD_INFO_CHANGED = 20, EVENT_VIDEO_ON = 33;
  public static final int EVENT_VIDEO_OFF = 34, EVENT_CAPTURE_COMPLETE = 35, EVENT_BATTERY_LEVEL_CHANGED = 36;
  public static final int EVENT_BURST_NUMBER_CHANGED = 55, EVENT_TIMELAPSE_START = 80, EVENT_TIMELAPSE_STOP = 81, EVENT_CAPTURE_START = 82;
  // camera modes (as reported) and file types
  public static final int MODE_VIDEO = 42, MODE_PHOTO = 3, MODE_TIMELAPSE_STILL = 7, MODE_TIMELAPSE_VIDEO = 8;
  public static final int TYPE_PHOTO = 1, TYPE_VIDEO = 2;

  /** Room one photo is counted as in getFreeSpaceInImages, and video bytes per recorded second. */
  public static final int PHOTO_BUDGET_BYTES = 64 * 1024, VIDEO_BYTES_PER_SECOND = 16 * 1024;
  public static final long DEFAULT_CARD_BYTES = 64L * 1024 * 1024;
  public static final int MAX_ZOOM = 40, MIN_ZOOM = 10;
  private static final int DATE_TIME = 20497, BURST = 20504, RECORDING_TIME = 55293, RESET = 55136, SLOW_MOTION_GROUPS = 55142;

  private static final StandInCamera CAMERA = new StandInCamera();

  private final Map<Integer, Integer> ints = new LinkedHashMap<>();
  private final Map<Integer, List<Integer>> intChoices = new HashMap<>();
  private final Map<Integer, String> strings = new LinkedHashMap<>();
  private final Map<Integer, List<String>> stringChoices = new HashMap<>(); // null list: free text
  private final Map<Integer, ICatchFile> files = new LinkedHashMap<>();
  private final Map<Integer, byte[]> bytes = new HashMap<>();
  private final Map<Integer, List<ICatchEvent.Listener>> listeners = new HashMap<>();
  private final Map<Integer, List<ICatchEvent.Listener>> pancamListeners = new HashMap<>();
  private int mode, zoom, battery, nextHandle, listAttribute;
  private boolean cardPresent, recording, timeLapse;
  private long cardBytes, actionStart, clockOffset, lastFileTime;
  private String ip = "";
  private volatile boolean downloadCancelled;

  private StandInCamera() { init(); }

  /** The one camera. */
  public static StandInCamera get() { return CAMERA; }

  /** Puts the camera back to its factory state: default settings, an empty card, no listeners. */
  public static void reset() { CAMERA.init(); }

  private synchronized void init() {
    ints.clear(); intChoices.clear(); strings.clear(); stringChoices.clear();
    files.clear(); bytes.clear(); listeners.clear(); pancamListeners.clear();
    defaultSettings();
    text(DATE_TIME, ""); text(55358, "+0000"); // date and time (the clock), time zone
    text(55356, "WIFI-CAM-0001"); text(55357, "12345678"); // Wi-Fi SSID, password
    // camera name, new password, station SSID and password, service SSID and password
    text(0xD831, "WIFI-CAM"); text(0xD832, ""); text(0xD834, ""); text(0xD835, ""); text(0xD836, ""); text(0xD837, "");
    mode = MODE_VIDEO; zoom = MIN_ZOOM; battery = 80; nextHandle = 1; listAttribute = 0;
    cardPresent = true; recording = false; timeLapse = false;
    cardBytes = DEFAULT_CARD_BYTES; clockOffset = 0; lastFileTime = 0; ip = "";
  }

  private void defaultSettings() {
    number(20485, 0, 0, 1, 2, 3, 4); number(20498, 0, 0, 2, 5, 10);        // white balance; capture delay, s
    number(BURST, 0, 0, 5, 10, 15); number(54790, 0, 0, 1);              // burst (0 off); light frequency 50/60 Hz
    number(54791, 1, 1, 2, 3); number(54805, 0, 0, 1);                   // date stamp off/date/date+time; slow motion
    number(55072, 60, 0, 30, 60, 180); number(55074, 0, 0, 1);           // screen saver, s; power-on record
    number(55075, 2, 0, 1, 2, 3, 4); number(55076, 0, 0, 1);             // exposure compensation; stabilisation
    number(55077, 0, 0, 1, 3, 5); number(55078, 0, 0, 2, 5, 10);         // file length, min; fast motion
    number(RESET, 0, 0, 1); number(55137, 0, 0, 1);                      // 1 restores the settings; driving mode
    number(55138, 0, 0, 1); number(55139, 1, 0, 1);                      // motion detection; voice recording
    // slow motion: groups of value, width, height, fps; only the group heads are values
    number(SLOW_MOTION_GROUPS, 0, 0, 0, 0, 0, 1, 1920, 1080, 120, 2, 1280, 720, 240);
    number(55144, 0, 0, 1, 2); number(55145, 0, 0, 100, 200, 400, 800, 1600); // video quality; ISO
    number(55146, 0, 0, 1, 2); number(55147, 1, 0, 1, 2);                // image quality; sharpness
    number(55148, 0, 0, 1, 2, 3); number(55149, 0, 0, 1, 2);             // beautify; metering
    number(55150, 0, 0, 1, 2, 5, 10, 30); number(55151, 0, 0, 1);        // long exposure, s; image flip
    number(55152, 0, 0, 1); number(RECORDING_TIME, 0);                   // video flip; seconds recorded (read only)
    number(55359, 500, 500);                                             // files per listing page
    // on/off: capture delay mode, slow motion, video flipping, stabilisation, upside down, wind noise, LED off, vibration, red dot
    for (int onOff : new int[] {0xD7F0, 0xD7C6, 0xD7C4, 0xD7C5, 0xD614, 0xD727, 0xD7C0, 0xD7C1, 0xD7C2}) number(onOff, 0, 0, 1);
    number(0xD721, 0, 0, 60, 180, 300);                                  // auto power off, s
    number(98001, 5, 0, 1, 3, 5, 10, 30, 60); number(98002, 0, 0, 5, 10, 15, 30, 60); // time-lapse interval s, duration min
    text(20483, "4000x3000", "4000x3000", "3264x2448", "2592x1944", "1920x1080"); // image size
    text(54789, "1920x1080 30", "3840x2160 30", "2704x1520 30", "1920x1080 60", "1920x1080 30", "1280x720 60"); // video size
  }

  private void number(int id, int value, int... choices) {
    ints.put(id, value);
    List<Integer> list = new ArrayList<>();
    for (int c : choices) list.add(c);
    intChoices.put(id, list);
  }

  private void text(int id, String value, String... choices) {
    strings.put(id, value);
    stringChoices.put(id, choices.length == 0 ? null : Arrays.asList(choices));
  }

  // ---- test-facing state ----

  /** The ip of the last session that connected. */
  public synchronized String ip() { return ip; }

  /** Every file on the card, oldest first (also while the card is out), and a file's bytes (or null). */
  public synchronized List<ICatchFile> files() { return new ArrayList<>(files.values()); }
  public synchronized byte[] fileBytes(int handle) { return bytes.get(handle); }
  public synchronized boolean isRecording() { return recording; }
  public synchronized boolean isTimeLapseRunning() { return timeLapse; }

  public synchronized void removeSdCard() {
    if (!cardPresent) return;
    cardPresent = false;
    if (recording) { recording = false; fire(EVENT_VIDEO_OFF, 0); }
    if (timeLapse) { timeLapse = false; fire(EVENT_TIMELAPSE_STOP, 0); }
    fire(EVENT_SDCARD_REMOVED, 0);
  }

  /** Takes a property out of the supported list, as on a camera that lacks it. */
  public synchronized void removeProperty(int id) {
    ints.remove(id);
    strings.remove(id);
  }

  public synchronized void insertSdCard() {
    if (cardPresent) return;
    cardPresent = true;
    fire(EVENT_SDCARD_INFO_CHANGED, 1);
  }

  /** Shrinks the card to what its files use, so nothing more fits, and reports it full. */
  public synchronized void fillSdCard() {
    cardBytes = usedBytes();
    fire(EVENT_SDCARD_FULL, 0);
  }

  public synchronized void setBatteryLevel(int level) {
    battery = level;
    fire(EVENT_BATTERY_LEVEL_CHANGED, level);
  }

  /** Puts a new file on the card (a photo, or a video of the given seconds); null if it does not fit. */
  public synchronized ICatchFile addFile(int type, int seconds) {
    if (!cardPresent) return null;
    int handle = nextHandle;
    String[] size = (type == TYPE_PHOTO ? strings.get(20483) : strings.get(54789).split(" ")[0]).split("x");
    int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
    byte[] data = type == TYPE_PHOTO ? jpeg(320, 320 * h / w, color(handle)) : videoBytes(handle, seconds);
    if (data.length > freeBytes()) return null;
    long time = Math.max(now(), lastFileTime + 1000);
    lastFileTime = time;
    String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(time) + (type == TYPE_PHOTO ? ".JPG" : ".MP4");
    ICatchFile file = new ICatchFile(handle, type, "/DCIM/100MEDIA/" + name, name, data.length,
        new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(time), type == TYPE_PHOTO ? 0 : Math.max(1, seconds), w, h);
    nextHandle++;
    files.put(handle, file);
    bytes.put(handle, data);
    return file;
  }

  // ---- state read by the clients ----

  public synchronized void connect(String fromIp) { ip = fromIp; }
  public synchronized boolean isSdCardPresent() { return cardPresent; }
  public synchronized int freeSpaceInImages() { return cardPresent ? (int) (freeBytes() / PHOTO_BUDGET_BYTES) : 0; }
  public synchronized int remainRecordingTime() { return cardPresent ? (int) (freeBytes() / VIDEO_BYTES_PER_SECOND) : 0; }
  public synchronized int mode() { return mode; }
  public synchronized int batteryLevel() { return battery; }
  public synchronized int zoomRatio() { return zoom; }

  private long usedBytes() {
    long used = 0;
    for (byte[] b : bytes.values()) used += b.length;
    return used;
  }

  private long freeBytes() { return Math.max(0, cardBytes - usedBytes()); }
  private long now() { return System.currentTimeMillis() + clockOffset; }

  // ---- modes and actions ----

  /** Preview modes 1 photo, 2 video, 3 time-lapse still, 4 time-lapse video; refused while busy. */
  public synchronized boolean changePreviewMode(int previewMode) {
    if (previewMode < 1 || previewMode > 4 || recording || timeLapse) return false;
    mode = new int[] {MODE_PHOTO, MODE_VIDEO, MODE_TIMELAPSE_STILL, MODE_TIMELAPSE_VIDEO}[previewMode - 1];
    return true;
  }

  /** Action 0 starts what the mode does (photo, recording, time-lapse), 1 stops what runs. */
  public synchronized boolean previewAction(int action) {
    if (action == 0) {
      if (mode == MODE_PHOTO) return capture();
      return mode == MODE_VIDEO ? startRecording() : startTimeLapse();
    }
    if (action != 1) return false;
    if (recording) return stopRecording();
    if (timeLapse) return stopTimeLapse();
    return true;
  }

  public synchronized boolean zoom(boolean in) {
    int next = zoom + (in ? 1 : -1);
    if (next < MIN_ZOOM || next > MAX_ZOOM) return false;
    zoom = next;
    return true;
  }

  /** Takes a photo (as many as the burst number), in photo mode only. */
  public synchronized boolean capture() {
    if (mode != MODE_PHOTO || recording || timeLapse || !cardPresent) return false;
    if (freeBytes() < PHOTO_BUDGET_BYTES) { fire(EVENT_SDCARD_FULL, 0); return false; }
    fire(EVENT_CAPTURE_START, 0);
    savePhotos(Math.max(1, ints.get(BURST)));
    fire(EVENT_CAPTURE_COMPLETE, 0);
    return true;
  }

  public synchronized boolean startRecording() {
    if (mode != MODE_VIDEO || recording || timeLapse || !cardPresent) return false;
    if (remainRecordingTime() <= 0) { fire(EVENT_SDCARD_FULL, 0); return false; }
    recording = true;
    actionStart = System.currentTimeMillis();
    fire(EVENT_VIDEO_ON, 0);
    return true;
  }

  /** Ends the recording and stores it as a video file of the seconds recorded (at least 1). */
  public synchronized boolean stopRecording() {
    if (!recording) return false;
    recording = false;
    saveVideo(elapsedSeconds());
    fire(EVENT_VIDEO_OFF, 0);
    return true;
  }

  public synchronized boolean startTimeLapse() {
    if ((mode != MODE_TIMELAPSE_STILL && mode != MODE_TIMELAPSE_VIDEO) || recording || timeLapse || !cardPresent) return false;
    timeLapse = true;
    actionStart = System.currentTimeMillis();
    fire(EVENT_TIMELAPSE_START, 0);
    return true;
  }

  /** Ends the time-lapse: one photo per interval passed (at least one), or one video. */
  public synchronized boolean stopTimeLapse() {
    if (!timeLapse) return false;
    timeLapse = false;
    int seconds = elapsedSeconds();
    if (mode == MODE_TIMELAPSE_STILL) savePhotos(Math.max(1, seconds / Math.max(1, ints.get(98001))));
    else saveVideo(seconds);
    fire(EVENT_TIMELAPSE_STOP, 0);
    return true;
  }

  private int elapsedSeconds() { return (int) Math.max(1, (System.currentTimeMillis() - actionStart) / 1000); }

  private void savePhotos(int count) {
    for (int i = 0; i < count; i++) if (addFile(TYPE_PHOTO, 0) == null) { fire(EVENT_SDCARD_FULL, 0); return; }
  }

  private void saveVideo(int seconds) {
    int fits = remainRecordingTime();
    if (addFile(TYPE_VIDEO, Math.min(seconds, Math.max(1, fits))) == null || seconds >= fits) fire(EVENT_SDCARD_FULL, 0);
  }

  public synchronized boolean format() {
    if (!cardPresent || recording || timeLapse) return false;
    files.clear();
    bytes.clear();
    return true;
  }

  // ---- properties ----

  public synchronized List<Integer> supportedProperties() {
    List<Integer> ids = new ArrayList<>(ints.keySet());
    ids.addAll(strings.keySet());
    return ids;
  }

  private static void need(boolean has, String kind, int id) throws IchDevicePropException {
    if (!has) throw new IchDevicePropException("no " + kind + " property " + id);
  }

  public synchronized int intValue(int id) throws IchDevicePropException {
    need(ints.containsKey(id), "number", id);
    if (id == RECORDING_TIME) return recording ? elapsedSeconds() : 0;
    return ints.get(id);
  }

  public synchronized String stringValue(int id) throws IchDevicePropException {
    need(strings.containsKey(id), "text", id);
    if (id == DATE_TIME) return new SimpleDateFormat("yyyyMMdd'T'HHmmss'.0'").format(now());
    return strings.get(id);
  }

  public synchronized List<Integer> intChoices(int id) throws IchDevicePropException {
    need(ints.containsKey(id), "number", id);
    return new ArrayList<>(intChoices.get(id));
  }

  public synchronized List<String> stringChoices(int id) throws IchDevicePropException {
    need(strings.containsKey(id), "text", id);
    List<String> list = stringChoices.get(id);
    return list == null ? new ArrayList<String>() : new ArrayList<>(list);
  }

  /** Sets a number property to one of its supported values; false for anything else. */
  public synchronized boolean setInt(int id, int value) {
    List<Integer> choices = intChoices.get(id);
    if (choices == null) return false;
    if (id == SLOW_MOTION_GROUPS) {
      boolean head = false;
      for (int i = 0; i < choices.size(); i += 4) head |= choices.get(i) == value;
      if (!head) return false;
    } else if (!choices.contains(value)) {
      return false;
    }
    if (id == RESET && value == 1) return resetSettings();
    boolean changed = ints.put(id, value) != value;
    if (id == BURST && changed) fire(EVENT_BURST_NUMBER_CHANGED, value);
    return true;
  }

  /** Sets a text property: one of its values, or free text (date, zone, SSID 1-32, password 8-63). */
  public synchronized boolean setString(int id, String value) {
    if (value == null || !strings.containsKey(id)) return false;
    List<String> choices = stringChoices.get(id);
    if (choices != null && !choices.contains(value)) return false;
    if (id == 55356 && (value.isEmpty() || value.length() > 32)) return false;
    if (id == 55357 && (value.length() < 8 || value.length() > 63)) return false;
    if (id == DATE_TIME) {
      try {
        clockOffset = new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(value).getTime() - System.currentTimeMillis();
      } catch (ParseException e) {
        return false;
      }
    }
    strings.put(id, value);
    return true;
  }

  /** Restores the default settings (not the clock, time zone or Wi-Fi). */
  public synchronized boolean resetSettings() {
    if (recording || timeLapse) return false;
    defaultSettings();
    return true;
  }

  /** The live stream follows the video size, "WxH FPS", in H.264 (codec 41). */
  public synchronized ICatchVideoFormat streamingInfo() {
    String[] parts = strings.get(54789).split("[x ]");
    int w = Integer.parseInt(parts[0]), h = Integer.parseInt(parts[1]), fps = Integer.parseInt(parts[2]);
    return new ICatchVideoFormat(41, w, h, w * h * fps / 10, fps);
  }

  // ---- files ----

  /** 17 counts videos, 18 photos, anything else all files (getFileCount). */
  public synchronized void setListAttribute(int attribute) { listAttribute = attribute; }

  public synchronized int fileCount() {
    int filter = listAttribute == 17 ? TYPE_VIDEO : listAttribute == 18 ? TYPE_PHOTO : 15;
    return list(filter).size();
  }

  /** Files whose type bit is in the filter (1 photos, 2 videos, 15 all), oldest first; none without a card. */
  public synchronized List<ICatchFile> list(int filter) {
    List<ICatchFile> out = new ArrayList<>();
    if (!cardPresent) return out;
    for (ICatchFile f : files.values()) if ((f.getFileType() & filter) != 0) out.add(f);
    return out;
  }

  public synchronized ICatchFile find(int handle) { return cardPresent ? files.get(handle) : null; }

  public synchronized boolean delete(int handle) {
    if (!cardPresent || files.remove(handle) == null) return false;
    bytes.remove(handle);
    return true;
  }

  /** A small JPEG in the file's colour, the frame's aspect; null for an unknown file. */
  public synchronized byte[] thumbnail(int handle) {
    ICatchFile f = find(handle);
    return f == null ? null : jpeg(160, 160 * f.getFileHeight() / f.getFileWidth(), color(handle));
  }

  public void cancelDownload(boolean cancel) { downloadCancelled = cancel; }
  public boolean isDownloadCancelled() { return downloadCancelled; }

  private static int color(int handle) { return 0xFF000000 | ((handle * 0x3F5A97) & 0xFFFFFF); }

  private static byte[] jpeg(int w, int h, int color) {
    Bitmap bitmap = Bitmap.createBitmap(w, Math.max(1, h), Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
    bitmap.recycle();
    return out.toByteArray();
  }

  private static byte[] videoBytes(int handle, int seconds) {
    byte[] data = new byte[Math.max(1, seconds) * VIDEO_BYTES_PER_SECOND];
    for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + handle);
    return data;
  }

  // ---- events ----

  public synchronized void addListener(boolean pancam, int id, ICatchEvent.Listener listener) {
    Map<Integer, List<ICatchEvent.Listener>> map = pancam ? pancamListeners : listeners;
    if (!map.containsKey(id)) map.put(id, new CopyOnWriteArrayList<ICatchEvent.Listener>());
    map.get(id).add(listener);
  }

  public synchronized boolean removeListener(boolean pancam, int id, ICatchEvent.Listener listener) {
    List<ICatchEvent.Listener> list = (pancam ? pancamListeners : listeners).get(id);
    return list != null && list.remove(listener);
  }

  /** Tells the listeners of a camera event, or of a display event (pancam). */
  public synchronized void fire(int id, int value) { tell(listeners.get(id), new ICatchEvent(id, value, 0, 0)); }

  public synchronized void firePancam(int id, int value1, int value2, double value) {
    tell(pancamListeners.get(id), new ICatchEvent(id, value1, value2, value));
  }

  private static void tell(List<ICatchEvent.Listener> list, ICatchEvent event) {
    if (list != null) for (ICatchEvent.Listener l : list) l.eventNotify(event);
  }
}
