/*
 * Runs a full-screen player screen that gives a path to an IcatchVideoView and mirrors that view's
 * callbacks onto its controls. The activity passes itself to the view as the Event listener before
 * setting the path. Loading, play state, seek range, cache and time updates then come in as calls
 * that only toggle visibility or set text and seek bar values. User input goes the other way: the
 * play and pause buttons, a seek bar release, the close button and the back key all call into the
 * view. Exiting shows a page spinner, releases the video off the main thread, then finishes.
 */
package m.mifan.acase.icatch

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m.mifan.acase.R

class IcatchVideoPlayerActivity : AppCompatActivity(), IcatchVideoView.Event {

    companion object {
        @JvmStatic
        fun open(context: Context, path: String) {
            // The path travels as the "path" extra, which onCreate reads back.
            context.startActivity(Intent(context, IcatchVideoPlayerActivity::class.java)
                    .apply {
                        this.putExtra("path", path)
                    })
        }
    }

    override fun onLoadingEvent(loading: Boolean) {
        findViewById<ProgressBar>(R.id.viewLoading).visibility = if (loading) View.VISIBLE else View.GONE
        // The cache percentage is visible only while loading; onLoading fills it, so 42 shows as
        // "42%".
        findViewById<TextView>(R.id.viewCacheValue).visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onLoading(loading: Int) {
        findViewById<TextView>(R.id.viewCacheValue).text = ("$loading%")
    }

    override fun onPlayStart(resume: Boolean) {
        findViewById<ImageView>(R.id.viewPlayButton).visibility = View.GONE
        findViewById<ImageView>(R.id.viewPauseButton).visibility = View.VISIBLE
    }

    override fun onPlayStop() {
        findViewById<ImageView>(R.id.viewPlayButton).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.viewPauseButton).visibility = View.GONE
    }

    /**
     * Pause leaves the same button state as stop, so play is offered again either way.
     */
    override fun onPlayPause() {
        findViewById<ImageView>(R.id.viewPlayButton).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.viewPauseButton).visibility = View.GONE
    }

    /**
     * SeekBar clamps the progress and secondary progress set later to this max.
     */
    override fun onPlayProgressMax(max: Int) {
        findViewById<SeekBar>(R.id.viewSeekBar).max = max
    }

    override fun onPlayProgressChange(progress: Int) {
        findViewById<SeekBar>(R.id.viewSeekBar).progress = progress
    }

    override fun onPlayCacheProgressChange(progress: Int) {
        // The secondary progress draws the buffered range behind the thumb.
        findViewById<SeekBar>(R.id.viewSeekBar).secondaryProgress = progress
    }

    override fun onPlayTimeChange(progress: String, duration: String) {
        findViewById<TextView>(R.id.viewProgress).text = progress
        findViewById<TextView>(R.id.viewDuration).text = duration
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.BLACK
        setContentView(R.layout.activity_icatch_video_player)

        // Without an intent there is no path to play, so the screen closes before any view setup.
        if (intent == null) {
            finish()
            return
        }

        val path = intent.getStringExtra("path") ?: ""

        // Passing this before setVideoPath lets the view report to this activity's Event methods
        // from the start.
        findViewById<IcatchVideoView>(R.id.viewSurface).init(this)

        // The title shows whatever text setVideoPath returns.
        findViewById<TextView>(R.id.viewTitle).text = findViewById<IcatchVideoView>(R.id.viewSurface).setVideoPath(path)

        findViewById<ImageButton>(R.id.viewActionClose).setOnClickListener {
            onExitPlay()
        }

        findViewById<ImageView>(R.id.viewPlayButton).setOnClickListener {
            findViewById<IcatchVideoView>(R.id.viewSurface).play()
        }
        findViewById<ImageView>(R.id.viewPauseButton).setOnClickListener {
            findViewById<IcatchVideoView>(R.id.viewSurface).pause()
        }

        findViewById<SeekBar>(R.id.viewSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // This runs on every change, including while the user drags, so the time label
                // follows the thumb even though the seek itself waits for release.
                findViewById<TextView>(R.id.viewProgress).text = findViewById<IcatchVideoView>(R.id.viewSurface).formatProgress(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // A null seek bar sends -1.
                findViewById<IcatchVideoView>(R.id.viewSurface).videoSeek(seekBar?.progress ?: -1)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses whenever the activity leaves the foreground.
        findViewById<IcatchVideoView>(R.id.viewSurface).pause()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Back goes through the same release path as the close button, and returning true
            // stops the default finish.
            KeyEvent.KEYCODE_BACK -> {
                onExitPlay()
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    private fun onExitPlay() {
        findViewById<ProgressBar>(R.id.pageLoading).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.viewLoading).visibility = View.GONE
        findViewById<TextView>(R.id.viewCacheValue).text = ""

        // Release the video on the IO thread, then close the screen shortly after on the main thread
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // The result of destroyVideo is only logged.
                val r = findViewById<IcatchVideoView>(R.id.viewSurface).destroyVideo(1)
                Log.d("123->", "onExitPlay  r=$r")
                withContext(Dispatchers.Main) {
                    // Finish waits 500 ms on the main thread after the release returns.
                    delay(500)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("123->", "IcatchVideoPlayerActivity  onDestroy")
    }
}
