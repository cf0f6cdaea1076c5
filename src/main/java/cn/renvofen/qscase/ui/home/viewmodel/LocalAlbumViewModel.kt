/*
 * Serves local photos and videos to an album page and deletes them. loadAlbum waits briefly, lists
 * media on the IO dispatcher via getMedias, and returns the full list with the requested page
 * number. Below API 29 getMedias scans the media directory by file suffix; from API 29 on it
 * queries MediaRepository.
 */
package cn.renvofen.qscase.ui.home.viewmodel

import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.MediaRepository
import cn.renvofen.caeuicore.album.MediaStorage
import cn.renvofen.caeuicore.album.page.AlbumPageDelegate
import cn.renvofen.qscase.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m.mifan.acase.core.viewmodel.ScopeViewModel

class LocalAlbumViewModel(
    lifecycleOwner: LifecycleOwner,
    context: Context
) : ScopeViewModel(
    lifecycleOwner,
    context
), AlbumPageDelegate {

    override fun getFileCount(): Int {
        return 0
    }

    /**
     * page is only echoed back to the callback; every call loads the whole album.
     */
    override fun loadAlbum(id: Int, page: Int, callback: AlbumPageDelegate.Callback) {
        scope.launch {
            delay(500)

            val items = withContext(Dispatchers.IO) {
                getMedias(id)
            }

            callback.onLoadAlbumCallback(items, page)
        }
    }

    override fun delete(path: List<String>, callback: AlbumPageDelegate.Callback) {
        MediaStorage.deleteMediaFile(path)

        callback.onDeleteCallback(path, path)
    }

    override fun delete2(path: List<MediaItem>, callback: AlbumPageDelegate.Callback) {
        scope.launch {
            // Items without a mediaUri are left out of removal, yet their paths are still reported
            // on success.
            val uris = path.mapNotNull { it.mediaUri }
            // context must be a FragmentActivity or the cast throws; nothing is reported when
            // remove2 returns false.
            if (MediaStorage.remove2(context as FragmentActivity, uris)) {
                val paths = path.map { it.mediaItemPath }
                callback.onDeleteCallback(paths, paths)
            }
        }
    }

    private fun getMedias(id: Int): List<LocalMedia> {
        if (Build.VERSION.SDK_INT < 29) {
            // The suffix match ignores case, so "A.JPG" counts as jpg; any id other than the photo
            // string loads mov files.
            val type = if (id == R.string.cam_setting_photo) "jpg" else "mov"
            val files = MediaStorage.getMediaDirectory().listFiles { _, name ->
                name.endsWith(type, ignoreCase = true)
            }

            val medias = mutableListOf<LocalMedia>()
            // A null result from listFiles yields an empty list.
            files?.forEach {
                medias.add(LocalMedia(it.absolutePath, null, it.lastModified()))
            }
            // The order follows LocalMedia's own comparison, reversed.
            medias.sortDescending()
            return medias
        }

        val path = MediaStorage.getMediaDirectory().absolutePath
        val mediaRepository = MediaRepository(context, path)
        return if (id == R.string.cam_setting_photo) {
            mediaRepository.getImage {
                LocalMedia(it.path, it.uri, it.date)
            }
        } else {
            mediaRepository.getVideo {
                LocalMedia(it.path, it.uri, it.date)
            }
        }
    }
}
