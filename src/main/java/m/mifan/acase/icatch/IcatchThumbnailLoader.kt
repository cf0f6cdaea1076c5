/*
 * Connects camera thumbnails to Glide. The Factory builds a loader, which turns an
 * IcatchThumbnailModel into a fetcher keyed by that model. The fetcher pulls bytes from the active
 * case's getThumbnail and hands them to Glide as a stream. The top-level helpers read the file
 * handle from an "icatch"-prefixed thumbnail URL and start a Glide load with it.
 */
package m.mifan.acase.icatch

import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.ByteArrayInputStream
import java.io.InputStream
import m.mifan.acase.core.CaseManager

class IcatchThumbnailLoader : ModelLoader<IcatchThumbnailModel, InputStream> {
    class Factory : ModelLoaderFactory<IcatchThumbnailModel, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<IcatchThumbnailModel, InputStream> {
            return IcatchThumbnailLoader()
        }

        override fun teardown() {
        }
    }

    /**
     * Fetches on whatever thread Glide calls loadData on. A fid of -1 fails at once. A null
     * result, including when the active case is not an IcatchCase, is reported as a load failure.
     */
    class IcathDataFetcher(private val fid: Int) : DataFetcher<InputStream> {
        private var data: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {

            if (fid == -1){
                callback.onLoadFailed(Exception("icath 缩略图获取：fid = -1"))
                return
            }

            Log.d("123->", "IcatchThumbnail loadData fid=${fid}  stopLoadImage=${(CaseManager.activeCase as? IcatchCase)?.stopLoadImage} ")
            val byteArray = (CaseManager.activeCase as? IcatchCase)?.getThumbnail(fid)
            Log.d("123->", "IcatchThumbnail stopLoadImage=${(CaseManager.activeCase as? IcatchCase)?.stopLoadImage}  ${"currentTime=${System.currentTimeMillis()}  byteArray=${byteArray}"}")

            if (byteArray != null) {
                data = ByteArrayInputStream(byteArray)
                callback.onDataReady(data)
            } else {
                callback.onLoadFailed(Exception("icath 缩略图获取：data = null"))
            }
        }

        /**
         * Closes and drops the stream handed to Glide, ignoring close errors.
         */
        override fun cleanup() {
            try {
                data?.close()
                data = null
            } catch (e: Exception) {
                // 关闭失败时忽略
            }
        }

        /**
         * Does nothing, so a fetch already in progress runs to completion.
         */
        override fun cancel() {
        }

        override fun getDataClass(): Class<InputStream> {
            return InputStream::class.java
        }

        override fun getDataSource(): DataSource {
            // REMOTE tells Glide the bytes came from outside the device.
            return DataSource.REMOTE
        }
    }

    override fun buildLoadData(model: IcatchThumbnailModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        // The model is the cache key, so its equals and hashCode decide when Glide reuses a
        // thumbnail.
        return ModelLoader.LoadData(ObjectKey(model), IcathDataFetcher(model.fid))
    }

    override fun handles(model: IcatchThumbnailModel): Boolean {
        return true
    }
}

fun ImageView.icatchLoadTumbnail(
    url: String?,
    placeholder : Int,
    error: Int
) {
    // Reads the handle from index 6 onward, so "icatch42" loads handle 42. A null url, one shorter
    // than 7 characters, or a non-numeric tail starts no load.
    if (url != null && url.length >= 7) {
        url.substring(6).toIntOrNull()?.run {
            Glide
                .with(context)
                .load(IcatchThumbnailModel(this))
                .into(this@icatchLoadTumbnail)
        }
    }
}

/**
 * Parses the same way, giving -1 for null, short or non-numeric input. -1 is also the value the
 * fetcher rejects.
 */
fun parseIcatchFileId(url: String?): Int =
    if (url != null && url.length >= 7) url.substring(6).toIntOrNull() ?: -1 else -1

fun isIcatchThumbnailUrl(url: String?): Boolean {
    if (url.isNullOrEmpty()) return false
    return url.startsWith("icatch")
}
