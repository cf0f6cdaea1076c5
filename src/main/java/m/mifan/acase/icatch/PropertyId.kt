/*
 * Integer codes naming camera properties and settings, kept as top-level constants so callers
 * share one value per setting. Most are 16-bit hex codes, a few are large decimals outside that
 * range, and two pairs share a value.
 */
package m.mifan.acase.icatch

const val CAMERA_DATE = 0x5011
const val CAMERA_DATE_TIMEZONE = 0xD83E

const val CAPTURE_DELAY_MODE = 0xD7F0
const val FACEBOOK_LIVE = 0xD836 //55350
/**
 * Same value as FACEBOOK_LIVE, so both names select one property, and in a when only the first of
 * the two branches can ever match.
 */
const val SERVICE_ESSID = 0xD836 //55350
const val SERVICE_PASSWORD = 0xD837 //55351
const val CAMERA_ESSID = 0xD83C
const val CAMERA_PASSWORD = 0xD83D
const val ESSID_NAME = 0xD834
const val ESSID_PASSWORD = 0xD835

//slow motion enable / disable
const val SLOW_MOTION_ENABLE = 0xD7C6
const val SLOW_MOTION = 0xD615

const val VIDEO_FLIPPING = 0xD7C4
const val IMAGE_STABILIZATION_ENABLE = 0xD7C5

const val IMAGE_SIZE = 0x5003
const val VIDEO_SIZE = 0xD605
const val IMAGE_QUALITY = 0xD76A

const val VIDEO_QUALITY = 0xD768
const val CAMERA_CURRENT_RESOLVING = 0xD7AE

const val VIDEO_SIZE_FLOW = 0xD7FC
const val VIDEO_RECORDING_TIME = 0xD7FD
const val CAPTURE_ISO = 0xD769

const val IMAGE_SHARPNESS = 0xD76B
const val IMAGE_BEAUTIFY = 0xD76C
const val SET_DEFAULT = 0xD760  //55136
const val CAR_MODE = 0xD761  //55137
const val MOTION_DETECT = 0xD762  //55138
const val VOICE_REC = 0xD763
const val IMAGE_FLIP = 0xD76F
const val VIDEO_FLIP = 0xD770
const val METERING_MODE = 0xD76D
const val LONG_EXPOSURE = 0xD76E
const val FAST_MOTION_MOVIE = 0xD726  //55078
const val WIND_NOISE_REDUCTION = 0xD727  //55079
const val EXPOSURE_COMPENSATION = 0xD723//55075

/**
 * Plain decimals above 0xFFFF, so they never equal any hex code here that fits in 16 bits.
 */
const val VOICE = 111111112
const val WIFISET = 111111114

const val FORMAT = 111111113
const val WHITE_BALANCE = 0x5005

const val UP_SIDE = 0xD614
const val BURST_PHOTO = 0x5018
const val AUTO_POWER_OFF = 0xD721
const val SCREEN_SAVER = 0xD720
const val POWER_ON_AUTO_RECORD = 0xD722
const val IMAGE_STABILIZATION = 0xD724//55076
const val VIDEO_FILE_LENGTH = 0xD725//55077
const val CAMERA_CURRENT_FOCAL = 0x5016
const val NEW_SLOW_MOTION = 0xD766 //55142
const val CAMERA_CONNECT_CHANGE = 0xD7A1
const val DATE_STAMP = 0xD607

const val LIGHT_FREQUENCY = 0xD606
const val DELAYED_PHOTO = 0x5012

const val CAMERA_NAME = 0xD831

const val TIMELAPSE_MODE = 0xEE00//60928
const val TIME_LAPSE_INTERVAL = 98001
const val TIME_LAPSE_DURATION = 98002

const val TIMELAPSE_VIDEO_SIZE_LIST_MASK = 0xD7FB               //55291
/**
 * Shares 0xD7FB with TIMELAPSE_VIDEO_SIZE_LIST_MASK, so code matching on the value cannot tell the
 * two names apart.
 */
const val NOTIFY_FW_TO_SHARE_MODE = 0xD7FB
const val CAMERA_PASSWORD_NEW = 0xD832            //55346

const val CAMERA_PB_LIMIT_NUMBER = 0xD83F          //55359

/**
 * Lowercase hex is the same number as uppercase; these run from 0xD7C0 in steps of one, continuing
 * the block up to SLOW_MOTION_ENABLE at 0xD7C6.
 */
const val CAMERA_LED_OFF = 0xd7c0          //55232
const val CAMERA_VIBRATION = 0xd7c1          //55233
const val CAMERA_RED_DOT = 0xd7c2          //55234
const val CAMERA_CURRENT_MODEL = 0xD7C3
