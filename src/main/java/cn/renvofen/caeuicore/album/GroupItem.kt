package cn.renvofen.caeuicore.album

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * The day header ("yyyy/MM/dd") of a grouped album list. It stands in the list among the media,
 * so it is a MediaItem whose media fields are empty.
 */
class GroupItem(val title: String) : MediaItem {
    /**
     * A header has no media: every text field is empty, with no uri and time 0, so it cannot be
     * opened, played or sized.
     */
    override fun getMediaItemUrl() = ""
    override fun getMediaItemFileName() = ""
    override fun getMediaItemPath() = ""
    override fun getMediaItemCoverPath() = ""
    override fun getMediaUri(): Uri? = null
    override fun isMediaItemVideo() = false
    override fun getMediaItemTime() = 0L
    override fun getSize(context: Context) = ""

    /**
     * Only the title is written; createFromParcel reads that one string back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    /**
     * No file descriptors are written.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<GroupItem> {
        override fun createFromParcel(parcel: Parcel) = GroupItem(parcel.readString().toString())
        override fun newArray(size: Int) = arrayOfNulls<GroupItem>(size)
    }
}
