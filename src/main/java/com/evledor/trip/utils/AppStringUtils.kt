package com.evledor.trip.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.evledor.trip.App
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object AppStringUtils {

    /** Query suffix for the app's web pages: "?uid=<uid>", empty uid when signed out. */
    fun getUrlSuffix(): String = "?uid=" + (App.userInfo?.uid ?: "")

    /** Query suffix for shared links: "?inviter=<account>", empty when signed out. */
    fun getShareUrlSuffix(): String = "?inviter=" + (App.userInfo?.account ?: "")

    /** "13812345678" -> "138****5678"; strings shorter than 11 are returned unchanged. */
    fun maskPhone(phone: String): CharSequence =
        if (phone.length < 11) phone else phone.replaceRange(3, 7, "****")

    fun getDrawable(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    private val idCardWeights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val idCardCheckChars = "10X98765432"

    /**
     * An 18-character resident ID: 17 digits, then a check digit or X (either case). The check
     * character follows ISO 7064 MOD 11-2 and characters 7-14 must be a real yyyyMMdd date.
     */
    fun isValidIdCard(id: String): Boolean {
        if (id.length != 18) return false
        val body = id.substring(0, 17)
        if (!body.all { it in '0'..'9' }) return false
        var sum = 0
        for (i in 0 until 17) {
            sum += (body[i] - '0') * idCardWeights[i]
        }
        if (idCardCheckChars[sum % 11] != id[17].uppercaseChar()) return false
        val format = SimpleDateFormat("yyyyMMdd", Locale.US)
        format.isLenient = false
        return try {
            format.parse(id.substring(6, 14))
            true
        } catch (e: ParseException) {
            false
        }
    }
}
