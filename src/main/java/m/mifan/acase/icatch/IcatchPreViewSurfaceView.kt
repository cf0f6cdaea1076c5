/*
 * Shows the live preview of the active camera case on an Android surface. The surface callbacks
 * drive the lifecycle. Creation builds a surface context, picks GL panorama or common rendering
 * from the stream size and starts playback on a two-thread pool. Size changes set the viewport,
 * and destruction records the work mode, removes the surface and stops the stream. Start and stop
 * work runs off the main thread under this view's lock, sharing isStreamReady, and listener
 * callbacks are posted back to the main looper.
 */
package m.mifan.acase.icatch

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.icatchtek.pancam.customer.ICatchPancamConfig
import com.icatchtek.pancam.customer.exception.IchGLSurfaceNotSetException
import com.icatchtek.pancam.customer.surface.ICatchSurfaceContext
import com.icatchtek.reliant.customer.type.ICatchH264StreamParam
import com.icatchtek.reliant.customer.type.ICatchJPEGStreamParam
import com.icatchtek.reliant.customer.type.ICatchStreamParam
import icatch.PanoramaPreviewPlayback
import icatch.StreamInfoConvert
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import m.mifan.acase.core.CaseManager
import m.mifan.acase.core.logD

class IcatchPreViewSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {
    /**
     * Wraps holder.surface; created in initStream and cleared in release, so it is non-null only
     * between surface creation and destruction.
     */
    private var iCatchSurfaceContext: ICatchSurfaceContext? = null
    private var event: ICatchPlayerListener? = null
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; while false, startSync only posts
     * onPlaying and starts no playback.
     */
    private var surfaceReady = false
    /**
     * True only after previewPlayback.start returned READY. stop and releaseStop clear it under
     * the lock before stopping, so of several queued stops only the first calls
     * previewPlayback.stop.
     */
    private var isStreamReady = false
    /**
     * -1 means no pending mode; surfaceDestroyed stores the case's work mode key and the next
     * startSync re-applies it, then resets it to -1.
     */
    private var curMode = -1
    /**
     * Reassigned by start and stop whenever releaseStop has shut it down.
     */
    var fixedThreadPool: ExecutorService = Executors.newFixedThreadPool(2)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var case:IcatchCase? = null
    private var previewPlayback: PanoramaPreviewPlayback? = null

    init {
        curMode = case?.currentWorkMode?.key ?: -1
        case = CaseManager.activeCase as? IcatchCase
        // Built only when the active case is an IcatchCase; with any other case previewPlayback
        // stays null and initStream sets nothing up.
        previewPlayback = case?.let { PanoramaPreviewPlayback(it.getPreviewClient()) }
        // From here on surfaceCreated, surfaceChanged and surfaceDestroyed of this view drive the
        // whole preview lifecycle.
        holder.addCallback(this)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        setDrawingArea(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // Remembered so the next start re-applies this mode once before the preview restarts.
        curMode = case?.currentWorkMode?.key ?: -1
        // release removes the surface context first, then queues releaseStop, so the stream stops
        // on the pool thread afterwards.
        release()
        println("====surfaceDestroyed: curMode${curMode}")
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        initStream()
    }

    fun setOnPlayerListener(listener: ICatchPlayerListener) {
        this.event = listener
    }

    private fun setDrawingArea(width: Int, height: Int) {
        println("====setDrawingArea:$previewPlayback , $iCatchSurfaceContext")
        previewPlayback?.let {
            try {
                // The viewport spans the whole surface from the origin, e.g. 0, 0, 1080, 1920 for
                // a full-screen portrait view.
                iCatchSurfaceContext?.setViewPort(0, 0, width, height)
            } catch (e: IchGLSurfaceNotSetException) {
                e.printStackTrace()
                println("====setDrawingArea:$e")
            }
        }
    }

    private fun initStream() {
        previewPlayback?.let {
            iCatchSurfaceContext = ICatchSurfaceContext(holder.surface)
            println("====setDrawingArea:initStream:${width}")
            val streamParam = getStreamParam()
            // Panorama streams use GL rendering with surface slot 1, the same slot release
            // removes; other sizes render directly into the context.
            if (streamParam != null && isPanorama(streamParam.width, streamParam.height)) {
                it.enableGLRender()
                it.init(1)
                it.setSurface(1, iCatchSurfaceContext)
            } else {
                it.enableCommonRender(iCatchSurfaceContext)
            }
            start()
        }
    }

    fun start() {
        event?.onPlayStart()
        // releaseStop shut the pool down when the surface went; a surface back gets a new one.
        if (fixedThreadPool.isShutdown) fixedThreadPool = Executors.newFixedThreadPool(2)
        // Starting playback can block, so it runs on the pool instead of the main thread.
        fixedThreadPool.execute {
            startSync()
        }
    }

    /**
     * Starts run on a pool of two threads, so this lock keeps two starts, or a start and a stop,
     * from checking and setting isStreamReady at the same time.
     */
    @Synchronized
    private fun startSync() {
        println("=============setDrawingArea:start:${isStreamReady} ,${surfaceReady},$previewPlayback,")
        if (surfaceReady.not()){
            mainHandler.post {
                event?.onPlaying()
            }
            return
        }
        // An already-playing stream is not restarted; a repeated start only reports onPlaying
        // again.
        if (isStreamReady) {
            mainHandler.post {
                event?.onPlaying()
            }
            return
        }
        try {
            ICatchPancamConfig
                .getInstance()
                .setPreviewCacheParam(400, 200)

            // Re-apply the camera's current work mode once before starting the preview
            if (curMode != -1){
                case?.currentWorkMode?.key?.let {
                    // A blocking mode change on the pool thread; curMode is reset whatever it
                    // returns, so the re-apply happens at most once per destroyed surface.
                    val changed = case?.setWorkModeSync(it)
                    curMode = -1
                    logD("=======修正模式：$changed , curMode:$curMode")
                }
            }
            val streamParam = getStreamParam()
            val result = previewPlayback?.start(streamParam, false)
            logD("startSync:previewPlayback?.start=$result")
            // Only a READY start result marks the stream ready. Any other value, or a null
            // playback, leaves it not ready, so the next start tries again.
            isStreamReady = result?.let { it == PanoramaPreviewPlayback.READY } ?: false
            // onPlaying is posted even when the result is not READY; only an exception leads to
            // onPlayError.
            mainHandler.post {
                event?.onPlaying()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            println("=============setDrawingArea:error:${e}")
            mainHandler.post {
                event?.onPlayError()
            }
        }
    }


    /**
     * The method lock only guards replacing the pool; the stop itself runs later on the pool under
     * the same lock, so it waits for a running startSync.
     */
    @Synchronized
    fun stop() {
        if (fixedThreadPool.isShutdown) fixedThreadPool = Executors.newFixedThreadPool(2)
        fixedThreadPool.execute { synchronized(this) {
            if (isStreamReady) {
                isStreamReady = false
                try {
                    val stopped = previewPlayback?.stop()
                    logD("stop:previewPlayback?.stop=$stopped")
                    println("=============stop:previewPlayback?.stop=$stopped")
                    mainHandler.post {
                        event?.onStop()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mainHandler.post {
                        event?.onPlayError()
                    }
                }
            }
        } }
    }

    @Synchronized
    fun releaseStop() {
        // Queued behind earlier pool tasks, so a start queued before it finishes before this stop
        // runs.
        fixedThreadPool.execute { synchronized(this) {
            if (isStreamReady) {
                isStreamReady = false
                try {
                    // stop() may return null. On an explicit true the pool is shut down at once;
                    // otherwise it ends after its queued tasks.
                    previewPlayback?.stop().let {
                        logD("releaseStop:previewPlayback?.stop=$it")
                        if (it == true){
                            fixedThreadPool.shutdownNow()
                        }
                        println("=============stop:previewPlayback?.stop=$it")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Runs whether or not the stream was ready, so after any release the pool takes no new
            // tasks until start or stop replaces it.
            fixedThreadPool.shutdown()
        } }
    }

    fun release() {
        try {
            previewPlayback?.let {
                if (iCatchSurfaceContext != null) {
                    it.removeSurface(1, iCatchSurfaceContext)
                    iCatchSurfaceContext = null
                    println("====setDrawingArea:stop")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        releaseStop()
    }

    /**
     * With no case, no stream info or a codec other than MJPG or H264, the result falls back to
     * H264 at 1280 by 720 and 30 fps.
     */
    private fun getStreamParam(): ICatchStreamParam? {
        val info = case?.getPreviewStreamInfo()
        val streamInfo = if (info != null) {
            StreamInfoConvert.convertToStreamInfoBean(info);
        } else null
        return if (streamInfo == null) {
            ICatchH264StreamParam(1280, 720, 30)
        } else {
            when (streamInfo.mediaCodecType) {
                "MJPG" -> {
                    ICatchJPEGStreamParam(
                        streamInfo.width,
                        streamInfo.height,
                        streamInfo.fps,
                        streamInfo.bitrate
                    )
                }
                "H264" -> {
                    ICatchH264StreamParam(
                        streamInfo.width,
                        streamInfo.height,
                        streamInfo.fps,
                        streamInfo.bitrate
                    )
                }
                else -> {
                    ICatchH264StreamParam(1280, 720, 30)
                }
            }
        }
    }

    private fun isPanorama(width: Long, height: Long): Boolean {
        // A zero size counts as not panoramic rather than dividing or comparing further.
        if (width == 0L || height == 0L) {
            return false
        } else if (width < height * 2) {
            return false
        }
        return true
    }
}
