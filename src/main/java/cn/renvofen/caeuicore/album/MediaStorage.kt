/*
 * Manages a camera folder under public DCIM and keeps Android's media index in step with it. The
 * folder is resolved lazily and cached in `directory`, and getPath and exists build on that cache.
 * init must run before scan or either deleteMediaFile, because scan reads appContext. remove2 asks
 * the user through the system media delete request, started from a fragment found or added by tag,
 * and suspends until the answer arrives.
 */
package cn.renvofen.caeuicore.album

import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import androidx.fragment.app.FragmentActivity

import java.io.File

import kotlinx.coroutines.CompletableDeferred

object MediaStorage {
    val directoryName: String = "QSLyCamera"
    /**
     * Cached folder; null until the first getMediaDirectory call.
     */
    private var directory: File? = null

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    fun init(application: Application) {
        appContext = application
    }


    /**
     * Resolves DCIM/QSLyCamera, creating missing parent folders with mkdirs, and caches the result
     * so later calls skip the file-system check.
     */
    fun getMediaDirectory(): File {
        if (directoryName.isNullOrEmpty()) throw IllegalStateException("mediaDirectoryName is empty")
        if (directory == null) {
            val d = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
            )
            val dm = File(d, directoryName)
            if (!dm.exists()) {
                dm.mkdirs()
            }
            directory = dm
        }
        return directory!!
    }

    /**
     * Deletes each path, then rescans all of them so the media index drops entries whose files are
     * gone.
     */
    fun deleteMediaFile(paths: Array<String>) {
        for (p in paths) {
            File(p).delete()
        }
        scan(paths)
    }

    fun deleteMediaFile(paths: List<String>) {
        for (p in paths) {
            File(p).delete()
        }
        scan(paths.toTypedArray())
    }

    /**
     * Null MIME types and a null callback, so the scan runs without reporting back.
     */
    fun scan(files: Array<String>) {
        MediaScannerConnection.scanFile(appContext, files, null, null)
    }

    /**
     * For example "a.jpg" gives the absolute path ending in DCIM/QSLyCamera/a.jpg.
     */
    fun getPath(name: String): String {
        if (directory == null) {
            getMediaDirectory()
        }
        return File(directory, name).absolutePath
    }

    /**
     * Only the last path segment is checked, so "/x/y/a.jpg" looks for a.jpg in the media folder;
     * the return inside let leaves the function directly.
     */
    fun exists(name: String): Boolean {
        if (directory == null) {
            getMediaDirectory()
        }
        return directory?.let {
            val file = File(it, getFileName(name))
            return file.exists()
        } ?: false
    }

    /**
     * For example "/x/y/a.jpg" gives "a.jpg"; a string without a separator comes back unchanged.
     */
    fun getFileName(path: String): String {
        val index = path.lastIndexOf(File.separatorChar)
        return if (index == -1) path else path.substring(index + 1)
    }


    /**
     * 删除媒体库文件
     */
    suspend fun remove2(
        activity: FragmentActivity, uris: List<Uri>
    ): Boolean {
        val fm = activity.supportFragmentManager


        // Reusing a fragment already attached under the tag avoids stacking fragments;
        // commitNowAllowingStateLoss attaches it synchronously so it can start the request right
        // away.
        val r = fm.findFragmentByTag(ActivityResultFragment.NAME)
        val fragment = r as? ActivityResultFragment ?: ActivityResultFragment().also {
            fm.beginTransaction()
                .add(it, ActivityResultFragment.NAME)
                .commitNowAllowingStateLoss()
        }

        // Bridges the fragment's result callback to this suspend function.
        val d = CompletableDeferred<Boolean>()
        // The deferred completes true only when the user confirms and the result carries the
        // fragment's request code.
        fragment.callback = { requestCode, resultCode, data ->
            d.complete(resultCode == Activity.RESULT_OK && requestCode == ActivityResultFragment.REQUEST_CODE)
        }

        try {
            // If building or launching the request throws, the callback is cleared and false is
            // returned without waiting.
            val pi = MediaStore.createDeleteRequest(activity.contentResolver, uris)
            fragment.startIntentSenderForResult(
                pi.intentSender, ActivityResultFragment.REQUEST_CODE, null, 0, 0, 0, null
            )
        } catch (e: Exception) {
            e.printStackTrace()
            fragment.callback = null

            return false
        }
        // Suspends until the callback completes the deferred.
        return d.await()
    }


}
