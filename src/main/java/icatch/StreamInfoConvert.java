/*
 * Takes the codec name from the text before '?' and reads W, H, BR and FPS from the '&' pairs
 * after it. Key names are case-sensitive, unknown keys are ignored, and a later duplicate key
 * overwrites an earlier one. The bitrate is 0 when BR is missing. For example, "MJPG?H=720&W=1280"
 * gives MJPG, 1280 by 720, bitrate 0 and 30 fps.
 */
package icatch;

/** Reads a stream description such as "H264?W=1920&H=1080&BR=8000&FPS=30&" (FPS optional, 30 if absent). */
public final class StreamInfoConvert {
  /**
   * The private constructor keeps this class static-only.
   */
  private StreamInfoConvert() {}

  public static class StreamInfo {
    private final String mediaCodecType;
    private final int width, height, bitrate, fps;

    /**
     * The constructor is package-private, so only the parser in this package builds instances.
     */
    StreamInfo(String mediaCodecType, int width, int height, int bitrate, int fps) {
      this.mediaCodecType = mediaCodecType; this.width = width; this.height = height; this.bitrate = bitrate; this.fps = fps;
    }

    public String getMediaCodecType() { return mediaCodecType; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getBitrate() { return bitrate; }
    public int getFps() { return fps; }
  }

  /** Null when the text has no codec, width or height, or a value is not a number. */
  public static StreamInfo convertToStreamInfoBean(String info) {
    int query = info == null ? -1 : info.indexOf('?');
    // An index of -1 means there is no '?', and 0 means the codec name is empty; both return null.
    if (query <= 0) return null;
    int width = -1, height = -1, bitrate = 0, fps = 30;
    try {
      for (String pair : info.substring(query + 1).split("&")) {
        int eq = pair.indexOf('=');
        // Pairs without '=', such as "X", are skipped.
        if (eq < 0) continue;
        String key = pair.substring(0, eq);
        // A non-numeric value rejects the whole text, even under an unknown key, so
        // "W=1920&H=1080&X=a" gives null.
        int value = Integer.parseInt(pair.substring(eq + 1).trim());
        if (key.equals("W")) width = value;
        else if (key.equals("H")) height = value;
        else if (key.equals("BR")) bitrate = value;
        else if (key.equals("FPS")) fps = value;
      }
    } catch (NumberFormatException e) {
      return null;
    }
    // A missing W or H stays at -1 and fails this check.
    if (width <= 0 || height <= 0) return null;
    return new StreamInfo(info.substring(0, query), width, height, bitrate, fps);
  }
}
