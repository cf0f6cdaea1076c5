/*
 * Time and text helpers: seconds to clock strings, epoch millis to and from formatted dates, and
 * list joining.
 */
package m.mifan.acase.core

import android.annotation.SuppressLint
import java.text.SimpleDateFormat

/**
 * Always shows hours, e.g. 3725 becomes 01:02:05.
 */
fun formatTime(se: Int): String {
    val h = se / 3600
    val m = se % 3600 / 60
    val s = se % 60
    return String.format("%02d:%02d:%02d", h, m, s)
}

/**
 * Drops the hour field when under an hour, e.g. 125 becomes 02:05 while 3725 becomes 01:02:05.
 */
fun formatTime2(se: Int): String {
    val h = se / 3600
    val m = se % 3600 / 60
    val s = se % 60
    return if (h > 0) {
        String.format("%02d:%02d:%02d", h, m, s)
    } else {
        String.format("%02d:%02d", m, s)
    }
}

@SuppressLint("SimpleDateFormat")
fun Long.format(sample: String): String {
    return try {
        SimpleDateFormat(sample).format(this)
    } catch (e: Exception) {
        ""
    }
}

/**
 * Returns 0 for null, empty or unparseable text; the input is trimmed before parsing.
 */
fun String?.toTimestamp(pattern: String): Long {
    if (this.isNullOrEmpty()) {
        return 0
    }
    return try {
        val format = SimpleDateFormat(pattern)
        val date = format.parse(this.trim())
        date.time
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}

fun to(list: List<*>): String {
    return list.joinToString()
}
