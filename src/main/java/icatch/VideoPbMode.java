package icatch;

/** The state of a video playback screen. */
public enum VideoPbMode { MODE_VIDEO_IDLE, MODE_VIDEO_PLAY, MODE_VIDEO_PAUSE }
