/*
 * Lists images or videos from MediaStore, newest first, and maps each row through a
 * caller-supplied function. getImage and getVideo pick the collection URI. The generic query
 * starts a media scan of path and then hands the URI to a row reader. Each reader turns cursor
 * rows into Media with the path, the time added in milliseconds, a video flag and, on API 29 and
 * later, a content URI. A failed query gives an empty list, and a failure partway through keeps
 * the rows already read.
 */
package cn.renvofen.caeuicore.album

import android.content.ContentUris
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log

class MediaRepository(context: Context, private val path: String = "") {
    /**
     * Only the application context is kept, so an Activity passed in is not retained by the
     * repository.
     */
    private val appContext = context.applicationContext

    /**
     * date is in milliseconds. uri is set only on API 29 and later, so below that path is the only
     * handle to the file.
     */
    data class Media(
        val path: String,
        val date: Long,
        val isVideo: Boolean,
        val uri: Uri? = null
    )

    /**
     * The map runs over the rows in order, so the results stay newest first.
     */
    fun <T> getImage(map: (Media) -> T): List<T> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return query(uri, map)
    }

    fun <T> getVideo(map: (Media) -> T): List<T> {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        return query(uri, map)
    }

    /**
     * Starts a media scan of path but does not wait for it, so results reflect the index as it is
     * now.
     */
    private fun <T> query(uri: Uri, map: (Media) -> T): List<T> {
        // Only path is scanned, and the completion callback just logs, so nothing here depends on
        // the scan finishing.
        MediaScannerConnection.scanFile(appContext,
            arrayOf(path), arrayOf("video/*", "image/*", "*/*")
        ) { path, uri ->
            Log.d("123->", "onScanCompleted   path=$path  uri=$uri")
        }
        // The video collection goes to queryVideo, whose selection differs on API 29 and later;
        // every other URI goes to the path-prefix reader.
        return if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            queryVideo(uri).map(map)
        else
            query(uri).map(map)
    }

    private fun query(uri: Uri): List<Media> {
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED
        )
        // The newest rows come first, ordered by DATE_ADDED.
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} " +
                "desc"
        val isVideo = uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        val selection =
            "${MediaStore.Images.Media.DATA} like ?"
        // A trailing % makes the LIKE match every file under path; an empty path matches every
        // file.
        val selectionArgs = arrayOf("${path}%")

        appContext.contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )?.use { cursor ->
            val list = mutableListOf<Media>()
            // An exception inside the loop ends reading, and the rows collected so far are still
            // returned.
            try {
                while (cursor.moveToNext()) {
                    val idColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    val id = cursor.getLong(idColumn)
                    // On API 29 and later the row id is appended to the images collection URI.
                    // Below that it stays null.
                    val contentUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                    } else {
                        null
                    }
                    val path =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    val sqlTime =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                    // DATE_ADDED is stored in seconds, so multiplying by 1000 gives milliseconds;
                    // e.g. 1,000 becomes 1,000,000.
                    val date = sqlTime * 1000
                    list += Media(path = path, date = date, isVideo = isVideo, uri = contentUri)
                }
            } catch (ignore: Exception) {

            } finally {
                try {
                    cursor.close()
                } catch (e: Exception) {
                }
            }
            return list
        }

        // The resolver returned no cursor, so the result is empty.
        return emptyList()
    }

    private fun queryVideo(uri: Uri): List<Media> {
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED
        )
        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} " +
                "desc"
        val isVideo = uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        // On API 29 and later rows are matched by bucket display name equal to
        // MediaStorage.directoryName, and path is not used. Below that the same path-prefix LIKE
        // as query applies.
        val selection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?"
        } else {
            "${MediaStore.Images.Media.DATA} like ?"
        }
        val selectionArgs =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(MediaStorage.directoryName)
            } else {
                arrayOf("${path}%")
            }

        appContext.contentResolver.query(
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )?.use { cursor ->
            val list = mutableListOf<Media>()
            try {
                while (cursor.moveToNext()) {
                    val idColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    val id = cursor.getLong(idColumn)
                    // Ids are appended to the video collection URI here, not the images one.
                    val contentUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                    } else {
                        null
                    }
                    val path =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    // The timestamp is read through the Files column name, and the same
                    // seconds-to-milliseconds conversion follows.
                    val sqlTime =
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED))
                    val date = sqlTime * 1000
                    list += Media(path = path, date = date, isVideo = isVideo, uri = contentUri)
                }
            } catch (ignore: Exception) {

            } finally {
                try {
                    cursor.close()
                } catch (e: Exception) {
                }
            }
            return list
        }

        // No cursor means an empty result.
        return emptyList()
    }

    private fun queryFiles(uri: Uri): List<Media> {
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED
        )
        val sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} " +
                "desc"
        val isVideo = uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        val selection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + "=?"
        } else {
            "${MediaStore.Files.FileColumns.DATA} like ?"
        }
        val selectionArgs =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf("WILDCAM")
            } else {
                arrayOf("${path}%")
            }

        appContext.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            selectionArgs,
            sortOrder
        )?.use { cursor ->
            val list = mutableListOf<Media>()
            try {
                while (cursor.moveToNext()) {
                    val idColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                    val id = cursor.getLong(idColumn)
                    val contentUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentUris.withAppendedId(
                            MediaStore.Files.getContentUri("external"),
                            id
                        )
                    } else {
                        null
                    }
                    val path =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                    val sqlTime =
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED))
                    val date = sqlTime
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE))
                    list += Media(path = path, date = date, isVideo = isVideo, uri = contentUri)
                }
            } catch (ignore: Exception) {

            } finally {
                try {
                    cursor.close()
                } catch (e: Exception) {
                }
            }
            return list
        }

        return emptyList()
    }
}
