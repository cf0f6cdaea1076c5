package cn.renvofen.caeuicore.album.page.preview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment

import cn.renvofen.caeuicore.R
import cn.renvofen.caeuicore.album.MediaIntentHelper
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.MediaStorage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import m.mifan.player.PlayerView

/**
 * Full-screen player for one local video, with share and delete actions in the toolbar.
 */
class VideoPlayerActivity : AppCompatActivity() {
    /**
     * Empty when no "path" extra was passed; playback is then skipped.
     */
    private var path: String = ""
    /**
     * Only set when opened through openForResult; share and delete do nothing while it is null.
     */
    var mediaItem: MediaItem? = null

    companion object {
        @JvmStatic
        fun open(context: Context, path: String) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }


        @JvmStatic
        fun openForResult(context: Fragment, path: String, itemData: MediaItem) {
            val intent = Intent(context.requireContext(), VideoPlayerActivity::class.java)
            intent.putExtra("path", path)
            intent.putExtra("itemData", itemData)
            context.startActivityForResult(intent, 10010)
        }
    }

    /**
     * Called when the activity is starting.  This is where most initialization
     * should go: calling [.setContentView] to inflate the
     * activity's UI, using [.findViewById] to programmatically interact
     * with widgets in the UI, calling
     * [.managedQuery] to
     * retrieve cursors for data being displayed, etc.
     *
     *
     * You can call [.finish] from within this function, in
     * which case onDestroy() will be immediately called without any of the rest
     * of the activity lifecycle ([.onStart], [.onResume],
     * onPause, etc) executing.
     *
     *
     *
     * Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.
     *
     *
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in [.onSaveInstanceState].
     * **Note: Otherwise it is null.**
     *
     * @see .onStart
     *
     * @see .onSaveInstanceState
     *
     * @see .onRestoreInstanceState
     *
     * @see .onPostCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.BLACK
        setContentView(R.layout.activity_video_player)
        findViewById<ImageView>(R.id.viewClose).setOnClickListener {
            finish()
        }

        // A missing extra becomes an empty string rather than null, so path is never null.
        path = intent?.getStringExtra("path") ?: ""
        mediaItem = intent?.getParcelableExtra("itemData")
        // An empty path would reach the player as a data source, so it is left without one.
        if (path.isNotEmpty()) {
            findViewById<PlayerView>(R.id.viewPlayer).setDataSource(path)
        }

        // Both calls look up the same toolbar; the menu must be inflated before its item clicks
        // can be handled.
        findViewById<Toolbar>(R.id.viewToolbarView).inflateMenu(R.menu.menu_album_page_item_local)
        findViewById<Toolbar>(R.id.viewToolbarView).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menuShare -> onMediaShare()
                R.id.menuDelete -> deleteAction()
            }
            // Returning true marks every menu click as handled, including ids not matched above.
            true
        }
    }


    private fun deleteAction() {
        AlertDialog.Builder(this)
            .setMessage(R.string.case_ui_core_delete_file_tips)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                mediaItem?.apply item@{
                    println("123->  str=$mediaUri")
                    // Below Android R the file is deleted by its path and the screen closes at
                    // once, without checking whether the delete succeeded.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        MediaStorage.deleteMediaFile(listOf(mediaItemPath))
                        val context = this@VideoPlayerActivity
                        // Result code 10010 matches the request code used in openForResult; the
                        // extra carries the whole item, not a path string.
                        setResult(10010, Intent().apply {
                            this.putExtra("deletePath", this@item)
                        })
                        context.finish()
                    } else {
                        try {
                            // The coroutine runs on the main thread, so remove2 and finish are
                            // called there.
                            GlobalScope.launch {
                                withContext(Dispatchers.Main) {
                                    val uri = mediaUri
                                    val context = this@VideoPlayerActivity
                                    // With no content uri the item is reported as deleted and the
                                    // screen closes, though nothing was removed.
                                    if (uri == null) {
                                        setResult(10010, Intent().apply {
                                            this.putExtra("deletePath", this@item)
                                        })
                                        context.finish()
                                        return@withContext
                                    }


                                    val success =
                                        MediaStorage.remove2(context, listOf(uri))

                                    // When removal fails no result is set and the screen stays
                                    // open.
                                    if (success) {
                                        setResult(10010, Intent().apply {
                                            this.putExtra("deletePath", this@item)
                                        })
                                        context.finish()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            .show()
    }

    /**
     * media share
     */
    private fun onMediaShare() {
        mediaItem?.apply {
            // Falls back to a uri built from the intent path when the item has no media uri.
            val uri =
                this.mediaUri ?: MediaIntentHelper.getUri(this@VideoPlayerActivity, this@VideoPlayerActivity.path)
            // The MIME type follows the item kind, so a non-video item is shared as an image.
            val type = if (isMediaItemVideo()) "video/*" else "image/*"
            val shareIntent =
                ShareCompat.IntentBuilder.from(this@VideoPlayerActivity)
                    .setType(type)
                    .setStream(uri)
            startActivity(shareIntent.intent)
        }
    }

    /**
     * Perform any final cleanup before an activity is destroyed.  This can
     * happen either because the activity is finishing (someone called
     * [.finish] on it), or because the system is temporarily destroying
     * this instance of the activity to save space.  You can distinguish
     * between these two scenarios with the [.isFinishing] method.
     *
     *
     * **Note: do not count on this method being called as a place for
     * saving data! **For example, if an activity is editing data in a content
     * provider, those edits should be committed in either [.onPause] or
     * [.onSaveInstanceState], not here.**  This method is usually implemented to
     * free resources like threads that are associated with an activity, so
     * that a destroyed activity does not leave such things around while the
     * rest of its application is still running.  There are situations where
     * the system will simply kill the activity's hosting process without
     * calling this method (or any others) in it, so it should not be used to
     * do things that are intended to remain around after the process goes
     * away.
     *
     *
     *
     * Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.
     *
     *
     * @see .onPause
     * @see .onStop
     * @see .finish
     * @see .isFinishing
     */
    override fun onDestroy() {
        super.onDestroy()
        // Releases the player's resources; it runs after super.onDestroy, while the view is still
        // findable.
        findViewById<PlayerView>(R.id.viewPlayer).release()
    }
}
