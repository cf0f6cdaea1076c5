/*
 * Shared integer codes for the camera case layer: parameter and UI kinds, action codes, camera and
 * shutter modes, media types, shutter error codes, a page size and battery levels. Each
 * SHUTTER_MODE_* constant is defined as the matching CASE_MODE_* value, so the two sets compare
 * equal mode for mode.
 */
package m.mifan.acase.core

const val PARAM_TYPE_LIST = 1
const val PARAM_TYPE_SWITCH = 2
const val PARAM_TYPE_SDCARD = 3

const val UINone = -1
/**
 * UINone and UICustom share -1, so an equality check cannot tell them apart.
 */
const val UICustom = -1
const val UIList = 1
const val UISwitch = 2
const val UIText = 3
const val UISDFormat = 4
const val UIReset = 5
const val UIActionDialog = 6
const val UIInput = 7
const val UIWifiSet = 8
// 操作记录
const val ActionStart = 1
const val ActionStop = 2
const val ActionOneShot = 3
const val ActionOneShotTimer = 4
const val ActionAutoCaptureStart = 5
const val ActionAutoCaptureStop = 6
const val ActionShutCaptureStart = 7
const val ActionShutCaptureStop = 8
const val ActionNone = 9
const val ActionLongExposureShotStart = 10
const val ActionLongExposureShotStop = 11

// 没有相机使用模式时可以使用此值
const val CASE_MODE_NONE = -1

// 录像
const val CASE_MODE_VIDEO = 1
// 慢动作
const val CASE_MODE_VIDEO_SLOW = 2
// 延时摄影
const val CASE_MODE_VIDEO_TIMELAPSE = 4
// 录像+拍照
const val CASE_MODE_VIDEO_LOOP = 3
// 拍照
const val CASE_MODE_PHOTO = 5
// 定时拍照
const val CASE_MODE_PHOTO_TIMER = 6
// 连拍
const val CASE_MODE_PHOTO_BLURT = 7
// 拍间隔
const val CASE_MODE_PHOTO_AUTO = 8

/**
 * MEDIA_TYPE_ALL is -1, outside the 0 to 2 range of the single media types.
 */
const val MEDIA_TYPE_ALL = -1
const val MEDIA_TYPE_NONE = 0
const val MEDIA_TYPE_PHOTO = 1
const val MEDIA_TYPE_VIDEO = 2

// 表示没有设备快门模式时可以使用此值
const val SHUTTER_MODE_NONE = -1
// 录像
const val SHUTTER_MODE_VIDEO = CASE_MODE_VIDEO
// 慢动作
const val SHUTTER_MODE_VIDEO_SLOW = CASE_MODE_VIDEO_SLOW
// 延时摄影
const val SHUTTER_MODE_VIDEO_TIMELAPSE = CASE_MODE_VIDEO_TIMELAPSE
// 录像+拍照
const val SHUTTER_MODE_VIDEO_LOOP = CASE_MODE_VIDEO_LOOP
// 拍照
const val SHUTTER_MODE_PHOTO = CASE_MODE_PHOTO
// 定时拍照
const val SHUTTER_MODE_PHOTO_TIMER = CASE_MODE_PHOTO_TIMER
// 拍照连拍
const val SHUTTER_MODE_PHOTOT_BLURT = CASE_MODE_PHOTO_BLURT
// 拍照间隔
const val SHUTTER_MODE_PHOTO_AUTO = CASE_MODE_PHOTO_AUTO

/**
 * Zero means no shutter error, and the nonzero values name the reason.
 */
const val SHUTTER_ERROR_CODE_NONE = 0
const val SHUTTER_ERROR_CODE_NOCARD = 1
const val SHUTTER_ERROR_CODE_STORAGE_FULL = 2

const val PAGE_SIZE = 500

/**
 * BATTERY_UNAVAILABLE (-1) is what EmptyCase.getBatteryStatus returns, while the other levels run
 * from 0 to 5.
 */
const val BATTERY_UNAVAILABLE = -1
const val BATTERY_EMPTY = 0
const val BATTERY_MAX = 1
const val BATTERY_HEIGHT = 2
const val BATTERY_MID = 3
const val BATTERY_LOW = 4
const val BATTERY_CHARGE = 5
