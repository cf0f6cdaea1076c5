/*
 * Wraps the camera's HTTP CGI interface. Each public method names a .cgi script and its -key=value
 * arguments. The send helpers join these into a query on a base URL built from the constructor's
 * ip and cgiPath. HisiHttpResponseConverter parses each reply into a Response holding a code and a
 * string map, which callers read through the attr helpers. Suspend methods go through getAsync,
 * while the Sync variants call get; both turn exceptions into a CODE_ERROR Response instead of
 * throwing.
 */
package m.mifan.acase.hisi

import java.text.SimpleDateFormat
import kotlinx.coroutines.Deferred
import m.mifan.acase.core.HttpProtocol

const val CODE_SUCCESS = 0
const val CODE_ERROR = -1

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
 * HisiPreferenceBuilder turns states 0 and 1 into text and shows any other value, including 2, as
 * a card error.
 */
const val CARD_STATE_REMOVE = 0
const val CARD_STATE_INSERTED = 1
const val CARD_STATE_LOCKED = 2

//协议工具类
class LYProtocol(ip: String = API_HOST_IP_LY, cgiPath: String = CGI_PATH) {
    /**
     * The defaults describe a failure with no data, so a bare Response() is the error result that
     * sendCommand returns.
     */
    data class Response(val code: Int = CODE_ERROR, val errorMsg: String? = null, val map: Map<String, String> = emptyMap()) {
        val success = code == CODE_SUCCESS

        /**
         * A missing key reads as an empty string, false or def. attrBool is true only for "true"
         * in any letter case. attrInt also returns def for non-numeric text, e.g. "12a".
         */
        fun attr(key: String) = map[key] ?: ""
        fun attrBool(key: String) = map[key]?.toBoolean() ?: false
        fun attrInt(key: String, def: Int): Int {
            val v = map[key] ?: return def
            return v.toIntOrNull() ?: def
        }
    }

    private val httpProtocol = HttpProtocol()
    private val cgiResponseConverter = HisiHttpResponseConverter()

    /**
     * Fixed at construction. CGI names are appended directly, so cgiPath must end with a slash, as
     * CGI_PATH does.
     */
    private val url: String = "http://$ip$cgiPath"

    private fun getUrl(cgi: String) = "${url}${cgi}"

    fun release() {
        httpProtocol.release()
    }

    /**安全请求，防止出错了全完蛋*/
    private suspend fun Deferred<Response>.safeRequest(): Response {
        try {
            return await()
        } catch (e: Exception) {
            e.printStackTrace()
            return Response(CODE_ERROR, e.toString(), mapOf())
        }
    }

    /**
     * Arguments are joined with &, so ("-workmode=1", "-type=x") becomes -workmode=1&-type=x. With
     * no arguments, a null query is passed.
     */
    private suspend fun sendCommandAsync(cgi: String, vararg query: String = arrayOf()): Response =
        httpProtocol.getAsync(
            getUrl(cgi),
            if (query.isEmpty()) null else query.joinToString("&"),
            cgiResponseConverter
        ).safeRequest()

    /**
     * Blocking counterpart of sendCommandAsync. On any exception it returns the default Response,
     * which has no error message, unlike safeRequest's result.
     */
    private fun sendCommand(cgi: String, vararg query: String = arrayOf()): Response =
        try {
            httpProtocol.get(
                getUrl(cgi),
                if (query.isEmpty()) null else query.joinToString("&"),
                cgiResponseConverter
            )
        } catch (e: Exception) {
            Response()
        }

    /**
     * work chooses the start or stop command.
     */
    suspend fun record(work: Boolean) =
        sendCommandAsync("workmodecmd.cgi", "-cmd=" + if (work) "start" else "stop")

    suspend fun photo(work: Boolean, mode: String) =
        sendCommandAsync("workmodecmd.cgi", "-cmd=" + if (work) "start" else "stop")

    suspend fun oneShot(): Response = sendCommandAsync("workmodecmd.cgi", "-cmd=trigger")

    /**
     * Returns null when the request fails. Missing model or version fields become empty strings.
     */
    suspend fun getDeviceAttr(): DeviceAttr? {
        val r = sendCommandAsync("getdeviceattr.cgi")
        if (r.success) return DeviceAttr(
            r.attr("model"),
            r.attr("softversion")
        )
        return null
    }

    fun getDeviceInfoSync() = sendCommand("getdeviceattr.cgi")

    /**
     * Sends the phone's clock as fourteen digits, from year down to second, in the default time
     * zone.
     */
    suspend fun syncTime() = sendCommandAsync(
        "setsystime.cgi",
        "-time=${SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis())}"
    )


    /**
     * The Response is discarded, so a failed registration is not reported to the caller.
     */
    suspend fun registerClient(ip: String) {
        sendCommandAsync("client.cgi", "-operation=register", "-ip=$ip")
    }

    suspend fun unRegisterClient(ip: String) {
        sendCommandAsync("client.cgi", "-operation=unregister", "-ip=$ip")
    }

    suspend fun formatSDCard() =
        sendCommandAsync("sdcommand.cgi", "-format", "-partition=1")

    suspend fun reset() = sendCommandAsync("reset.cgi")

    suspend fun getBatteryInfo() = sendCommandAsync("getbatterycapacity.cgi")

    suspend fun getSDCardInfo() = sendCommandAsync("getsdstatus.cgi")
    fun getSDCardInfoSync() = sendCommand("getsdstatus.cgi")

    suspend fun getWifiInfo() = sendCommandAsync("getwifi.cgi")
    suspend fun setWifiName(name: String) =
        sendCommandAsync("setwifi.cgi", "-wifissid=$name")

    suspend fun setWifiPassword(password: String) =
        sendCommandAsync("setwifi.cgi", "-wifikey=$password")

    suspend fun setWifiInfo(name: String, password: String) = sendCommandAsync("setwifi.cgi", "-wifissid=$name", "-wifikey=$password")

    fun getWifiInfoSync() = sendCommand("getwifi.cgi")

    suspend fun getParameterList(mode: String) = sendCommandAsync("getprimarymenuitem.cgi", "-workmode=$mode")

    fun getParameterListSync(mode: String) = sendCommand("getprimarymenuitem.cgi", "-workmode=$mode")

    /**
     * 获取参数项
     * @param mode 工作模式
     * @param name 参数名
     */
    suspend fun getParameterItems(mode: String, name: String) =
        sendCommandAsync("getworkmodeparamcapability.cgi", "-workmode=$mode", "-type=$name")
    fun getParameterItemsSync(mode: String, name: String) =
        sendCommand("getworkmodeparamcapability.cgi", "-workmode=$mode", "-type=$name")

    suspend fun getParameterValue(mode: String, name: String) =
        sendCommandAsync("getcamparam.cgi", "-workmode=$mode", "-type=$name")

    fun getParameterValueSync(mode: String, name: String) =
        sendCommand("getworkmodeparam.cgi", "-workmode=$mode", "-type=$name")

    suspend fun setParameterValue(mode: String, name: String, value: String) =
        sendCommandAsync("setworkmodeparam.cgi", "-workmode=$mode", "-type=$name", "-value=$value")

    fun setParameterValueSync(mode: String, name: String, value: String) =
        sendCommand("setcurparameter.cgi", "-workmode=$mode", "-name=$name", "-value=$value")

    suspend fun getWorkMode() = sendCommandAsync("getworkmode.cgi")
    suspend fun setWorkMode(mode: String) = sendCommandAsync("setworkmode.cgi", "-workmode=$mode")
    suspend fun getAllWorkMode() = sendCommandAsync("getallworkmode.cgi")

    /**
     * Returns null when the request fails. running and emrrecord are false unless the reply holds
     * true.
     */
    suspend fun getDeviceState(): DeviceState? {
        with(sendCommandAsync("getworkstate.cgi")) {
            return if (success) DeviceState(
                attr("workmode"),
                attrBool("running"),
                attrBool("emrrecord"),
            ) else null
        }
    }

    suspend fun refreshDeviceState(): DeviceState? {
        with(sendCommandAsync("getworkstate.cgi")) {
            return if (success) DeviceState(
                attr("workmode"),
                attrBool("running"),
                attrBool("emrrecord"),
            ) else null
        }
    }

    suspend fun getMediaFiles(startNum: Int, endNum: Int): Response =
        sendCommandAsync("getfilelist.cgi", "-start=$startNum", "-end=$endNum")

    /**
     * A failed request, or a reply without a numeric count, reads as 0 files.
     */
    suspend fun getMediaFilesSize(): Int =
        sendCommandAsync("getfilecount.cgi").attrInt("count", 0)

    suspend fun deleteFile(path: String) = sendCommandAsync("deletefile.cgi", "-name=$path")


    /**
     * 是否双摄像头
     */
    suspend fun hasDoubleCam() = sendCommandAsync("getcamnum.cgi").attr("camnum") == "2"


    /**
     *  设置摄像头id
     *  @param id  摄像头id
     */
    suspend fun switchCam(id: Int) = sendCommandAsync("getcamchnl.cgi", "-camid=$id")

    /**
     * 获取预览通道
     * @param front true:获取第一路的视频通道  false:获取第二路视频通道 默认第一路
     * @return 视频通道
     */
    suspend fun getPreviewVideoChannel(front: Boolean = true): String =
        sendCommandAsync("getcamchnl.cgi", "-camid=${if (front) 0 else 1}").attr("camchnl")

}
