/*
 * Provides top-level logging helpers that write debug, error and info messages to LogCat under one
 * shared tag. Each helper can also append a timestamped line to a text file in external storage,
 * but only when logSaveLocal is true. The file write runs in a new coroutine started on the main
 * dispatcher and switched to IO, so the caller returns without waiting for disk work. The
 * throwable overload first turns the stack trace into text, then follows the same path.
 */
package m.mifan.acase.core

import android.os.Environment
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.Charset
import java.text.SimpleDateFormat

/**
 * 此为app的tag，如果有启动其他目录的去掉-> 换成空就行
 */
const val LOG_TAG = "QSCamera->"

/**
 * 是否同时将日志追加写入外部存储中的本地文件
 */
const val logSaveLocal = false

/**
 * This one formatter, shared by every helper, stamps each file line with year-month-day and
 * 24-hour hour:minute:second.
 */
val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

/**
 * 输出debug日志消息到LogCat
 *
 * @param message 要记录的消息
 */
fun logD(message: String) {
    Log.d(LOG_TAG, message)
    if (logSaveLocal) {
        // Each call builds its own scope and launches into it, so nothing here cancels or awaits
        // the write.
        CoroutineScope(Dispatchers.Main).launch {
            // The file access runs on the IO dispatcher, which keeps disk work off the main thread
            // that started the coroutine.
            withContext(Dispatchers.IO) {
                try {
                    // 获取外部存储目录，返回的是一个File对象
                    val externalStorageDir: File = Environment.getExternalStorageDirectory()
                    // Every helper uses this same name, so all levels share one file at the root
                    // of external storage.
                    val logFile = File(externalStorageDir.absolutePath, "QSCamera_log.txt")

                    // 检查文件是否存在，如果不存在则创建
                    if (!logFile.exists())
                        logFile.createNewFile()

                    // 使用Kotlin的IO扩展函数写入文件
                    val ts = dateFormat.format(System.currentTimeMillis())
                    // Each entry is the timestamp, a space, the message and a CRLF line end,
                    // encoded with the platform default charset.
                    logFile.appendText("$ts $message\r\n", Charset.defaultCharset())
                } catch (e: Exception) {
                    // Any failure here is printed and dropped, so a logging call never throws into
                    // its caller.
                    e.printStackTrace()
                }
            }
        }
    }
}

/**
 * 输出错误消息到LogCat
 *
 * @param message 要记录的消息
 */
fun logE(message: String) {
    Log.e(LOG_TAG, message)
    if (logSaveLocal) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                try {
                    // 获取外部存储目录，返回的是一个File对象
                    val externalStorageDir: File = Environment.getExternalStorageDirectory()
                    val logFile = File(externalStorageDir.absolutePath, "QSCamera_log.txt")

                    // 检查文件是否存在，如果不存在则创建
                    if (!logFile.exists())
                        logFile.createNewFile()

                    // 使用Kotlin的IO扩展函数写入文件
                    val ts = dateFormat.format(System.currentTimeMillis())
                    logFile.appendText("$ts $message\r\n", Charset.defaultCharset())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

/**
 * 输出错误消息到LogCat
 *
 * @param throwable 要记录的消息，以 [Throwable] 形式提供
 */
fun logE(throwable: Throwable) {
    // 将错误堆栈信息转换成字符串
    val sw = StringWriter()
    // Printing into a StringWriter captures the full trace, including any cause chain, as text.
    throwable.printStackTrace(PrintWriter(sw))
    val message = sw.buffer.toString()
    // The whole multi-line trace goes to LogCat as one error entry, and the same text goes to the
    // file below.
    Log.e(LOG_TAG, message)
    if (logSaveLocal) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                try {
                    // 获取外部存储目录，返回的是一个File对象
                    val externalStorageDir: File = Environment.getExternalStorageDirectory()
                    val logFile = File(externalStorageDir.absolutePath, "QSCamera_log.txt")

                    // 检查文件是否存在，如果不存在则创建
                    if (!logFile.exists())
                        logFile.createNewFile()

                    // 使用Kotlin的IO扩展函数写入文件
                    val ts = dateFormat.format(System.currentTimeMillis())
                    logFile.appendText("$ts $message\r\n", Charset.defaultCharset())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

/**
 * 输出一般消息到LogCat
 *
 * @param message 要记录的消息
 */
fun logI(message: String) {
    // Same flow as logD, but at info level.
    Log.i(LOG_TAG, message)
    if (logSaveLocal) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                try {
                    // 获取外部存储目录，返回的是一个File对象
                    val externalStorageDir: File = Environment.getExternalStorageDirectory()
                    val logFile = File(externalStorageDir.absolutePath, "QSCamera_log.txt")

                    // 检查文件是否存在，如果不存在则创建
                    if (!logFile.exists())
                        logFile.createNewFile()

                    // 使用Kotlin的IO扩展函数写入文件
                    val ts = dateFormat.format(System.currentTimeMillis())
                    logFile.appendText("$ts $message\r\n", Charset.defaultCharset())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
