/*
 * Splits a count of seconds into hours, minutes and seconds, as an HH:mm:ss string or as a
 * three-element array.
 */
package cn.renvofen.caeuicore

/**
 * 将秒钟格式化为 HH:mm:ss
 */
fun formatTime1(se: Int): String {
    // 3725 gives 01:02:05; hours are not wrapped at 24.
    val HH = se / 3600
    val mm = se % 3600 / 60
    val ss = se % 60
    return String.format("%02d:%02d:%02d", HH, mm, ss)
}

fun getFormatTimeArray( se: Int): IntArray {
    val HH = se / 3600
    val mm = se % 3600 / 60
    val ss = se % 60
    return intArrayOf(0, 0, 0).also {
        it[0] = HH
        it[1] = mm
        it[2] = ss
    }
}
