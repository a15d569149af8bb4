package com.evledor.trip

/**
 * Sign-in and payment flags shared by the screens. Deposit status is read from App.userInfo
 * (deposit 1 = paid).
 */
object LoginUtils {
    /** Set once the one-time real-name / deposit redirect has been offered. */
    var authPrompted = false

    /** Set after a payment; the map screen polls the riding order once on its next resume. */
    var needRefreshOrder = false

    var mainPageAlive = false

    val depositPaid: Boolean
        get() = hasDeposit()

    fun hasDeposit(): Boolean = (App.userInfo?.deposit ?: 0) == 1

    fun setPaySuccess(paid: Boolean) {
        needRefreshOrder = paid
    }
}
