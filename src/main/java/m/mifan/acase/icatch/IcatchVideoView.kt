/*
 * Plays a camera video file on this SurfaceView through a VideoStreaming wrapper and reports
 * progress, buffering and state changes to a caller-supplied Event listener. init must run first,
 * because it registers the surface callback and builds the playback, streaming and SDK event
 * objects that every other method uses. Playback opens only when a file has been set through
 * setVideoPath and the surface exists, so surfaceCreated calls play, and play returns early until
 * both hold. videoPbMode is the shared idle, play and pause state that play toggles and that
 * VideoPbHandler reads to decide which SDK messages reach the listener.
 */
package m.mifan.acase.icatch

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import com.icatchtek.pancam.customer.exception.IchGLFormatNotSupportedException
import com.icatchtek.reliant.customer.type.ICatchFile

import icatch.AppLog
import icatch.ConvertTools
import icatch.PanoramaVideoPlayback
import icatch.SDKEvent
import icatch.VideoPbMode
import icatch.streaming.VideoFramePtsChangedListener
import icatch.streaming.VideoStreaming

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import m.mifan.acase.core.CaseManager

class IcatchVideoView  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):SurfaceView(context, attrs, defStyleAttr),SurfaceHolder.Callback {

    private lateinit var videoStreaming: VideoStreaming
    private var hasSurface: Boolean = false
    var hasDestroy: Boolean = false
    private lateinit var event: Event
    private lateinit var case: IcatchCase
    private lateinit var sdkEvent: SDKEvent
    /**
     * Nothing shown assigns this, so it stays false: play installs the frame PTS listener and
     * initSurface passes false to the stream.
     */
    private var enableRender: Boolean = false
    private lateinit var panoramaVideoPlayback: PanoramaVideoPlayback
    /**
     * A handle of -1 means no file is chosen, and play returns early until setVideoPath replaces
     * this with a parsed file.
     */
    private var curVideoFile: ICatchFile = ICatchFile(-1)
    private var videoPbMode: VideoPbMode = VideoPbMode.MODE_VIDEO_IDLE
    /**
     * Last position accepted by updatePbSeekBar, used to restore the progress bar after a failed
     * seek; -1.0 means no frame has been seen yet.
     */
    private var currentTime: Double =  -1.0
    /**
     * Built in play from the playback length and reused when stopVideoStream resets the time
     * display.
     */
    private var formatDuration: String = ""
    /**
     * Gates updatePbSeekBar; it starts true and is set true again when the cache state reports 2.
     */
    private var needUpdateSeekBar: Boolean = true
    /**
     * True while the stream is buffering; cache-progress messages pass their arg1 to onLoading
     * only in this state.
     */
    private var waitForCaching: Boolean = false
    /**
     * Set when play opens a stream and cleared when the stream closes; all cache messages are
     * dropped while it is false.
     */
    private var cacheFlag: Boolean = false


    /**
     * Keeps the stream's drawing size in step with the surface; it relies on init having set
     * videoStreaming, since the callback is registered only there.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        videoStreaming.setDrawingArea(width, height)
    }

    /**
     * Clearing hasSurface makes later play calls return early until the surface is created again.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d("123->", "surfaceDestroyed " + " destroyVideo")
        hasSurface = false
        videoStreaming.stop()
    }

    /**
     * Surface creation triggers playback: the stream is bound to the new holder, then play opens
     * the file if one is already set.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
        initSurface(holder)
        play()
    }


    /**
     * The active case must be an IcatchCase or the cast throws, and the lateinit fields set here
     * are read by every callback, so this must precede attaching the view.
     */
    fun  init(event:Event) {
        this.event  =  event;
        holder.addCallback(this)
        case = CaseManager.activeCase as IcatchCase
        panoramaVideoPlayback = PanoramaVideoPlayback(case.getPvPlayback())
        videoStreaming = VideoStreaming(panoramaVideoPlayback)
        sdkEvent = SDKEvent(VideoPbHandler(), case.getCameraControl(), case.getPvControl())
        // Each layout change rescales the video to the parent's new size.
        this.addOnLayoutChangeListener(object :View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                redrawSurface()
            }
        })
    }

    /**
     * If the path cannot be parsed the previous file is kept, so the returned name is then that of
     * the old file.
     */
    fun setVideoPath(path:String):String {
        case.parseIcatchFileForPath(path)?.run {
            curVideoFile = this
        }
        return File(curVideoFile.filePath).name
    }



    private fun initSurface(surfaceHolder: SurfaceHolder) {
        // The stream gets the file's own dimensions first; the view area is passed separately
        // below.
        videoStreaming.initSurface(enableRender, surfaceHolder, curVideoFile.fileWidth, curVideoFile.fileHeight)
        val parentWidth = (this.parent as View).width
        val parentHeight = (this.parent as View).height
        // Fall back to a default portrait size while the parent has not been laid out
        val surfaceViewWidth = if (parentWidth > 0 && parentHeight > 0) parentWidth else 1080
        val surfaceViewHeight = if (parentWidth > 0 && parentHeight > 0) parentHeight else 1920
        videoStreaming.setViewParam(surfaceViewWidth, surfaceViewHeight)
    }


    /**
     * Unlike initSurface, this uses the parent size even when it is zero, and applies it at once
     * through setSurfaceViewArea.
     */
    fun redrawSurface() {
        val surfaceViewWidth = (this.parent as View).width
        val surfaceViewHeight = (this.parent as View).height
            videoStreaming.setViewParam(surfaceViewWidth,surfaceViewHeight)
            videoStreaming.setSurfaceViewArea()
    }

    /**
     * Unregisters the SDK listeners and sets the mode to idle before forcing the stream to stop,
     * returning whether that stop succeeded.
     */
    public  fun  destroyVideo(iCatchSphereType:Int):Boolean {
        removeEventListener()
        videoPbMode = VideoPbMode.MODE_VIDEO_IDLE
        return videoStreaming.compelStop()
    }
    /**
     * The five codes here must match those in removeEventListener so that no listener outlives
     * playback.
     */
    fun addEventListener(){
        sdkEvent.addPanoramaEventListener(67)
        sdkEvent.addPanoramaEventListener(69)
        sdkEvent.addPanoramaEventListener(72)
        sdkEvent.addPanoramaEventListener(71)
        sdkEvent.addPanoramaEventListener(78)
    }

    fun removeEventListener() {
        sdkEvent.removePanoramaEventListener(67)
        sdkEvent.removePanoramaEventListener(69)
        sdkEvent.removePanoramaEventListener(72)
        sdkEvent.removePanoramaEventListener(71)
        sdkEvent.removePanoramaEventListener(78)
    }

    /**
     * Acts as a toggle: from idle it opens the stream, from play it pauses, and from pause it
     * resumes.
     */
    fun play() {
        if (curVideoFile.fileHandle == -1 ) {
            return
        }
        if ( ! hasSurface) {
            return
        }
        if (videoPbMode == VideoPbMode.MODE_VIDEO_IDLE) {
            addEventListener()
            if (!enableRender) {
                videoStreaming.setFramePtsChangedListener(object : VideoFramePtsChangedListener {
                    override fun onFramePtsChanged(temp: Double) {
                        updatePbSeekBar(temp)
                    }
                })
            }
            var r = true
            try {
                // A format error or a false result leaves the mode idle, so the next play call
                // tries to open the stream again from the start.
                r = videoStreaming.play(curVideoFile, false, true)
            } catch (e: IchGLFormatNotSupportedException) {
                e.printStackTrace()
                return
            }
            if (!r) {
                return
            }
            event.onLoadingEvent(true)
            cacheFlag = true
            waitForCaching = true
            val length = panoramaVideoPlayback.length
            event.onPlayProgressMax(length)
            // The length is divided by 100 before formatting, so a length of 12345 is formatted as
            // 123 after integer division.
            formatDuration = ConvertTools.secondsToMinuteOrHours((length / 100))
            event.onPlayTimeChange("00:00", formatDuration)
            videoPbMode = VideoPbMode.MODE_VIDEO_PLAY
            event.onPlayStart(false)
        } else if (videoPbMode == VideoPbMode.MODE_VIDEO_PAUSE) {
            resumeVideoPb()
        } else if (videoPbMode == VideoPbMode.MODE_VIDEO_PLAY) {
            pauseVideoPb()
        }

    }


    /**
     * PTS updates are dropped unless playing; the position is scaled by 100 to match the progress
     * maximum, so 12.345 becomes 1234.
     */
    fun updatePbSeekBar(temp: Double) {
        if (videoPbMode != VideoPbMode.MODE_VIDEO_PLAY) {
            return
        }
        if (!needUpdateSeekBar) {
            return
        }
        currentTime = temp
        event.onPlayProgressChange((temp * 100).toInt())

    }



    /**
     * The mode and the listener change only if the SDK reports that the resume succeeded.
     */
    private fun resumeVideoPb() {
        if ( ! panoramaVideoPlayback.resumePlayback()) {
            return
        }
        videoPbMode = VideoPbMode.MODE_VIDEO_PLAY
        event.onPlayStart(true)

    }

    fun pause() {
        pauseVideoPb()
    }

    /**
     * Position uses the same scale as progress, so 4550 passes 45 to the stream after integer
     * division; -1 is ignored.
     */
    fun  videoSeek(position:Int) {
        if (position == -1) {
            return
        }
        event.onLoadingEvent(true)
        GlobalScope.launch {
            if ( ! videoStreaming.videoSeek(position / 100)) {
                // Event callbacks touch views, so the reset of the progress position to the
                // current time after a failed seek is posted to the main thread.
                withContext(Dispatchers.Main) {
                    event.onPlayProgressChange((currentTime * 100).toInt())
                    event.onLoadingEvent(false)
                }
            } else {
                // After a successful seek the coroutine waits 300 ms off the main thread, then
                // resumes the stream.
                delay(300)
                videoStreaming.resumePlayback()
            }
        }
    }

    /**
     * The mode changes and the loading indicator is cleared only if the SDK confirms the pause.
     */
    private fun  pauseVideoPb() {
        if (! panoramaVideoPlayback.pausePlayback()) {
            return
        }
        videoPbMode = VideoPbMode.MODE_VIDEO_PAUSE
        event.onLoadingEvent(false)
        event.onPlayPause()
    }

    /**
     * Resets the progress, cache and time displays and returns to idle, so the next play call
     * opens the stream again.
     */
    fun stopVideoStream(){
        removeEventListener()
        videoStreaming.stop()
        event.onPlayProgressChange(0);
        event.onPlayCacheProgressChange(0);
        event.onLoadingEvent(false)
        event.onPlayTimeChange("00:00", formatDuration)
        event.onPlayStop()
        videoPbMode = VideoPbMode.MODE_VIDEO_IDLE
    }

    /**
     * Converts a progress value back into a time label with the same divide-by-100 used for the
     * duration.
     */
    fun formatProgress(progress: Int):String {
        return ConvertTools.secondsToMinuteOrHours((progress / 100))
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that calls init, so SDK messages
     * are handled on that thread.
     */
    private inner class VideoPbHandler: Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDKEvent.EVENT_VIDEO_PLAY_PTS -> {
                    // PTS messages carry the position as a boxed Double in obj.
                    val temp = msg.obj as Double
                    AppLog.i("123->", "EVENT_VIDEO_PLAY_PTS ---------temp = $temp")
                    updatePbSeekBar(temp)
                }
                SDKEvent.EVENT_VIDEO_PLAY_CLOSED -> {
                    AppLog.i("123->", "EVENT_VIDEO_PLAY_CLOSED ---------")
                    removeEventListener()
                    // The UI is reset only if playback was active; cacheFlag is cleared first, so
                    // cache messages that arrive later are ignored.
                    if (videoPbMode == VideoPbMode.MODE_VIDEO_PLAY || videoPbMode == VideoPbMode.MODE_VIDEO_PAUSE) {
                        cacheFlag = false
                        stopVideoStream()
                        videoPbMode = VideoPbMode.MODE_VIDEO_IDLE
                        event.onPlayProgressChange(0)
                    }
                }
                SDKEvent.EVENT_CACHE_PROGRESS_NOTIFY -> {
                    AppLog.i("123->", "receive EVENT_CACHE_PROGRESS_NOTIFY msg.arg1=" + msg.arg1 + "waitForCaching=" + waitForCaching)
                    if (!cacheFlag) {
                        return
                    }
                    // Cache progress is dropped while idle or paused; otherwise arg1 feeds the
                    // loading status only while buffering, and arg2 becomes the cache progress.
                    if (videoPbMode == VideoPbMode.MODE_VIDEO_IDLE || videoPbMode == VideoPbMode.MODE_VIDEO_PAUSE) {
                        return
                    }
                    if (waitForCaching) {
                        event.onLoading(msg.arg1)
                    }
                    event.onPlayCacheProgressChange(msg.arg2)
                }
                SDKEvent.EVENT_CACHE_STATE_CHANGED -> {
                    AppLog.i("123->", "EVENT_CACHE_STATE_CHANGED ---------msg.arg1 = " + msg.arg1)
                    if (!cacheFlag) {
                        return
                    }
                    // State 1 starts buffering and shows loading, state 2 ends it and re-enables
                    // seek bar updates, and any other value is ignored.
                    if (msg.arg1 == 1) {
                        event.onLoadingEvent(true)
                        waitForCaching = true
                    } else if (msg.arg1 == 2) {
                        event.onLoadingEvent(false)
                        waitForCaching = false
                        needUpdateSeekBar = true
                    }
                }
            }

        }

    }

    /**
     * Callbacks run on the handler's thread or, after a failed seek, on the main dispatcher;
     * progress values share the playback length's scale, and time strings come from
     * secondsToMinuteOrHours.
     */
    interface  Event {
         fun onPlayPause()
         fun onPlayStop()
         fun onPlayStart(resume:Boolean)
         fun onLoadingEvent(loading: Boolean)
         fun onLoading(status: Int)
         fun onPlayProgressMax(position: Int)
         fun onPlayTimeChange(position: String, duration: String)
         fun onPlayProgressChange(position: Int)
         fun onPlayCacheProgressChange(position: Int)
    }
}
