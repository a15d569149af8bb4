/*
 * Serializable record of id, amount, status, and expiretime kept as a String.
 */
package com.evledor.trip.model

import java.io.Serializable

data class Coupon(
    var id: String = "",
    var amount: Double = 0.0,
    var expiretime: String = "",
    var status: Int = 0
) : Serializable
