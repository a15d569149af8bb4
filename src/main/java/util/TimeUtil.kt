package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    const val dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss"
    const val DATE_PATTERN = "yyyy-MM-dd"

    /** Now, formatted with pattern. */
    fun getCurrentDate(pattern: String): String = format(System.currentTimeMillis(), pattern)

    /** An epoch-millisecond time formatted with pattern, in the default time zone. */
    fun format(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))
}
