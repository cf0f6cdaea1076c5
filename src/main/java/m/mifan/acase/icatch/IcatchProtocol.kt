/*
 * Wraps one camera connection: a control session and a preview session are opened over a single
 * network transport, and the clients they hand out drive mode changes, capture, recording, zoom,
 * property reads and writes, file listing, thumbnails, download and deletion. connectTo must
 * succeed before the lateinit clients are used; until then those calls throw, and most wrappers
 * catch that and return a fallback such as -1, "", false or null. Suspend wrappers move SDK calls
 * onto the IO dispatcher through safeAsync. getMediaFiles packs each file into a '|'-separated
 * path that parseIcatchFileForPath reads back for download and delete, and both getFileList
 * overloads share cacheMediaFiles.
 */
package m.mifan.acase.icatch

import android.content.res.Resources
import android.util.Log
import com.icatchtek.control.customer.ICatchCameraControl
import com.icatchtek.control.customer.ICatchCameraInfo
import com.icatchtek.control.customer.ICatchCameraPlayback
import com.icatchtek.control.customer.ICatchCameraProperty
import com.icatchtek.control.customer.ICatchCameraSession
import com.icatchtek.control.customer.exception.IchCameraModeException
import com.icatchtek.control.customer.exception.IchDevicePropException
import com.icatchtek.pancam.customer.ICatchIPancamPreview
import com.icatchtek.pancam.customer.ICatchIPancamVideoPlayback
import com.icatchtek.pancam.customer.ICatchPancamSession
import com.icatchtek.pancam.customer.type.ICatchGLColor
import com.icatchtek.pancam.customer.type.ICatchGLDisplayPPI
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException
import com.icatchtek.reliant.customer.exception.IchSocketException
import com.icatchtek.reliant.customer.transport.ICatchINETTransport
import com.icatchtek.reliant.customer.type.ICatchFile
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer
import com.icatchtek.reliant.customer.type.ICatchVideoFormat
import m.mifan.acase.core.BaseProtocol
import m.mifan.acase.core.MEDIA_TYPE_ALL
import m.mifan.acase.core.MEDIA_TYPE_PHOTO
import m.mifan.acase.core.MEDIA_TYPE_VIDEO
import m.mifan.acase.core.Media
import m.mifan.acase.core.PAGE_SIZE
import m.mifan.acase.core.toTimestamp
import java.io.File
import java.text.SimpleDateFormat
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


/**
 * 判断两个 [PREVIEW_MODE] 是否在当前图传协议中有共同之处
 * @param oneMode 协议当前的工作模式
 * @param twoMode 需要判断的模式
 */
fun isCommonMode(oneMode: Int, twoMode: Int): Boolean {
    // Groups mode numbers into match sets: 1, 17 and 42 all match each other, 7 pairs with 9 and 8
    // with 10, and any other value matches only itself. The listed pairs appear in both
    // directions, so the result is symmetric. For example, isCommonMode(9, 7) and isCommonMode(42,
    // 1) are true, but isCommonMode(2, 17) is false.
    return when (oneMode) {
        1, 17, 42 -> {
            twoMode == 17 || twoMode == 42 || twoMode == 1
        }

        2 -> {
            twoMode == 2
        }

        3 -> {
            twoMode == 3
        }

        4 -> {
            twoMode == 4
        }

        65471 -> {
            twoMode == 65471
        }

        43 -> {
            twoMode == 43
        }

        7 -> {
            twoMode == 7 || twoMode == 9
        }

        8 -> {
            twoMode == 8 || twoMode == 10
        }

        9 -> {
            twoMode == 9 || twoMode == 7
        }

        10 -> {
            twoMode == 10 || twoMode == 8
        }

        else -> {
            oneMode == twoMode
        }
    }
}

/**
 * The two sessions are created with the instance but are not connected, and ip is only used when
 * connectTo builds the transport.
 */
@Suppress("BlockingMethodInNonBlockingContext")
class IcatchProtocol(private val ip: String) : BaseProtocol() {

  /**
   * Control-side session that supplies the control, property, playback and info clients. release
   * destroys this session.
   */
  private val session = ICatchCameraSession.createSession()
  /**
   * Preview session that is prepared on the same transport after the control session. It supplies
   * the preview and video-playback clients.
   */
  private val preSession = ICatchPancamSession.createSession()

  /**
   * These are assigned only in connectTo after both sessions prepare. Reading one earlier throws
   * UninitializedPropertyAccessException, which the try-wrapped getters turn into their fallback
   * values.
   */
  internal lateinit var controlClient: ICatchCameraControl
  internal lateinit var propertyClient: ICatchCameraProperty

  /**
   * Property ids reported as supported at connect time. The list stays empty until connectTo
   * succeeds, so isSupport and setPropertyValueSync reject every id before then.
   */
  private var supportProperties = emptyList<Int>()

  /**
   * Starts true and is recomputed on a successful connect from whether VOICE_REC is in
   * supportProperties.
   */
  private var hasSupportVoiceRes = true

  private lateinit var infoClient: ICatchCameraInfo

  internal lateinit var playbackClient: ICatchCameraPlayback
  internal lateinit var previewClient: ICatchIPancamPreview
  internal lateinit var pvPlaybackClient: ICatchIPancamVideoPlayback

  // 正在加载的缩略图数量
  @Volatile
  private var thumbnailLoadCount = 0

  fun bindCameraEvent() {
  }

  /**
   * Errors from destroying the session are printed and swallowed, so release can be called even
   * when connectTo never succeeded.
   */
  override fun release() {
    try {
      session.destroySession()
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }

  /**
   * Each of these accessors returns null instead of throwing when connectTo has not assigned the
   * client.
   */
  fun getPreviewClient(): ICatchIPancamPreview? =
    if (this::previewClient.isInitialized)
      previewClient else null

  fun getPvPlayback(): ICatchIPancamVideoPlayback? =
    if (this::pvPlaybackClient.isInitialized) pvPlaybackClient else null

  fun getPlaybackClient(): ICatchCameraPlayback? =
    if (this::playbackClient.isInitialized) playbackClient else null

  /**
   * Reads from the session rather than the lateinit field, so it can be called before connectTo.
   * Any SDK error yields null.
   */
  fun getCameraControl() = try {
    session.controlClient
  } catch (e: Exception) {
    e.printStackTrace()
    null
  }

  fun getPvControl() = try {
    preSession.control
  } catch (e: Exception) {
    e.printStackTrace()
    null
  }

  /**
   * Runs on the IO dispatcher. The steps go in order: prepare the transport, then the control
   * session, then the preview session on the same transport with a black background. result is
   * true only when the preview session reports success. A false control-session prepare returns
   * false at once, and any exception leaves result false, so the client fields stay unassigned.
   */
  suspend fun connectTo() = withContext(Dispatchers.IO) {
    val transport = ICatchINETTransport(ip)
    var result = false
    try {
      transport.prepareTransport()
      if (!session.prepareSession(transport))
        return@withContext false
      // Uses the system-wide display metrics rather than a particular window's, passed to the
      // preview session as x and y PPI.
      val dm = Resources.getSystem().displayMetrics
      val ppi = ICatchGLDisplayPPI(dm.xdpi.toDouble(), dm.ydpi.toDouble())
      result = preSession.prepareSession(transport, ICatchGLColor.BLACK, ppi)
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // Clients are copied only after both sessions report ready.
    if (result) {
      controlClient = session.controlClient
      propertyClient = session.propertyClient
      supportProperties = session.propertyClient.supportedProperties
      playbackClient = session.playbackClient
      previewClient = preSession.preview
      infoClient = session.infoClient
      pvPlaybackClient = preSession.videoPlayback
      preSession.control

      // 语音资源属性
      hasSupportVoiceRes = supportProperties.contains(VOICE_REC)
    }

    // Runs on failure too, where it prints the list from any earlier successful connect.
    log("supportProperties:${supportProperties.toString()}")
    return@withContext result
  }

  /**
   * Returns -1 when the read fails or propertyClient is not yet assigned.
   */
  fun getRecordingTime() = try {
    propertyClient.getCurrentPropertyValue(VIDEO_RECORDING_TIME)
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  /**
   * Returns "" when the current streaming format cannot be read or is null. Codec 41 is written as
   * "H264" and codec 64 as "MJPG". Without CAMERA_CURRENT_RESOLVING the frame rate and the
   * trailing '&' are left out. For example, 1920x1080 at 8000 gives "H264?W=1920&H=1080&BR=8000".
   */
  fun getStreamInfo(): String {
    var videoInfo: ICatchVideoFormat? = null
    try {
      videoInfo = propertyClient.currentStreamingInfo
    } catch (e: Exception) {
      e.printStackTrace()
    }

    if (videoInfo == null)
      return ""

    Log.d("123->", "getStreamInfo=" + videoInfo.toString())
    var url = ""
    // When CAMERA_CURRENT_RESOLVING is supported, the frame rate and a trailing '&' are appended.
    // For example, codec 41 at 1920x1080, 8000 and 30 gives "H264?W=1920&H=1080&BR=8000&FPS=30&".
    // Codecs other than 41 and 64 give "".
    if (supportProperties.contains(CAMERA_CURRENT_RESOLVING)) {
      url = when (videoInfo.codec) {
        41 -> {
          "H264?W=" + videoInfo.videoW + "&H=" + videoInfo.videoH + "&BR=" + videoInfo.bitrate + "&FPS=" + (videoInfo.frameRate) + "&"
        }
        64 -> {
          "MJPG?W=" + videoInfo.videoW + "&H=" + videoInfo.videoH + "&BR=" + videoInfo.bitrate + "&FPS=" + (videoInfo.frameRate) + "&"
        }
        else -> {
          ""
        }
      }
    } else {
      url = when (videoInfo.codec) {
        41 -> {
          "H264?W=" + videoInfo.videoW + "&H=" + videoInfo.videoH + "&BR=" + videoInfo.bitrate
        }
        64 -> {
          "MJPG?W=" + videoInfo.videoW + "&H=" + videoInfo.videoH + "&BR=" + videoInfo.bitrate
        }
        else -> {
          ""
        }
      }
    }
    return url
  }

  /**
   * 判断是否存在sdCard
   */
  fun hasSdcard() = try {
    // Also gives false when controlClient is not yet assigned.
    controlClient.isSDCardExist
  } catch (e: Exception) {
    e.printStackTrace()
    false
  }

  /**
   * 获取sdCard剩余空间图片数量
   * @return 图片数量
   */
  fun getFreeSpaceInImages() = try {
    controlClient.freeSpaceInImages
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  /**
   * 获取当前剩余视频可录像时间
   * @return 可录像时间
   */
  suspend fun getRemainRecordingTime() = try {
    controlClient.remainRecordingTime
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  /**
   * Makes the same read as getRemainRecordingTime but can be called outside a coroutine. Neither
   * one changes dispatcher, so both run on the caller's thread.
   */
  fun getSpaceRecordingTime() = try {
    controlClient.remainRecordingTime
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  /**
   * Reads through session.infoClient, not the lateinit infoClient, so it works before connectTo. A
   * null version becomes "". getDeviceName below follows the same pattern.
   */
  fun getFwVersion() = try {
    session.infoClient.cameraFWVersion ?: ""
  } catch (e: Exception) {
    e.printStackTrace()
    ""
  }

  fun getDeviceName() = try {
    session.infoClient.cameraProductName ?: ""
  } catch (e: Exception) {
    e.printStackTrace()
    ""
  }

  /**
   * Returns -1 on failure, the same fallback as the other current-value getters here.
   */
  fun getCurrentBurstNumber() = try {
    propertyClient.currentBurstNumber
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  /**
   * 获取拍照时延
   */
  fun getCaptureDelay() = try {
    propertyClient.currentCaptureDelay
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  /**
   * Treats the first entry of the supported burst numbers as the value to switch to. If currentNum
   * already equals it, this returns true with no write; otherwise it sets that entry. For example,
   * with supported values [1, 3, 5] and current 3, it calls setBurstNumber(1). SDK exceptions are
   * not caught and reach the caller.
   */
  suspend fun closeBurstNumber(currentNum: Int): Boolean {
    var setBurstNumber = false
    val list: List<Int?> = propertyClient.supportedBurstNumbers
    if (list[0] != null && currentNum == list[0]!!) {
      setBurstNumber = true
    } else {
      setBurstNumber = propertyClient.setBurstNumber(list[0]!!)
    }
    return setBurstNumber
  }

  /**
   * Only a positive delay is reset to 0, on the IO dispatcher. A zero or negative currentNum
   * returns true with no call.
   */
  suspend fun closeCaptureDelay(currentNum: Int): Boolean {
    if (currentNum > 0) {
      return safeAsync {
        propertyClient.setCaptureDelay(0)
      }
    }
    return true
  }

  /**
   * Asks the camera again on every access and gives -1 on any failure.
   */
  val currentMode: Int
    get() = try {
      controlClient.currentCameraMode
    } catch (e: Exception) {
      e.printStackTrace()
      -1
    }

  fun getThumbnailLoadCount() = thumbnailLoadCount

  /**
   * Locks on the class object, so thumbnail fetches from all instances run one at a time. The
   * counter goes up before the fetch and down after it. The catch undoes the increment when the
   * fetch throws, so the counter ends at its earlier value either way. Returns null on failure or
   * when the SDK returns no frame buffer.
   */
  fun getThumbnail(id: Int): ByteArray? {
    val byteBuffer: ByteArray?
    try {
      synchronized(IcatchProtocol::class) {
        Log.d("123->", "protocol getThumbnailcurrentTime=" + System.currentTimeMillis() + "  ")
        thumbnailLoadCount++
        byteBuffer = playbackClient.getThumbnail(ICatchFile(id))?.buffer
        thumbnailLoadCount--
      }
    } catch (e: Exception) {
      e.printStackTrace()
      thumbnailLoadCount--
      return null
    }
    return byteBuffer
  }

  /**
   * Uses the same class-wide lock as getThumbnail, so the two never fetch at once. It returns the
   * frame buffer object itself and leaves thumbnailLoadCount unchanged.
   */
  fun getThumbnailBuff(id: Int): ICatchFrameBuffer? {
    val byteBuffer: ICatchFrameBuffer?
    try {
      synchronized(IcatchProtocol::class) {
        byteBuffer = playbackClient.getThumbnail(ICatchFile(id))
      }
    } catch (e: Exception) {
      e.printStackTrace()
      return null
    }
    return byteBuffer
  }

  /**
   * 同步时间到camera
   */
  suspend fun syncTime(): Boolean {
    // Local time in the pattern yyyyMMdd'T'HHmmss.0, with the zone as a "Z" offset such as +0800.
    // Each is written only when the camera's value differs, and the time zone is set before the
    // date and time. False when the camera refuses a write or the call fails.
    val date = SimpleDateFormat("yyyyMMdd\'T\'HHmmss\'.0\'").format(System.currentTimeMillis())
    // Formatted separately from date, with its own currentTimeMillis call, in the device's default
    // zone.
    val timeZone = SimpleDateFormat("Z").format(System.currentTimeMillis())
    return safeAsync {
      val now = propertyClient.getCurrentStringPropertyValue(ICatchCameraProperty.ICH_CAP_DATE_TIME)
      val nowTimeZone = propertyClient.getCurrentStringPropertyValue(ICatchCameraProperty.ICH_CAP_TIME_ZONE)
      var set = true
      if (nowTimeZone != timeZone) {
        set = propertyClient.setStringPropertyValue(ICatchCameraProperty.ICH_CAP_TIME_ZONE, timeZone)
      }
      if (now != date) {
        // The date write still happens after a failed zone write, and the && then keeps the
        // overall result false.
        set = propertyClient.setStringPropertyValue(ICatchCameraProperty.ICH_CAP_DATE_TIME, date) && set
      }

      log("syncTime date=$date,timeZone=$timeZone")
      set
    }
  }

  /**
   * Checks the list captured at connect time and does not query the camera again.
   */
  fun isSupport(id: Int) = supportProperties.contains(id)

  fun isSupportVoiceRes() = hasSupportVoiceRes

  /**
   * Ids outside supportProperties return false before any SDK call. The six listed ids use their
   * typed setters and need an Int value. Other ids choose the string or int setter by the runtime
   * type of value, and null or any other type gives false. For example,
   * setPropertyValueSync(WHITE_BALANCE, "2") returns false because the value is a String. SDK
   * exceptions also give false.
   */
  internal fun setPropertyValueSync(id: Int, value: Any?): Boolean {
    try {
      val support = supportProperties.contains(id)
      log("setPropertyValueSync id=$id ,value=$value ,support=$support")
      if (!support) return false
      return when (id) {
        WHITE_BALANCE -> {
          val intValue = value as? Int ?: return false
          propertyClient.setWhiteBalance(intValue)
        }
        DELAYED_PHOTO -> {
          val intValue = value as? Int ?: return false
          propertyClient.setCaptureDelay(intValue)
        }
        BURST_PHOTO -> {
          val intValue = value as? Int ?: return false
          propertyClient.setBurstNumber(intValue)
        }
        LIGHT_FREQUENCY -> {
          val intValue = value as? Int ?: return false
          propertyClient.setLightFrequency(intValue)
        }
        DATE_STAMP -> {
          val intValue = value as? Int ?: return false
          propertyClient.setDateStamp(intValue)
        }
        SLOW_MOTION -> {
          val intValue = value as? Int ?: return false
          propertyClient.setSlowMotion(intValue)
        }
        else -> {
          if (value is String) {
            propertyClient.setStringPropertyValue(id, value)
          } else if (value is Int) {
            propertyClient.setPropertyValue(id, value)
          } else {
            false
          }
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      return false
    }
  }


  /**
   * Uses a typed getter for the eight listed ids and the generic integer getter for any other id.
   * Unlike the setter, it does not check supportProperties first. Returns -1 when the read throws.
   */
  fun getPropertyValueSync(id: Int): Int {
    var value = -1
    try {
      value = when (id) {
        WHITE_BALANCE -> {
          propertyClient.currentWhiteBalance
        }
        DELAYED_PHOTO -> {
          propertyClient.currentCaptureDelay
        }
        BURST_PHOTO -> {
          propertyClient.currentBurstNumber
        }
        LIGHT_FREQUENCY -> {
          propertyClient.currentLightFrequency
        }
        DATE_STAMP -> {
          propertyClient.currentDateStamp
        }
        SLOW_MOTION -> {
          propertyClient.currentSlowMotion
        }
        TIME_LAPSE_INTERVAL -> {
          propertyClient.currentTimeLapseInterval
        }
        TIME_LAPSE_DURATION -> {
          propertyClient.currentTimeLapseDuration
        }
        else -> {
          propertyClient.getCurrentPropertyValue(id)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return value
  }

  /**
   * Ids in the first two branches are read as integers and turned into decimal strings. For
   * example, a capture delay of 5 becomes "5" and a failed read becomes "-1". Every other id is
   * read as a string property, which gives "" on failure.
   */
  fun getPropertyValueById(id: Int): String {
    return when (id) {
      DELAYED_PHOTO, BURST_PHOTO, SCREEN_SAVER, EXPOSURE_COMPENSATION, NEW_SLOW_MOTION,
      VIDEO_FILE_LENGTH, FAST_MOTION_MOVIE,
      VIDEO_QUALITY, CAPTURE_ISO, IMAGE_SHARPNESS, IMAGE_BEAUTIFY, METERING_MODE, LONG_EXPOSURE,
      IMAGE_FLIP, VIDEO_FLIP,
      TIME_LAPSE_INTERVAL, TIME_LAPSE_DURATION,
      -> {
        getPropertyValueSync(id).toString()
      }
      IMAGE_QUALITY -> {
        getPropertyValueSync(id).toString()
      }
      else -> getPropertyStringValueSync(id)
    }
  }

  fun getPropertyStringValueSync(id: Int): String {
    return try {
      propertyClient.getCurrentStringPropertyValue(id)
    } catch (e: Exception) {
      e.printStackTrace()
      return ""
    }

  }

  /**
   * Collects a setting's supported values as strings. Image sizes, video sizes and the fallback
   * branch arrive as strings; the other branches convert integer lists with toString. Any
   * exception returns an empty list, not a partly filled one.
   */
  fun getPropertyStringValuesSync(id: Int): List<String> {
    val valuesAsync = mutableListOf<String>()
    try {
      when (id) {
        IMAGE_SIZE -> {
          valuesAsync.addAll(propertyClient.supportedImageSizes)
        }
        DELAYED_PHOTO -> {
          valuesAsync.addAll(propertyClient.supportedCaptureDelays.map { it.toString() })
        }
        BURST_PHOTO -> {
          valuesAsync.addAll(propertyClient.supportedBurstNumbers.map { it.toString() })
        }
        VIDEO_SIZE -> {
          valuesAsync.addAll(propertyClient.supportedVideoSizes)
        }
        LIGHT_FREQUENCY -> {
          valuesAsync.addAll(propertyClient.supportedLightFrequencies.map { it.toString() })
        }
        DATE_STAMP -> {
          valuesAsync.addAll(propertyClient.supportedDateStamps.map { it.toString() })
        }
        TIME_LAPSE_INTERVAL -> {
          valuesAsync.addAll(propertyClient.supportedTimeLapseIntervals.map { it.toString() })
        }
        TIME_LAPSE_DURATION -> {
          valuesAsync.addAll(propertyClient.supportedTimeLapseDurations.map { it.toString() })
        }
        SCREEN_SAVER, NEW_SLOW_MOTION, VIDEO_QUALITY, EXPOSURE_COMPENSATION, IMAGE_STABILIZATION,
        VIDEO_FILE_LENGTH, FAST_MOTION_MOVIE,
        -> {
          valuesAsync.addAll(propertyClient.getSupportedPropertyValues(id).map { it.toString() })
        }
        IMAGE_SHARPNESS, IMAGE_BEAUTIFY, METERING_MODE, LONG_EXPOSURE,
        -> {
          valuesAsync.addAll(propertyClient.getSupportedPropertyValues(id).map { it.toString() })
        }
        IMAGE_QUALITY -> {
          valuesAsync.addAll(propertyClient.getSupportedPropertyValues(id).map { it.toString() })
        }
        else -> {
          valuesAsync.addAll(propertyClient.getSupportedStringPropertyValues(id))
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      return emptyList()
    }
    return valuesAsync
  }

  /**
   * Gives the same checks and result as setPropertyValueSync, run on the IO dispatcher.
   */
  suspend fun setPropertyValue(id: Int, value: Any?): Boolean {
    log("======setPropertyValue:$id = $value")
    return safeAsync {
      setPropertyValueSync(id, value)
    }
  }

  suspend fun setSlowMotion(value: Int, frame: Int, resolution: Int): Boolean {
    log("======setSlowMotion:id = 55142")
    return safeAsync {
      Log.d("123->", "setSlowMotion=${value},${frame}")
      // Sends value and frame through the two-argument slow-motion setter.
      propertyClient.setSlowMotion(value, frame)
    }
  }

  /**
   * Returns 40 both when the camera reports -1 and when the read fails. When the value is not -1,
   * the property is read twice.
   */
  suspend fun getMaxZoomRatio(): Int {
    try {
      return if (propertyClient.maxZoomRatio == -1) 40 else propertyClient.maxZoomRatio
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return 40
  }

  suspend fun getCurrentZoomRatio(): Int {
    try {
      return propertyClient.currentZoomRatio
    } catch (e: Exception) {
      e.printStackTrace()
      return -1
    }
  }


  /**
   * Runs on the caller's thread despite being suspend, and gives -1 on failure.
   */
  suspend fun getCurrentCameraMode(): Int {
    try {
      return controlClient.currentCameraMode
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return -1
  }

  /**
   * 延时摄影
   */
  suspend fun timeLapse(work: Boolean): Boolean {
    // This read happens before safeAsync switches dispatcher, so it runs on the caller's thread
    // and an exception here is not turned into false.
    Log.d("123->", "currentMode=" + controlClient.currentCameraMode)
    return safeAsync {
      // In the time-lapse modes (reported as 8/10 and 7/9), action 0 starts and action 1 stops.
      // Any other mode is first stopped with action 1, then passes through mode 1 into mode 4, and
      // only then starts. If the stop or the first switch fails, it returns false without changing
      // modes.
      if (isCommonMode(8, controlClient.currentCameraMode)) {
        controlClient.performPreviewAction(if (work) 0 else 1)
      } else if (isCommonMode(7, controlClient.currentCameraMode)) {
        controlClient.performPreviewAction(if (work) 0 else 1)
      } else {
        if (!controlClient.performPreviewAction(1)) {
          false
        } else {
          if (controlClient.changePreviewMode(1)) {
            // The result of switching to mode 4 is ignored. The value returned is that of the
            // start action.
            controlClient.changePreviewMode(4)
            controlClient.performPreviewAction(0)
          } else {
            false
          }
        }
      }
    }
  }

  /**
   * 进入拍照模式和录像模式
   * @param videoMode true :视频模式
   * @return 是否切换成功
   */
  fun changePreviewMode(videoMode: Boolean): Boolean {
    // true requests preview mode 2 and false requests mode 1. Any SDK exception is returned as
    // false.
    val previewMode: Int = if (videoMode) {
      2
    } else {
      1
    }
    return try {
      controlClient.changePreviewMode(previewMode)
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
  }

  //进入具体一个模式
  fun changePreviewMode(videoMode: Int): Boolean {
    // Maps the caller's number to a different preview mode: 3 to 1, 42 to 2, 7 to 3, 8 to 4, and
    // anything else, including 1, to 2. For example, changePreviewMode(7) requests preview mode 3.
    val previewMode: Int = when (videoMode) {
      3 -> 1
      42 -> 2
      7 -> 3
      8 -> 4
      else -> 2
    }

    return try {
      controlClient.changePreviewMode(previewMode)
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }

  }

  /**
   * Set camera time lapse video mode.
   *
   * @return true if successfully changed to time lapse video mode.
   * @throws IchCameraModeException
   */
  @Throws(IchCameraModeException::class)
  fun setTimeLapseVideoMode(): Boolean {
    return controlClient.changePreviewMode(4)
  }

  /**
   * Set camera time lapse image mode.
   *
   * @return true if successfully changed to time lapse image mode.
   * @throws IchCameraModeException
   */
  @Throws(IchCameraModeException::class)
  fun setTimeLapseImageMode(): Boolean {
    return controlClient.changePreviewMode(3)
  }

  /**
   * Maps the battery level to a status code on the IO dispatcher. Branches are tested in order, so
   * the shared boundary 10 gives 0, not 3. The codes are: 0..10 gives 0, 11..40 gives 3, 41..70
   * gives 2, 71..100 gives 1, above 100 gives 4, and a negative level gives 0. SDK exceptions are
   * not caught.
   */
  suspend fun getBatteryStatus(): Int {
    var status = 0
    withContext(Dispatchers.IO) {
      val level = controlClient.currentBatteryLevel
      Log.d("123->", "BatteryLevel:level:$level")
      status = if ((0 <= level) and (10 >= level)) {
        0
      } else if ((10 <= level) and (40 >= level)) {
        3
      } else if ((41 <= level) and (70 >= level)) {
        2
      } else if ((71 <= level) and (100 >= level)) {
        1
      } else if (level > 100) {
        4
      } else
        0
    }
    return status
  }

  /**
   * Unlike getDeviceName, this uses the lateinit infoClient and lets exceptions through, so it
   * needs a completed connectTo.
   */
  @Throws(IchInvalidSessionException::class)
  fun getProductName(): String {
    return infoClient.cameraProductName
  }

  /**
   * 获取时间戳状态
   */
  fun getCurrentDateStamp() = try {
    propertyClient.currentDateStamp
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  fun getCurrentTimeLapseInterval() = try {
    propertyClient.currentTimeLapseInterval
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  /**
   * The SDK result is returned as is, and false on exception.
   */
  fun setTimeLapseInterval(type: Int) = try {
    propertyClient.setTimeLapseInterval(type)
  } catch (e: Exception) {
    e.printStackTrace()
    false
  }

  fun setTimeLapseIntervalDefault() = try {
    val intervals = propertyClient.supportedTimeLapseIntervals
    // Uses the second supported interval. A list with fewer than two entries throws inside the try
    // and gives false.
    propertyClient.setTimeLapseInterval(intervals[1])
  } catch (e: Exception) {
    e.printStackTrace()
    false
  }

  fun getCurrentTimeLapseDuration() = try {
    propertyClient.currentTimeLapseDuration
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  fun getCurrentLightFrequency() = try {
    propertyClient.currentLightFrequency
  } catch (e: Exception) {
    e.printStackTrace()
    -1
  }

  /**
   * 获取白平衡状态
   */
  fun getWhiteBalance(): Int {
    // Returns -1 when the read fails.
    try {
      return propertyClient.currentWhiteBalance
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return -1
  }

  fun getWifiSSID() = try {
    // CAMERA_ESSID and CAMERA_PASSWORD are read as string properties, giving "" on failure.
    // setWifiSSID and setWifiPassword write the same ids.
    propertyClient.getCurrentStringPropertyValue(CAMERA_ESSID)
  } catch (e: Exception) {
    e.printStackTrace()
    ""
  }

  fun getWifiPassword() = try {
    propertyClient.getCurrentStringPropertyValue(CAMERA_PASSWORD)
  } catch (e: Exception) {
    e.printStackTrace()
    ""
  }

  /**
   * Capability flags set by initSupportCapabilities. They stay false and 0 until it runs, and
   * setFileListAttribute(fileType) depends on supportSetFileListAttribute.
   */
  var supportSegmentedLoading = false
  var supportSetFileListAttribute = false
  var sensorsNum = 0
  @Throws(
    IchCameraModeException::class,
    IchDevicePropException::class,
    IchInvalidSessionException::class,
    IchSocketException::class
  )
  /**
   * Needs a completed connectTo. Both flags become true only when CAMERA_PB_LIMIT_NUMBER is
   * supported and checkCameraCapabilities(2) returns true; otherwise both are false. The declared
   * SDK exceptions reach the caller.
   */
  fun initSupportCapabilities() {
    if (supportProperties.contains(CAMERA_PB_LIMIT_NUMBER)) {
      if (propertyClient.checkCameraCapabilities(2)) {
        supportSegmentedLoading = true
        supportSetFileListAttribute = true
      } else {
        supportSegmentedLoading = false
        supportSetFileListAttribute = false
      }
    } else {
      supportSegmentedLoading = false
      supportSetFileListAttribute = false
    }
    sensorsNum = propertyClient.numberOfSensors

  }

  /**
   * Passes filterType and sensorsType through with 1 as the middle argument, and gives false on
   * exception.
   */
  fun setFileListAttribute(filterType: Int, sensorsType: Int): Boolean {
    try {
      return playbackClient.setFileListAttribute(
          filterType,
          1,
          sensorsType
      )
    } catch (e: Exception) {
      e.printStackTrace()
      return false
    }

  }

  /**
   * Maps 1 to 18, 2 to 17 and -1 to 33, and keeps 18 for any other value. When
   * supportSetFileListAttribute is false, nothing is sent and the result is false.
   */
  fun setFileListAttribute(fileType: Int): Boolean {
    var camFileType = 18
    if (supportSetFileListAttribute) {
      when (fileType) {
        1 -> camFileType = 18
        2 -> camFileType = 17
        -1 -> camFileType = 33
      }
      try {
        return playbackClient.setFileListAttribute(
            camFileType,
            1,
            0
        )
      } catch (e: Exception) {
        e.printStackTrace()
        return false
      }

    }
    return false
  }

  /**
   * A failure is reported as 0, the same as an empty card, and the exception is not printed.
   */
  fun getFileCount() = try {
    playbackClient.fileCount
  } catch (e: Exception) {
    0
  }

  /**
   * Picks filter 15, 1 or 2 from the media type. An unknown type throws IllegalArgumentException
   * before any IO. With CAMERA_PB_LIMIT_NUMBER, the paged getFileList is used and from is ignored.
   * Each file becomes a Media whose path holds handle, type, name, size and camera path after '|'
   * separators; source repeats that path. The list is sorted newest first, and any exception gives
   * an empty list.
   */
  suspend fun getMediaFiles(type: Int, from: Int, end: Int): List<Media> {
    val filter = when (type) {
      MEDIA_TYPE_ALL -> 15
      MEDIA_TYPE_PHOTO -> 1
      MEDIA_TYPE_VIDEO -> 2
      else -> throw  IllegalArgumentException("暂不支持 type:$type")
    }

    return withContext(Dispatchers.IO) {
      try {
        val icFiles = if (supportProperties.contains(CAMERA_PB_LIMIT_NUMBER)) {
          getFileList(type, PAGE_SIZE)
        } else {
          // Without CAMERA_PB_LIMIT_NUMBER the camera lists everything in one call. Only the first
          // page (from == 1) returns files, and any later page is empty so the same files are not
          // shown twice.
          if (from > 1) return@withContext mutableListOf<Media>()
          playbackClient.listFiles(filter)
        }
        val medias = mutableListOf<Media>()
        for (file in icFiles) {
          val m = Media()
          m.path = "|${file.fileHandle}|${file.fileType}|${file.fileName}|${file.fileSize}|${file.filePath}"
          m.fileName = file.fileName
          m.type = file.fileType
          m.fid = file.fileHandle
          m.size = file.fileSize
          m.duration = file.fileDuration
          m.source = m.path

          // The timestamp comes from the file name first. Only a result of 0 falls back to parsing
          // the camera's fileDate.
          var date = getTimestampForName(file.fileName)
          if (date == 0L)
            date = file.fileDate.toTimestamp("yyyyMMdd\'T\'hhmmss")
          m.date = date
          // The handle follows a six-character "icatch" prefix, which the thumbnail helpers strip
          // from index 6. For example, handle 42 gives "icatch42".
          m.thumbUrl = "icatch" + file.fileHandle

          medias.add(m)
        }
        if (medias.size > 1)
          medias.sortByDescending { it.date }

        log("=====icath media list $medias")
        medias
      } catch (e: Exception) {
        e.printStackTrace()
        log("=====icath media error")
        emptyList<Media>()
      }
    }
  }

  /**
   * Shared by both getFileList overloads. The paged one stores type-2 files here while listing
   * type 1 and serves type 2 from it. The range overload stores raw listings of all types.
   */
  private val cacheMediaFiles = mutableListOf<ICatchFile>()

  /**
   * Walks the whole card in windows of maxNum, using 1-based inclusive indexes, and sorts each
   * file into list (type 1) or result (type 2). For example, 25 files with maxNum 10 requests
   * 1..10, 11..20 and 21..25; then start becomes 26 and the loop ends. A window that throws is
   * skipped and the walk goes on.
   */
  private fun getFileList(type: Int, maxNum: Int): List<ICatchFile> {
    // Type 1 always rebuilds the cache. Type 2 reuses a non-empty cache, so a type-2 request right
    // after a type-1 listing makes no camera call.
    if (type == 1) cacheMediaFiles.clear()
    if (type == 2 && cacheMediaFiles.isNotEmpty())
      return cacheMediaFiles

    val list = LinkedList<ICatchFile>()
    val result = LinkedList<ICatchFile>()
    var mediaFilesCount = 0
    try {
      mediaFilesCount = playbackClient.fileCount
    } catch (e: Exception) {
    }
    // A failed count read leaves 0, which returns an empty list.
    if (mediaFilesCount <= 0) return mutableListOf()
    var end: Int = if (mediaFilesCount < maxNum) mediaFilesCount else maxNum
    var start = 1
    while (mediaFilesCount >= start) {
      try {
        val files = playbackClient.listFiles(15, start, end, 5)
        if (files.isNotEmpty()) {
          for (file in files) {
            if (file != null && file.fileType == 2)
              result.add(file)
            else if (file != null && file.fileType == 1)
              list.add(file)
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
      start = end + 1
      end += maxNum
      if (end > mediaFilesCount) {
        end = mediaFilesCount
      }
    }
    // 类型1时缓存类型2的文件
    if (type == 1) cacheMediaFiles.addAll(result)

    return when (type) {
      1 -> list
      2 -> result
      else -> mutableListOf()
    }
  }

  /**
   * Fetches one 1-based window from startIndex to endIndex, clamped to the file count, and splits
   * it by file type like the paged overload. Type 1 always queries the camera. Other types read
   * from cacheMediaFiles while startIndex is below the cache size. A window fetched from the
   * camera at startIndex 1 clears the cache first, and fetched windows are appended when
   * startIndex is at least the cache size.
   */
  private fun getFileList(type: Int, startIndex: Int, endIndex: Int): List<ICatchFile> {
    val alwaysFetch = type == 1
    val list = LinkedList<ICatchFile>()
    val result = LinkedList<ICatchFile>()
    var mediaFilesCount = 0
    try {
      mediaFilesCount = playbackClient.fileCount
    } catch (e: Exception) {
    }
    if (mediaFilesCount <= 0) return mutableListOf()
    val end: Int = if (mediaFilesCount > endIndex) endIndex else mediaFilesCount
    if (mediaFilesCount >= startIndex) {
      try {
        val templist = if (alwaysFetch) {
          playbackClient.listFiles(15, startIndex, end, 5)
        } else {
          if (startIndex >= cacheMediaFiles.size) {
            playbackClient.listFiles(15, startIndex, end, 5)
          } else {
            cacheMediaFiles.subList(startIndex - 1, end - 1)
          }
        }
        if (alwaysFetch || startIndex >= cacheMediaFiles.size) {
          if (startIndex == 1) {
            cacheMediaFiles.clear()
          }
          if (startIndex >= cacheMediaFiles.size)
            cacheMediaFiles.addAll(templist)
        }
        if (templist.isNotEmpty()) {
          for (file in templist) {
            if (file != null && file.fileType == 2)
              result.add(file)
            else if (file != null && file.fileType == 1)
              list.add(file)
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    return when (type) {
      1 -> list
      2 -> result
      else -> mutableListOf()
    }
  }

  /**
   * 从文件名中获取时间戳
   */
  private fun getTimestampForName(name: String): Long {
    // Strips the extension and parses the rest with the yyyyMMdd_hhmmss pattern; for example,
    // "clip.MP4" parses "clip". A name with no dot, or a dot at index 0, returns 0, which
    // getMediaFiles treats as having no name date.
    val last = name.lastIndexOf(".")
    if (last <= 0) return 0
    val shortName = name.substring(0, last)
    return shortName.toTimestamp("yyyyMMdd_hhmmss")
  }

  fun parseIcatchFileForPath(path: String): ICatchFile? {
    // Reverses the path built in getMediaFiles. The path starts with '|', so splitting gives an
    // empty first element, and the handle is at index 1 and the camera path at index 5. For
    // example, "|12|1|a.JPG|2048|/DCIM/a.JPG" gives handle 12, type 1 and size 2048. Fewer than
    // six parts returns null. Unparsable numbers fall back to -1 for handle and type and 0 for
    // size.
    val param = path.split("|")
    if (param.size < 6)
      return null
    val fileHandle = param[1].toIntOrNull() ?: -1
    val fileType = param[2].toIntOrNull() ?: -1
    val fileName = param[3]
    val fileSize = param[4].toLongOrNull() ?: 0L
    val filePath = param[5]

    return ICatchFile(fileHandle, fileType, filePath, fileName, fileSize, "20160219T000000")
  }

  fun download(path: String, save: String): Boolean {
    val file = parseIcatchFileForPath(path)
    if (file != null) {
      try {
        // Creates the destination's parent directories before downloading. An unparsable path or
        // an exception returns false, and the call runs on the caller's thread.
        val saveFile = File(save).parentFile
        if (!saveFile.exists()) saveFile.mkdirs()

        return playbackClient.downloadFile(file, save)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    return false
  }

  fun cancelDownload(): Boolean {
    return try {
      playbackClient.cancelFileDownload()
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
  }

  /**
   * Paths that cannot be parsed are skipped and get no entry in the map. Each parsed path maps to
   * its own delete result, so one failure does not stop the rest.
   */
  suspend fun deleteMediaFile(files: Array<String>): Map<String, Boolean> {
    return withContext(Dispatchers.IO) {
      val map = mutableMapOf<String, Boolean>()
      for (f in files) {
        val file = parseIcatchFileForPath(f) ?: continue

        map[f] = try {
          playbackClient.deleteFile(file)
        } catch (e: Exception) {
          e.printStackTrace()
          false
        }
      }
      return@withContext map
    }
  }

  /**
   * Runs block on the IO dispatcher and turns any Exception into false after logging it. Because
   * it is inline with a crossinline block, its body is copied into each caller.
   */
  private suspend inline fun safeAsync(crossinline block: suspend CoroutineScope.() -> Boolean): Boolean =
    withContext(Dispatchers.IO) {
      try {
        block()
      } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
        false
      }
    }

  /**
   * String and Int versions of safeAsync, which return "" and -1 on failure.
   */
  private suspend inline fun safeAsyncString(crossinline block: suspend CoroutineScope.() -> String): String =
    withContext(Dispatchers.IO) {
      try {
        block()
      } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
        ""
      }
    }

  private suspend inline fun safeAsyncInteger(crossinline block: suspend CoroutineScope.() -> Int): Int =
    withContext(Dispatchers.IO) {
      try {
        block()
      } catch (e: Exception) {
        log("=========safeAsync:$e")
        e.printStackTrace()
        -1
      }
    }

  /**
   * 设置连拍张数
   */
  suspend fun setCurrentBurstNumber(num: Int) = safeAsync {
    propertyClient.setBurstNumber(num)
  }

  /**
   * The block's value, and so the result, is that of performZoom; zoomIn's own return value is
   * discarded. zoomOut below follows the same pattern with performZoom(0).
   */
  suspend fun zoomIn() = safeAsync {
    controlClient.zoomIn()
    controlClient.performZoom(1)
  }

  suspend fun zoomOut() = safeAsync {
    controlClient.zoomOut()
    controlClient.performZoom(0)
  }

  suspend fun capture() = safeAsync {
    controlClient.performStillCapture()
  }

  suspend fun triggerCapturePhoto() = safeAsync {
    controlClient.triggerCapturePhoto()
  }

  /**
   * true starts video capture and false stops it. Errors from either give false.
   */
  suspend fun record(work: Boolean) = safeAsync {
    if (work) {
      controlClient.startVideoCapture()
    } else {
      controlClient.stopVideoCapture(null)
    }
  }

  /**
   * Mode 2 and mode 1 here match what changePreviewMode(true) and changePreviewMode(false)
   * request.
   */
  suspend fun recodMode() = safeAsync {
    controlClient.changePreviewMode(2)
  }

  suspend fun captureMode() = safeAsync {
    controlClient.changePreviewMode(1)
  }

  /**
   * Stops the current action, then switches to mode 2 and then mode 4. Only the last switch sets
   * the result; the earlier return values are ignored.
   */
  suspend fun timeLapseVideoMode(): Boolean {
    return safeAsync {
      controlClient.performPreviewAction(1)
      controlClient.changePreviewMode(2)
      controlClient.changePreviewMode(4)
    }
  }

  /**
   * Same sequence as timeLapseVideoMode, but through mode 1 into mode 3.
   */
  suspend fun timeLapseImageMode(): Boolean {
    return safeAsync {
      controlClient.performPreviewAction(1)
      controlClient.changePreviewMode(1)
      controlClient.changePreviewMode(3)
    }
  }

  suspend fun setTimeLapseDuration(type: Int) = safeAsync {
    propertyClient.setTimeLapseDuration(type)
  }

  suspend fun setDateStamp(type: Int) = safeAsync {
    propertyClient.setDateStamp(type)
  }

  suspend fun setLightFrequency(type: Int): Boolean {
    return safeAsync {
      propertyClient.setLightFrequency(type)
    }
  }

  /**
   * 白平衡
   */
  suspend fun setWhiteBalance(whiteBalance: Int) = safeAsync {
    propertyClient.setWhiteBalance(whiteBalance)
  }

  suspend fun setWifiSSID(
    ssid: String
  ) = safeAsync {
    propertyClient.setStringPropertyValue(CAMERA_ESSID, ssid)
  }

  suspend fun setWifiPassword(
    password: String
  ) = safeAsync {
    propertyClient.setStringPropertyValue(CAMERA_PASSWORD, password)
  }

  /**
   * Like the other one-call wrappers below, any SDK exception is returned as false.
   */
  suspend fun format() = safeAsync {
    controlClient.formatStorageMedia()
  }

  suspend fun reset() = safeAsync {
    propertyClient.reset()
  }

  suspend fun deleteMediaFile(file: String) = safeAsync {
    // An unparsable path is reported as false without calling deleteFile.
    parseIcatchFileForPath(file)?.run {
      playbackClient.deleteFile(this)
    } ?: false
  }
}
