/*
 * One Int type with a Double price; Serializable, zero by default.
 */
package com.evledor.trip.model

import java.io.Serializable

data class OrderChargeDetailBean(
    var type: Int = 0,
    var price: Double = 0.0
) : Serializable
