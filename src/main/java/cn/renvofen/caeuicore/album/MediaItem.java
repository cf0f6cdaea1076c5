package cn.renvofen.caeuicore.album;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * One entry of an album, on the camera or on the phone. Java, so Kotlin callers may use both
 * getMediaItemPath() and mediaItemPath.
 */
public interface MediaItem extends Parcelable {
    /**
     * Day headers (GroupItem) return empty strings here and from the other text getters, never
     * null.
     */
    String getMediaItemUrl();

    String getMediaItemFileName();

    String getMediaItemPath();

    String getMediaItemCoverPath();

    /** Null when the item has no content uri (camera files). */
    @Nullable
    Uri getMediaUri();

    /**
     * On a camera album page this decides whether a click plays the video or opens the photo
     * preview.
     */
    boolean isMediaItemVideo();

    /** Epoch milliseconds. */
    long getMediaItemTime();

    /** The size as display text. */
    String getSize(Context context);
}
