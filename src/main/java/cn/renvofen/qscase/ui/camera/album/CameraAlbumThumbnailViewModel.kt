/*
 * Loads thumbnails for a camera album grid through a bounded queue of AsyncTasks, one task per
 * item whose cover path is an iCatch thumbnail URL. Tasks chain: each one, when it finishes on the
 * main thread, polls and starts the next, and scroll callbacks restart the chain. A task takes the
 * bitmap from an in-memory LruCache, or fetches raw thumbnail bytes from the active IcatchCase,
 * decodes and caches them, then sets the bitmap on the grid cell tagged with its file handle. init
 * must run before the other methods, since it sets the event, the cache and the queue.
 */
package cn.renvofen.qscase.ui.camera.album

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LruCache
import android.widget.AbsListView.OnScrollListener
import android.widget.ImageView

import androidx.lifecycle.LifecycleOwner

import cn.renvofen.caeuicore.GlideApp
import cn.renvofen.caeuicore.album.MediaItem

import com.icatchtek.reliant.customer.type.ICatchFile

import icatch.AppLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import m.mifan.acase.core.CaseManager
import m.mifan.acase.core.WorkMode
import m.mifan.acase.core.viewmodel.CaseViewModel
import m.mifan.acase.icatch.IcatchCase
import m.mifan.acase.icatch.IcatchThumbnailModel
import m.mifan.acase.icatch.IcatchVideoPlayerActivity
import m.mifan.acase.icatch.isIcatchThumbnailUrl
import m.mifan.acase.icatch.parseIcatchFileId

class CameraAlbumThumbnailViewModel(lifecycleOwner: LifecycleOwner, context: Context) :
    CaseViewModel(lifecycleOwner, context) {

    interface Event {
        fun gridViewFindViewWithTag(fileHandle: Int): ImageView?
        fun getWindowVisibleCountMax(size: Int): Int
        fun hasData(): Boolean

        fun onShowLoading(work: Boolean)

        fun onRelease()
    }


    private lateinit var event: Event

    private val lastMode: WorkMode = case.currentWorkMode

    /**
     * Stays true until the first onScroll that has data and at least one visible item has started
     * loading.
     */
    var isFirstEnterThisActivity: Boolean = true
    private lateinit var mLruCache: LruCache<Int, Bitmap>
    private lateinit var asytaskList: LimitQueue<Asytask>
    private var curAsytask: Asytask? = null
    private var visiblePosition = 0

    /**
     * The queue's capacity comes from the view's own count, with 4 passed in; the cache's
     * entryRemoved depends on the event set here.
     */
    fun init(event: Event) {
        this.event = event
        initLruCache()
        asytaskList = LimitQueue(event.getWindowVisibleCountMax(4))
        println("======lastMode:$lastMode")
    }

    /**
     * If the case reports camera mode -1, this reconnects to the target chip first. It then waits
     * one second before hiding the loading state and letting the view release.
     */
    fun destroy() {
        event.onShowLoading(true)
        scope.launch {
            if (case.getCurrentCameraMode() == -1) {
                val target = getConnectionTargetChip()
                setActiveCase(target)
                case.connectTo()
            }
            delay(1000)
            event.onShowLoading(false)
            event.onRelease()
        }

    }

    //缓存
    private var first = true
    /**
     * Runs only on the first call, because first is then set to false. The memory cache is cleared
     * on the caller's thread and the disk cache on Dispatchers.IO.
     */
    internal suspend fun clearImageCache() {
        if (first) {
            GlideApp.get(context).clearMemory()//清理内存缓存  可以在UI主线程中进行
            withContext(Dispatchers.IO) { //清理磁盘缓存 需要在子线程中执行
                GlideApp.get(context).clearDiskCache()
            }
            first = false
        }
    }


    private fun initLruCache() {
        val maxMemory = Runtime.getRuntime().maxMemory()
        // The size is in bytes, because sizeOf returns byteCount; for example, a 256 MB heap limit
        // gives a 64 MB cache.
        val cacheSize = (maxMemory / 4).toInt()

        mLruCache = object : LruCache<Int, Bitmap>(cacheSize) {
            override fun sizeOf(key: Int, value: Bitmap): Int {
                Log.d("cacheMemory", " value.getByteCount()=" + value.byteCount)
                return value.byteCount
            }

            override fun entryRemoved(
                evicted: Boolean,
                key: Int,
                oldValue: Bitmap,
                newValue: Bitmap?,
            ) {
                super.entryRemoved(evicted, key, oldValue, newValue)
                Log.d("cacheMemory", "entryRemoved key=$key")
                // A bitmap evicted here may still be waiting in a task's result, which is why
                // onPostExecute checks isRecycled before showing it. One that a cell tagged with
                // its handle still shows is left to the garbage collector.
                if (event.gridViewFindViewWithTag(key) == null) oldValue.recycle()
            }
        }
    }


    /**
     * Returns null on a miss or after eviction.
     */
    fun getBitmapFromLruCache(fileHandle: Int): Bitmap? = mLruCache[fileHandle]

    /**
     * The first bitmap cached for a handle is kept. A null bitmap or handle 0 is never stored.
     */
    fun addBitmapToLruCache(fileHandle: Int, bm: Bitmap?) {
        if (getBitmapFromLruCache(fileHandle) == null) {
            if (bm != null && fileHandle != 0) {
                AppLog.d("test", "addBitmapToLruCache filePath=$fileHandle")
                AppLog.d("test", "addBitmapToLruCache bitmap=$bm")
                mLruCache.put(fileHandle, bm)
            }
        }
    }

    /**
     * Fetches a single thumbnail. doInBackground runs off the main thread, and onPostExecute runs
     * on it, where it both shows the result and keeps the queue moving.
     */
    inner class Asytask(val iCatchFile: ICatchFile) : AsyncTask<String, Int, Bitmap>() {
        private var fileHandle = iCatchFile.fileHandle

        override fun doInBackground(vararg params: String): Bitmap? {
            var bm = getBitmapFromLruCache(fileHandle)
            if (bm == null) {
                val icase = CaseManager.activeCase as? IcatchCase
                val buffer = icase?.getThumbnailBuff(fileHandle)
                AppLog.d("TAG", "decodeByteArray buffer=$buffer")
                AppLog.d("TAG", "decodeByteArray fileHandle=$fileHandle")
                if (buffer == null) {
                    AppLog.e("TAG", "buffer == null  send _LOAD_BITMAP_FAILED")
                    return null
                }
                AppLog.d("TAG", "decodeByteArray getFrameSize=${buffer.frameSize}")
                // A frameSize of 0 leaves bm null, so nothing is cached or shown, but the chain
                // still continues in onPostExecute.
                if (buffer.frameSize > 0) {
                    bm = BitmapFactory.decodeByteArray(buffer.buffer, 0, buffer.frameSize)
                }
                AppLog.d("TAG", "decodeByteArray bm=$bm")
                addBitmapToLruCache(fileHandle, bm)
            }
            return bm
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            if (bitmap != null) {
                // The cell may have scrolled out of view or been reused for another handle, in
                // which case the lookup returns null and the bitmap is only kept in the cache.
                val imageView = event.gridViewFindViewWithTag(fileHandle)
                AppLog.i("TAG", "loadBitmaps filePath=$fileHandle imageView=$imageView")
                if (imageView != null) {
                    if (!bitmap.isRecycled) {
                        imageView.setImageBitmap(bitmap)
                    }
                }
            }
            // The next task starts whether or not this one produced a bitmap, so one failed
            // thumbnail does not stall the rest.
            if (asytaskList.size > 0) {
                Log.i("1111", "eeeee")
                curAsytask = asytaskList.poll()
                curAsytask?.execute()
            }
        }
    }


    fun addAsytask(iCatchFile: ICatchFile) {
        Log.d("TAG", "addAsytask =  ${iCatchFile.fileHandle}")
        asytaskList.offer(Asytask(iCatchFile))
    }

    /**
     * Replaces whatever is pending with tasks in list order, skipping items whose cover path is
     * not an iCatch thumbnail URL, then starts the first one.
     */
    fun addAllAsytask(dataList: List<MediaItem>) {
        Log.d("TAG", "addAllAsytask =  $dataList")

        clealAsytaskList()
        for (item in dataList) {
            if (isIcatchThumbnailUrl(item.mediaItemCoverPath)) {
                val model = IcatchThumbnailModel(parseIcatchFileId(item.mediaItemCoverPath))
                val iCatchFile = ICatchFile(model.fid)
                asytaskList.offer(Asytask(iCatchFile))
            }
        }

        if (asytaskList.size > 0) {
            curAsytask = asytaskList.poll()
            curAsytask?.execute()
        }
    }

    /**
     * Loading resumes only when scrolling has stopped; visiblePosition is updated on every call.
     */
    fun gridViewLoadThumbnails(scrollState: Int, firstVisibleItem: Int, visibleItemCount: Int) {
        AppLog.d("TAG", "onScrollStateChanged scrollState=$scrollState")
        visiblePosition = firstVisibleItem
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            AppLog.d(
                "TAG",
                "onScrollStateChanged firstVisibleItem=$firstVisibleItem visibleItemCount=$visibleItemCount"
            )
            if (asytaskList.size > 0) {
                curAsytask = asytaskList.poll()
                curAsytask?.execute()
            }
        }
    }

    /**
     * Kicks off loading once, on entry. Calls with no data or zero visible items return without
     * clearing the flag, so a later call can still start it.
     */
    fun gridViewLoadOnceThumbnails(firstVisibleItem: Int, visibleItemCount: Int) {
        AppLog.d("TAG", "onScroll firstVisibleItem=$firstVisibleItem visibleItemCount=$visibleItemCount")
        if (!event.hasData()) {
            return
        }

        if (isFirstEnterThisActivity) {
            if (visibleItemCount > 0) {
                if (asytaskList.size > 0) {
                    curAsytask = asytaskList.poll()
                    curAsytask?.execute()
                }
                isFirstEnterThisActivity = false
            }
        }
    }


    /**
     * The queue is emptied before the running task is cancelled. A cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so no further task is chained.
     */
    fun gridViewSelectOrCancelOnce(path: String) {
        event.onShowLoading(true)
        clealAsytaskList()
        if (curAsytask != null) {
            AppLog.d("TAG", "curAsytask cancal ret=${curAsytask?.cancel(true)}")
        }
        // The player starts one second later on the main looper, with the item's path passed as
        // the "path" extra.
        Handler(Looper.getMainLooper()).postDelayed({
            AppLog.d("TAG", "curAsytask Thread.sleep(500)")
            // go to play
            val intent = Intent()
            intent.putExtra("path", path)
            intent.setClass(context, IcatchVideoPlayerActivity::class.java)

            context.startActivity(intent)
            event.onShowLoading(false)
        }, 1000)

    }


    /**
     * Drops pending tasks only; a task that is already running is unaffected.
     */
    private fun clealAsytaskList() {
        AppLog.d("TAG", "clealAsytaskList")
        if (asytaskList.size > 0) {
            AppLog.d("TAG", "clealAsytaskList size=" + asytaskList.size)
            asytaskList.clear()
        }
    }


}
