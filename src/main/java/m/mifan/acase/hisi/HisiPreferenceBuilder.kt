/*
 * Builds one settings-screen Preference from a JSON menu item, given its ui kind, cmd, title and
 * value. Where the cmd maps to a camera property, it fills in live data from IcatchProtocol.
 * toPreferences branches on the ui kind. Switch and list items turn the cmd into a property id,
 * check protocol.isSupport, and fall back to EmptyPreference when the camera lacks the property.
 * List items merge the option values the camera reports with display names from the JSON item.
 * Text items take their summaries from firmware, app version and SD card queries. The
 * constructor's mode and hasSdcard decide which size setting appears and whether card sizes or a
 * no-card message is shown.
 */
package m.mifan.acase.hisi

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import java.math.BigDecimal
import java.math.RoundingMode
import m.mifan.acase.R
import m.mifan.acase.core.preferences.DialogPreference
import m.mifan.acase.core.preferences.EmptyPreference
import m.mifan.acase.core.preferences.Entry
import m.mifan.acase.core.preferences.HeaderPreference
import m.mifan.acase.core.preferences.InputPreferences
import m.mifan.acase.core.preferences.ListPreference
import m.mifan.acase.core.preferences.Preference
import m.mifan.acase.core.preferences.PreferenceBuilder
import m.mifan.acase.core.preferences.ResetPreference
import m.mifan.acase.core.preferences.SDCardPreference
import m.mifan.acase.core.preferences.SwitchPreference
import m.mifan.acase.icatch.IcatchProtocol
import m.mifan.acase.icatch.BURST_PHOTO
import m.mifan.acase.icatch.CAPTURE_ISO
import m.mifan.acase.icatch.CAR_MODE
import m.mifan.acase.icatch.DELAYED_PHOTO
import m.mifan.acase.icatch.EXPOSURE_COMPENSATION
import m.mifan.acase.icatch.FAST_MOTION_MOVIE
import m.mifan.acase.icatch.IMAGE_BEAUTIFY
import m.mifan.acase.icatch.IMAGE_FLIP
import m.mifan.acase.icatch.IMAGE_QUALITY
import m.mifan.acase.icatch.IMAGE_SHARPNESS
import m.mifan.acase.icatch.IMAGE_SIZE
import m.mifan.acase.icatch.IMAGE_STABILIZATION
import m.mifan.acase.icatch.LONG_EXPOSURE
import m.mifan.acase.icatch.METERING_MODE
import m.mifan.acase.icatch.MOTION_DETECT
import m.mifan.acase.icatch.NEW_SLOW_MOTION
import m.mifan.acase.icatch.POWER_ON_AUTO_RECORD
import m.mifan.acase.icatch.SCREEN_SAVER
import m.mifan.acase.icatch.SET_DEFAULT
import m.mifan.acase.icatch.SLOW_MOTION
import m.mifan.acase.icatch.TIME_LAPSE_DURATION
import m.mifan.acase.icatch.TIME_LAPSE_INTERVAL
import m.mifan.acase.icatch.VIDEO_FILE_LENGTH
import m.mifan.acase.icatch.VIDEO_FLIP
import m.mifan.acase.icatch.VIDEO_QUALITY
import m.mifan.acase.icatch.VIDEO_SIZE
import org.json.JSONObject

/**
 * When mode equals 3, 7 or 9, video_flip is hidden and video_or_image_size becomes the image size
 * setting. Otherwise it becomes the video size setting.
 */
class HisiPreferenceBuilder(
    private val mode: Int,
    private val hasSdcard: Boolean,
    context: Context,
    mapValues: Map<String, String>,
    private val protocol: IcatchProtocol
) : PreferenceBuilder(context, mapValues) {
    /**
     * Always returns a Preference. Unknown ui kinds give a bare Preference, and properties the
     * camera does not support give EmptyPreference.
     */
    override fun toPreferences(
        ui: String,
        cmd: String,
        title: String,
        value: String,
        jsonItem: JSONObject
    ): Preference {
        // These copies are mutable so the combined video_or_image_size entry can be rewritten to
        // image_size or video_size, with a matching title, before the property lookup.
        var currentTitle = title
        var currentCmd = cmd
        return when (ui) {
            "UISwitch"     ->{
                // -1 means the cmd has no camera property, so the switch state comes from the JSON
                // value instead.
                var propertyId = -1
                val pair=parseSwitch(jsonItem)
                when (currentCmd) {
                    "video_flip" -> {
                        propertyId = VIDEO_FLIP
                    }
                    "image_flip" -> {
                        propertyId = IMAGE_FLIP
                    }
                    "motion_detecting" -> {
                        propertyId = MOTION_DETECT
                    }
                    "driving_mode" -> {
                        propertyId = CAR_MODE
                    }
                    "slow_motion" -> {
                        propertyId = SLOW_MOTION
                    }
                    "image_stabilization" -> {
                        propertyId = IMAGE_STABILIZATION
                    }
                    "power_on_auto_record" -> {
                        propertyId = POWER_ON_AUTO_RECORD
                    }
                }
                if (propertyId != -1) {
                    // In modes 3, 7 and 9, video_flip is dropped entirely and the other switches
                    // still need protocol support. In any other mode, every mapped switch needs
                    // support to be shown.
                    if ((mode == 7 || mode == 9) || mode == 3) {
                        when (currentCmd) {
                            "video_flip" -> return EmptyPreference()
                            "image_flip" -> {
                                // The switch is on only when the property value's string form is
                                // exactly "1". Any other reading, such as 2, shows it off.
                                return if (protocol.isSupport(propertyId)) {
                                    SwitchPreference(
                                        pair.first,pair.second, protocol.getPropertyValueSync(
                                            propertyId).toString() == "1"
                                    )
                                } else EmptyPreference()
                            }
                            else -> {
                                return if (protocol.isSupport(propertyId)) {
                                    SwitchPreference(
                                        pair.first,pair.second, protocol.getPropertyValueSync(
                                            propertyId).toString() == "1"
                                    )
                                } else EmptyPreference()
                            }
                        }
                    } else {
                        return if (protocol.isSupport(propertyId)) SwitchPreference(
                            pair.first,pair.second, protocol.getPropertyValueSync(propertyId).toString() == "1"
                        ) else EmptyPreference()
                    }
                } else {
                    // Switches without a property id use the JSON value: "1" gives on, and "0" or
                    // an empty value gives off.
                    return SwitchPreference(pair.first,pair.second, value == "1")
                }
            }
            "UIAction"     -> DialogPreference("", currentTitle, "")
            "UISDFormat"  -> SDCardPreference(currentTitle, context.resources.getString(R.string.text_format_card),"")
            "UIInput"      ->{
                // Only the Wi-Fi name and password are prefilled, both read from the camera. Every
                // other input command starts empty.
                val inputValue = when (cmd) {
                    "wifi_password" -> //密码
                        getWifiPassword()
                    "wifi_name" -> //Wi-Fi名称
                        getWifiSSIDNet()
                    else          -> ""
                }
                val inputPreferences = InputPreferences(
                    currentTitle,
                    cmd,
                    inputValue
                )
                inputPreferences.config(jsonItem)
                inputPreferences
            }

            "UIList"       ->{
                // The JSON options serve two purposes: they are the fallback list when the camera
                // reports nothing, and they supply display names for values the camera reports.
                val entrys = parseItems(jsonItem)

                // This branch works in three ways. Power supply, white balance and date stamp
                // return early with a value from their own protocol getter. The listed property
                // commands fall through to the camera lookup below. Any other cmd returns the JSON
                // options with the JSON value.
                when (currentCmd) {
                    "power_supply"      -> return ListPreference(
                        currentTitle,
                        entrys,
                        protocol.getCurrentLightFrequency().toString()
                    )
                    "white_balance"        -> return ListPreference(
                        currentTitle,
                        entrys,
                        protocol.getWhiteBalance().toString()
                    )
                    "date_stamp"           -> return ListPreference(
                        currentTitle,
                        entrys,
                        protocol.getCurrentDateStamp().toString()
                    )
                    "video_or_image_size"  -> if (mode == 7 || mode == 9 || mode == 3) {
                        // Rewriting the cmd makes the lookup below pick IMAGE_SIZE in modes 3, 7
                        // and 9, and VIDEO_SIZE in other modes.
                        currentCmd = "image_size"
                        currentTitle = getText("res_image_size")
                    } else {
                        currentCmd = "video_size"
                        currentTitle = getText("res_video_size")
                    }
                    "time_lapse_mode"      -> {
                        val currentModel = protocol.currentMode
                        Log.d(
                            "123->",
                            "time_lapse_mode currentModel=$currentModel"
                        )
                        // The selected value depends on the camera's current mode, not on the
                        // builder's mode. Modes 3, 7 and 9 select "0", and any other mode, such as
                        // 5, selects "1".
                        return ListPreference(
                            currentTitle,
                            entrys, (if (currentModel != 7 && currentModel != 9 && currentModel != 3) 1 else 0).toString()
                        )
                    }
                    "metering_mode", "image_sharpness", "capture_delay", "fast_motion_movie", "video_file_length",
                    "video_size", "video_quality", "exposure_compensation", "image_size", "screen_saver",
                    "image_beautify", "long_exposure", "slow_motion", "time_lapse_interval", "image_quality",
                    "shoot", "capture_iso", "time_lapse_duration" -> {
                        // 这些设置的可选值和当前值从相机读取
                    }
                    else -> return ListPreference(currentTitle, entrys, value)
                }
                // Every cmd reaching this point is one of the fall-through names, after the
                // video_or_image_size rewrite.
                val propertyId = when (currentCmd) {
                    "metering_mode"          -> METERING_MODE
                    "image_sharpness"        -> IMAGE_SHARPNESS
                    "capture_delay"          -> DELAYED_PHOTO
                    "fast_motion_movie"      -> FAST_MOTION_MOVIE
                    "video_file_length"      -> VIDEO_FILE_LENGTH
                    "video_size"             -> VIDEO_SIZE
                    "video_quality"          -> VIDEO_QUALITY
                    "exposure_compensation" -> EXPOSURE_COMPENSATION
                    "image_size"             -> IMAGE_SIZE
                    "screen_saver"           -> SCREEN_SAVER
                    "image_beautify"         -> IMAGE_BEAUTIFY
                    "slow_motion"            -> NEW_SLOW_MOTION
                    "time_lapse_interval"    -> TIME_LAPSE_INTERVAL
                    "image_quality"          -> IMAGE_QUALITY
                    "shoot"                  -> BURST_PHOTO
                    "capture_iso"            -> CAPTURE_ISO
                    "long_exposure"          -> LONG_EXPOSURE
                    "time_lapse_duration"    -> TIME_LAPSE_DURATION
                    else                     -> VIDEO_SIZE
                }
                // The two time-lapse commands are queried without an isSupport check. Every other
                // property must be supported, or an EmptyPreference is returned.
                if (cmd == "time_lapse_interval" || cmd == "time_lapse_duration" ||
                    protocol.isSupport(propertyId)
                ) {
                    val valueArray = protocol.getPropertyStringValuesSync(propertyId)
                    val currentValueString = protocol.getPropertyValueById(propertyId)
                    var valueEntrys: Array<Entry> = entrys
                    // If the camera reports no values, the JSON options are kept. Otherwise each
                    // reported value becomes an entry named by its getText translation.
                    if (valueArray.isNotEmpty()) {
                        valueEntrys = Array(valueArray.size) { i -> Entry(getText(valueArray[i]),valueArray[i]) }
                    }
                    // For these commands, JSON names override the translated names wherever values
                    // match. For example, a camera value "2" takes the name of the JSON entry
                    // whose value is "2"; unmatched values keep their getText names.
                    when (cmd) {
                        "shoot", "exposure_compensation", "video_file_length", "fast_motion_movie", "screen_saver", "capture_delay", "time_lapse_interval", "time_lapse_duration", "video_quality", "capture_iso", "image_quality", "image_sharpness", "image_beautify", "metering_mode", "long_exposure" -> {
                            for (i in valueEntrys.indices) {
                                for (ent in entrys) {
                                    if (valueEntrys[i].value == ent.value) valueEntrys[i].name = ent.name
                                }
                            }
                        }
                    }
                    when (cmd) {
                        "long_exposure", "screen_saver" -> {
                            for (ent in valueEntrys) {
                                if (ent.value != "0") ent.name = ent.value + "s"
                            }
                        }
                    }
                    Log.d("123->", "cmd=$cmd  currentTitle=$currentTitle  currentValue=$currentValueString  item=$valueArray  ")
                    // 慢动作的值每4项一组：值、宽、高、帧率
                    if (cmd == "slow_motion") {
                        val slowMotionEntries = ArrayList<Entry>()
                        if (valueArray.isNotEmpty()) {
                            for (i in valueArray.indices) {
                                if (i % 4 != 0) {
                                    continue
                                } else {
                                    if (i == 0 && valueArray[i] == "0") {
                                        slowMotionEntries.add(Entry(getText("OFF"), 0.toString()))
                                    } else {
                                        val idx = i + 1
                                        val size = "${valueArray[idx]}x${valueArray[idx + 1]} ${valueArray[idx + 2]}FPS"
                                        slowMotionEntries.add(Entry(size, valueArray[i]))
                                    }
                                }
                            }
                        }
                        // For slow motion, this list replaces the earlier entries even when it is
                        // empty.
                        valueEntrys = slowMotionEntries.toTypedArray()
                    }
                    // The current value string read from the camera is passed as the selection.
                    ListPreference(
                        currentTitle,
                        valueEntrys,
                        currentValueString
                    )
                } else EmptyPreference()
            }
            "UIText"       ->{
                // Text items get a plain Preference whose summary depends on the cmd. sdcard_check
                // and unlisted commands leave the summary unset.
                val preference=Preference()
                if(cmd == "sdcard_check"){
                }else if(cmd =="fw_version" ){
                    preference.summary=protocol.getFwVersion()
                }else if(cmd =="app_version" ){
                    preference.summary=getAppVersion(context)
                }else if(cmd =="sdcard_free_size" ){
                    // Without a card, the no-card text is shown. With a card, the value from
                    // getFreeSpaceInImages is formatted by formatSDCardSize.
                    preference.summary = if(!hasSdcard) getNoCardString() else formatSDCardSize(protocol.getFreeSpaceInImages().toString())
                }else if(cmd =="sdcard_size" ){
                    preference.summary = if (hasSdcard) formatSDCardSize(protocol.getFreeSpaceInImages().toString()) else getNoCardString()
                }
                preference.baseSet(cmd, currentTitle)
                preference
            }
            "UIReset"      -> if(protocol.isSupport(SET_DEFAULT)) ResetPreference(currentTitle,"","") else EmptyPreference()
            "UIHeader"      -> HeaderPreference(title)

            else          -> Preference()
        }
    }

    private fun getNoCardString(): String {
        return context.getString(R.string.pref_no_card)
    }

    /**
     * Maps card states to text. CARD_STATE_REMOVE gives no card and CARD_STATE_INSERTED gives
     * normal. Any other state, including CARD_STATE_LOCKED, gives the error text.
     */
    private fun getCardStateText(iCardState: Int): String {
        val stringId = when (iCardState) {
            CARD_STATE_REMOVE   -> R.string.pref_no_card
            CARD_STATE_INSERTED -> R.string.pref_card_normal
            else                -> R.string.pref_card_error
        }
        return context.getString(stringId)
    }


    /**
     * Any exception from the package lookup, such as the package not being found, yields an empty
     * string.
     */
    private fun getAppVersion(context: Context): String {
        val pm = context.packageManager
        return try {
            val pi = pm.getPackageInfo(context.packageName, 0)
            pi.versionName
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The M and G suffixes treat the input as megabytes, and the input must be a decimal integer
     * string, since toLong throws otherwise. Below 1024 the value is printed as is with M, and
     * negatives become 0M. From 1024 up, it is divided by 1024 at two decimals with half-even
     * rounding: 1536 gives 1.50G and 2000 gives 1.95G.
     */
    private fun formatSDCardSize(total: String): String {
        val totalLong = total.toLong()
        val unitSize: Long = 1024
        return if (totalLong < unitSize) {
            if (total.toLong() < 0) {
                0.toString() + "M"
            } else {
                total + "M"
            }
        } else {
            var result: BigDecimal = BigDecimal(total).setScale(2)
            result = result.divide(BigDecimal(unitSize).setScale(2), RoundingMode.HALF_EVEN)
            result = result.setScale(2)
            result.toString() + "G"
        }
    }
    /**
     * The Wi-Fi credentials are read from the camera through the protocol, not from the phone.
     */
    private fun getWifiPassword(): String = protocol.getWifiPassword()

    private fun getWifiSSIDNet(): String = protocol.getWifiSSID()

    /**
     * Reads the SSID of the phone's current connection. If it is empty, it searches the configured
     * networks for the same networkId. Quotes are then stripped, so a quoted name like "Cam"
     * becomes Cam.
     */
    private fun getWifiSSID(): String {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifi = manager.connectionInfo
        Log.d("123->", "wifi=" + wifi.ssid)
        var snString = wifi.ssid
        if (snString.isEmpty()) {
            val snInt = wifi.networkId
            val infos = manager.configuredNetworks
            for (info in infos) {
                if (info.networkId == snInt) snString = info.SSID
            }
        }
        snString = snString.replace("\"", "")
        return snString.replace("\"", "")
    }
}
