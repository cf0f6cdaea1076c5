/*
 * Holds one album entry (paths, URLs, file name, id, type, byte size, timestamp, duration) and
 * exposes it through the MediaItem getters. Items sort by date through compareTo. Instances pass
 * through a Parcel: writeToParcel emits the fields in a fixed order, and the Parcel constructor
 * reads them back in that same order, including the cached size text from getSize.
 */
package m.mifan.acase.core

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.format.Formatter

import cn.renvofen.caeuicore.album.MediaItem

class Media : MediaItem, Comparable<Media> {
    var path: String = ""
    var source: String = ""
    var thumbUrl: String = ""
    var fileName: String = ""
    var fid: Int = -1
    var type: Int = -1
    /**
     * Cached human-readable size, empty until getSize fills it, and carried across parcels.
     */
    private var sizeText: String = ""
    var size: Long = 0
    var date: Long = 0
    var duration: Int = 0

    /**
     * Orders only by date, so two items with equal timestamps compare as 0 whatever their path or
     * size.
     */
    override fun compareTo(other: Media): Int {
        return date.compareTo(other.date)
    }

    override fun getMediaItemUrl() = this.source
    override fun getMediaItemFileName(): String {
        return fileName
    }

    override fun getMediaItemPath(): String {
        return path
    }

    override fun getMediaItemCoverPath(): String {
        return thumbUrl
    }

    /**
     * No content Uri is kept, so callers get null and must use the path or URL getters.
     */
    override fun getMediaUri(): Uri? {
        return null
    }

    override fun isMediaItemVideo(): Boolean {
        // Every other value, including the default -1, is not video.
        return type == MEDIA_TYPE_VIDEO
    }

    override fun getMediaItemTime(): Long {
        return date
    }

    /**
     * Formats size on the first call and returns that text afterwards, so a later change to size
     * does not update the result.
     */
    override fun getSize(context: Context): String {
        if (sizeText.isEmpty()) {
            sizeText = Formatter.formatFileSize(context, size)
        }
        return sizeText
    }

    override fun toString(): String {
        return "[path=$path , size=$size , thumbUrl=$thumbUrl , type=$type ,date=$date]"
    }

    constructor() : super()

    /**
     * The write order here is the contract for the Parcel constructor; reordering either side
     * shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(source)
        parcel.writeLong(size)
        parcel.writeString(thumbUrl)
        parcel.writeLong(date)
        parcel.writeInt(duration)
        parcel.writeString(fileName)
        parcel.writeInt(fid)
        parcel.writeInt(type)
        parcel.writeString(sizeText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Media> {
        override fun createFromParcel(parcel: Parcel): Media {
            return Media(parcel)
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : super() {
        this.path = "${parcel.readString()}"
        this.source = "${parcel.readString()}"
        this.size = parcel.readLong()
        this.thumbUrl = "${parcel.readString()}"
        this.date = parcel.readLong()
        this.duration = parcel.readInt()
        this.fileName = "${parcel.readString()}"
        this.fid = parcel.readInt()
        this.type = parcel.readInt()
        this.sizeText = "${parcel.readString()}"
    }
}
