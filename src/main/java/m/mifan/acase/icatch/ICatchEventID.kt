/*
 * Groups integer event codes as compile-time constants in a companion object, so they can be read
 * as ICatchEventID.NAME and used in when branches. Related events share a hex range, the values
 * leave gaps, and they are not all declared in numeric order.
 */
package m.mifan.acase.icatch

class ICatchEventID {
    companion object {
        /**
         * This value lies outside every grouped range below.
         */
        const val ICH_EVENT_UNDEFINED = 0xFF
        /**
         * 0x01–0x03 cover file list events.
         */
        const val ICH_EVENT_FILE_ADDED = 0x01
        const val ICH_EVENT_FILE_REMOVED = 0x02
        const val ICH_EVENT_FILE_INFO_CHANGED = 0x03
        /**
         * 0x21–0x24 cover video on and off, capture completion and battery level.
         */
        const val ICH_EVENT_VIDEO_ON = 0x21
        const val ICH_EVENT_VIDEO_OFF = 0x22
        const val ICH_EVENT_CAPTURE_COMPLETE = 0x23
        const val ICH_EVENT_BATTERY_LEVEL_CHANGED = 0x24
        /**
         * 0x31–0x37 report changes to device info and camera properties.
         */
        const val ICH_EVENT_DEVICE_INFO_CHANGED = 0x31
        const val ICH_EVENT_WHITE_BALANCE_PROP_CHANGED = 0x32
        const val ICH_EVENT_CAPTURE_DELAY_PROP_CHANGED = 0x33
        const val ICH_EVENT_IMAGE_SIZE_PROP_CHANGED = 0x34
        const val ICH_EVENT_VIDEO_SIZE_PROP_CHANGED = 0x35
        const val ICH_EVENT_LIGHT_FREQUENCY_PROP_CHANGED = 0x36
        const val ICH_EVENT_BURST_NUMBER_PROP_CHANGED = 0x37
        /**
         * 0x11–0x14 cover SD card states, although they are declared after the 0x3x group.
         */
        const val ICH_EVENT_SDCARD_FULL = 0x11
        const val ICH_EVENT_SDCARD_ERROR = 0x12
        const val ICH_EVENT_SDCARD_REMOVED = 0x13
        const val ICH_EVENT_SDCARD_INFO_CHANGED = 0x14
        /**
         * 0x41–0x4C cover streaming, playback caching and connection; 0x42 is declared after 0x43.
         */
        const val ICH_EVENT_SERVER_STREAM_ERROR = 0x41
        const val ICH_EVENT_VIDEO_STREAM_PLAYING_ENDED = 0x43
        const val ICH_EVENT_MEDIA_STREAM_CLOSED = 0x42
        const val ICH_EVENT_AUDIO_STREAM_PLAYING_ENDED = 0x44
        const val ICH_EVENT_VIDEO_PLAYBACK_CACHING_PROGRESS = 0x45
        const val ICH_EVENT_VIDEO_PLAYBACK_CACHING_CHANGED = 0x46
        const val ICH_EVENT_AUDIO_PLAYBACK_CACHING_PROGRESS = 0x47
        const val ICH_EVENT_AUDIO_PLAYBACK_CACHING_CHANGED = 0x48
        const val ICH_EVENT_CONNECTION_DISCONNECTED = 0x4A
        const val ICH_EVENT_CONNECTION_INITIALIZE_SUCCEED = 0x4B
        const val ICH_EVENT_CONNECTION_INITIALIZE_FAILED = 0x4C
        /**
         * 0x50–0x59 cover timelapse, capture start, device scan, TUTK setup and stream status.
         */
        const val ICH_EVENT_TIMELAPSE_START = 0x50
        const val ICH_EVENT_TIMELAPSE_STOP = 0x51
        const val ICH_EVENT_CAPTURE_START = 0x52
        const val ICATCH_EVENT_DEVICE_SCAN_ADD = 0x55
        const val ICH_EVENT_TUTK_MODE_CHANGED = 0x56
        const val ICH_EVENT_TUTK_SETUP_PROGRESS = 0x57
        const val ICH_EVENT_VIDEO_STREAM_STATUS = 0x58
        const val ICH_EVENT_AUDIO_STREAM_STATUS = 0x59
        /**
         * 0x60–0x6A cover firmware update results, file download, and video thumbnail and trim
         * completion.
         */
        const val ICH_EVENT_FW_UPDATE_CHECK = 0x60
        const val ICH_EVENT_FW_UPDATE_COMPLETED = 0x61
        const val ICH_EVENT_FW_UPDATE_POWEROFF = 0x62
        const val ICH_EVENT_FW_UPDATE_CHKSUMERR = 0x63
        const val ICH_EVENT_FW_UPDATE_NG = 0x64
        const val ICH_EVENT_FILE_DOWNLOAD = 0x67
        const val ICH_EVENT_VIDEO_THUMB_READY = 0x68
        const val ICH_EVENT_VIDEO_THUMB_DONE = 0x69
        const val ICH_EVENT_VIDEO_TRIM_DONE = 0x6A
    }
}
