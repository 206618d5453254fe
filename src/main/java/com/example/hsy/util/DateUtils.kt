/*
 * Turns creation times from the server into one display format with minute precision, building new
 * locale formatters on each call.
 */
package com.example.hsy.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * Epoch milliseconds or "yyyy-MM-dd HH:mm:ss" as "yyyy-MM-dd HH:mm"; null or empty gives "",
     * and any other text is shown as it is.
     */
    fun formatCreateTime(time: String?): String {
        if (time.isNullOrEmpty()) return ""
        val out = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // Any all-digit text is read as epoch milliseconds in the device time zone, so a date
        // written only in digits never reaches the pattern parse.
        time.toLongOrNull()?.let { return out.format(Date(it)) }
        return try {
            // For example "2025-05-24 11:00:00" becomes "2025-05-24 11:00"; text that fails to
            // parse throws and is returned unchanged.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time)
            if (date != null) out.format(date) else time
        } catch (e: Exception) {
            time
        }
    }
}
