/*
 * Wraps a local file path, an optional content Uri and a timestamp as an album media item that can
 * travel in a Parcel and be sorted by time. The path serves as both the item path and the cover
 * path, the file name comes from MediaStorage, and video detection looks only at how the path
 * ends.
 */
package cn.renvofen.qscase.ui.home.viewmodel

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.MediaStorage

data class LocalMedia(private val path: String, private val uri: Uri?, private val time: Long) : MediaItem,
    Comparable<LocalMedia> {
    override fun getMediaItemPath(): String = path

    override fun getMediaItemCoverPath(): String = path

    /**
     * Case-insensitive suffix test, so "a.MP4" counts as video while "a.jpg" does not.
     */
    override fun isMediaItemVideo(): Boolean {
        return path.endsWith("mov", true)
                || path.endsWith("mp4", true)
                || path.endsWith("avi", true)
    }

    override fun getMediaItemUrl(): String {
        return ""
    }

    override fun getMediaItemTime(): Long = time

    override fun getMediaItemFileName(): String = MediaStorage.getFileName(path)
    override fun getMediaUri(): Uri? = uri
    override fun getSize(context: Context): String {
        return ""
    }

    /**
     * Orders by time only, so two items with the same time compare as 0 even when equals returns
     * false.
     */
    override fun compareTo(other: LocalMedia): Int = time.compareTo(other.time)

    /**
     * Reads path, uri and time in the same order writeToParcel writes them; changing one order
     * without the other corrupts restored items.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeParcelable(uri, flags)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalMedia) return false

        if (path != other.path) return false
        if (uri != other.uri) return false
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + time.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<LocalMedia> {
        override fun createFromParcel(parcel: Parcel): LocalMedia {
            return LocalMedia(parcel)
        }

        override fun newArray(size: Int): Array<LocalMedia?> {
            return arrayOfNulls(size)
        }
    }
}
