// Stand-in for the analytics SDK's string helper, which can't be had.
package com.npaw.core.util

import java.util.Locale

object StringUtil {
    /** e.g. 1280, 720, 1500000 -> "1280x720@1.5Mbps" */
    fun rendition(width: Int, height: Int, bitrate: Long): String {
        val (value, unit) = when {
            bitrate >= 1_000_000 -> bitrate / 1e6 to "Mbps"
            bitrate >= 1_000 -> bitrate / 1e3 to "Kbps"
            else -> bitrate.toDouble() to "bps"
        }
        val number = String.format(Locale.ROOT, "%.2f", value).trimEnd('0').trimEnd('.')
        return "${width}x$height@$number$unit"
    }
}
