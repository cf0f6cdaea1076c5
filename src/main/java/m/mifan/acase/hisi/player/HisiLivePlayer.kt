package m.mifan.acase.hisi.player

import android.os.SystemClock
import android.util.Log
import android.view.SurfaceHolder
import com.hisilicon.camplayer.HiCamPlayer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Wraps one HiCamPlayer drawing into the given surface; a play request made before the surface
 * exists is stored and replayed from surfaceCreated.
 */
class HisiLivePlayer(private val surfaceHolder: SurfaceHolder) {
    /**
     * A single worker thread, so player setup and its retries run one at a time, off the caller's
     * thread.
     */
    private val playThread: ExecutorService = Executors.newFixedThreadPool(1)
    /**
     * Written by the worker and read by startPlay callers, so it must be visible across threads.
     */
    @Volatile
    private var playThreadWorking = false
    @Volatile
    private var isRelease = false
    private var player: HiCamPlayer? = null
    private val listener = object : HiCamPlayer.HiCamPlayerStateListener {
        override fun onBufferingUpdate(player: HiCamPlayer?, percent: Int) = Unit

        override fun onFinish(player: HiCamPlayer?) = Unit

        override fun onError(player: HiCamPlayer?, msg: String?, extra: Int) {
            Log.d("123->","HiCamPlayer=$msg")
        }
        override fun onASRChange(player: HiCamPlayer?) {
        }

        override fun onStateChange(player: HiCamPlayer?, state: HiCamPlayer.HiCamPlayerState?) = Unit
    }

    private var surfaceEnable = false
    private var delayPlay = false

    init {
        surfaceHolder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceEnable = true
                if (delayPlay) {
                    delayPlay = false
                    startPlay(videoUrl)
                }
            }
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceEnable = false
                _releasePlayer()
            }
        })
    }

    private var videoUrl = ""

    fun startPlay(url: String) {
        isRelease = false
        // While a start is in flight, further requests are dropped, not queued; an empty url is
        // ignored but still clears isRelease.
        if (url.isEmpty() || playThreadWorking) {
            return
        }
        videoUrl = url
        // Set before the surface check so surfaceCreated can start the stored url later.
        delayPlay = true
        if (!surfaceEnable) {
            return
        }
        delayPlay = false
        playThreadWorking = true
        playThread.execute {
            _startPlay(url)
            playThreadWorking = false
        }
    }

    fun stopPlay() {
        player?.stop()
    }

    /**
     * shutdownNow interrupts the worker; the executor cannot take new tasks afterwards, so this
     * instance cannot play again, and a stored play request is dropped.
     */
    fun release() {
        playThread.shutdownNow()
        delayPlay = false
        _releasePlayer()
    }

    interface PlayExceptionListener {
        fun onThrowException(e: Exception?)
    }

    private fun _startPlay(url: String) {
        println("123-> _startPlay $url")
        println("===========player start 1")
        try { synchronized(this) { //2.准备播放
            // A player left from an earlier start is released first, so only one native player
            // exists at a time. The lock keeps a release from the main thread out until the setup
            // is done.
            if (player == null) {
                player = HiCamPlayer()//需要释放资源
                player?.setHiCamPlayerListener(listener)
            } else {
                player?.release()
                player = HiCamPlayer()
                player?.setHiCamPlayerListener(listener)
            }
            val p = player
            if (p != null) {
                p.reset()
                p.setDataSource(url)
                p.setDisplay(surfaceHolder)
                p.prepare()
                p.start()
            }
            println("===========player start 2")
        } } catch (e: Exception) {
            e.printStackTrace()
            println("===========player exception")
        } finally {
            val p = player
            // Retry when setup left no player or it is not playing, unless a release happened
            // meanwhile (which also leaves no player). With the count starting at 0, up to five
            // retries run one second apart, each a nested call on the worker thread.
            if (!isRelease && (p == null || !p.isPlaying)) {
                if(retryConnectionCount <= 4) {
                    println("========play retry:$retryConnectionCount")
                    SystemClock.sleep(1000)
                    retryConnectionCount++
                    _startPlay(videoUrl)
                } else {
                    // After giving up the count returns to 0, so the next startPlay gets a fresh
                    // five retries.
                    retryConnectionCount = 0
                    println("========play retry:reset")
                }
            }

        }
    }

    /**
     * Never cleared after a successful start, so retries used earlier reduce those left for a
     * later failure.
     */
    private var retryConnectionCount = 0

    @Synchronized
    private fun _releasePlayer() {
        // Set first so a retry pending in _startPlay sees the release and stops retrying.
        isRelease = true
        player?.release()
        player = null
    }
}
