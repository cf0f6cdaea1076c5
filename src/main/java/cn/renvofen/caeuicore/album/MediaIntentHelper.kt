package cn.renvofen.caeuicore.album

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File

object MediaIntentHelper {
    /**
     * Looks up the MediaStore row whose DATA column matches the path and builds a content Uri from
     * its _ID; returns null when no row matches or the query throws.
     */
    private fun getUri(cr: ContentResolver, path: String): Uri? {
        var cursor: Cursor? = null
        return try {
            cursor = cr.query(
                MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.Images.ImageColumns._ID),
                MediaStore.Images.ImageColumns.DATA + "=?", arrayOf(path), null
            )

            if (cursor != null && cursor.moveToFirst()) {
                val id: Int = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                MediaStore.Files.getContentUri("external", id.toLong())
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            cursor?.close()
        }
    }

    fun getUri(context: Context, path: String): Uri? {
        // From API 24 a plain file Uri cannot be handed to other apps, so a content Uri from
        // MediaStore is used instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getUri(context.contentResolver, path)
        } else {
            Uri.fromFile(File(path))
        }
    }

    fun view(context: Context, path: String, isVideo: Boolean) {
        // On API 24 and later uri is null when the path is not indexed; no viewer can be given
        // such a file, so none is started.
        val uri = getUri(context, path) ?: return
        val intent = Intent(Intent.ACTION_VIEW)
        // Lets the receiving viewer read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // setData alone would clear the MIME type, so both are set together
        intent.setDataAndType(uri, if (isVideo) "video/*" else "image/*")
        context.startActivity(intent)
    }
}
