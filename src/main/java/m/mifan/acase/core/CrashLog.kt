/*
 * Appends one line, holding a timestamp and the throwable's text, to a log file in the external
 * storage root, running on the IO dispatcher.
 */
package m.mifan.acase.core

import android.os.Environment

import java.io.File
import java.nio.charset.Charset

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun writeCrashLog(e: Throwable) = withContext(Dispatchers.IO) {
    val s: String
    // Any exception thrown while creating or appending to the file is printed and swallowed, so
    // the caller never sees a write failure.
    try {
        val externalStorageDirectory =
            Environment.getExternalStorageDirectory()
        //写入到内容根目录下
        val logFile =
            File(externalStorageDirectory.absolutePath, "QSCamera_log.txt")
        if (!logFile.exists()) {
            logFile.createNewFile()
        }
        s = dateFormat.format(System.currentTimeMillis()) +
                " " + e.toString() + "\r\n"
        logFile.appendText(s, Charset.defaultCharset())
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
