package icatch.streaming;

/**
 * Called on the main thread by VideoStreaming, and only when the time differs from the last one
 * sent.
 */
public interface VideoFramePtsChangedListener {
  /** The shown frame's time, in seconds from the start. */
  void onFramePtsChanged(double pts);
}
