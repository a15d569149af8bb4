/*
 * Serializable record of id, name, price and days, empty or zero by default.
 */
package com.evledor.trip.model

import java.io.Serializable

data class RidingCard(
    var id: String = "",
    var name: String = "",
    var price: Double = 0.0,
    var days: Int = 0
) : Serializable
