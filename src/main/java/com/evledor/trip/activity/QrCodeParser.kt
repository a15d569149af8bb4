package com.evledor.trip.activity

/**
 * Reads the vehicle id out of a scanned QR text. A vehicle code is either the bare id (6 to 12
 * digits) or a URL whose query carries `vid=<digits>`, e.g. "https://qr.example/s?vid=100001".
 */
object QrCodeParser {
    private val bareId = Regex("^\\d{6,12}$")
    private val vidParam = Regex("[?&]vid=(\\d+)(?:[&#]|$)")

    /** The vehicle id, or "" when the text is not a vehicle code. */
    fun parseVehicleId(text: String): String {
        val code = text.trim()
        if (bareId.matches(code)) return code
        if (!code.startsWith("http://") && !code.startsWith("https://")) return ""
        return vidParam.find(code)?.groupValues?.get(1) ?: ""
    }
}
