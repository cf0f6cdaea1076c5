package m.mifan.acase.hisi

const val CODE_SUCCESS = 0
const val CODE_ERROR = -1

/**
 * Negative codes reported by the camera CGI; CODE_SUCCESS and CODE_ERROR are the generic results.
 */
const val ERROR_CGI_FORMAT_ERROR = -5555
const val ERROR_CGI_TYPE_ERROR = -4444
const val ERROR_CGI_UNREGISTERED = -3333
const val ERROR_CGI_EXEC_FAILED = -2222

const val API_HOST_IP_LY = "192.168.1.10"
const val LIVE_VIEW_URI = "rtsp://$API_HOST_IP_LY:554/livestream/"
const val CGI_PATH = "/cgi-bin/hisnet/"

const val RESPONSE_KEY_SUCCESS = "Success"
const val RESPONSE_KEY_ERROR = "SvrFuncResult"

/**
 * Card states compared in getCardStateText.
 */
const val CARD_STATE_REMOVE = 0
const val CARD_STATE_INSERTED = 1
const val CARD_STATE_LOCKED = 2
