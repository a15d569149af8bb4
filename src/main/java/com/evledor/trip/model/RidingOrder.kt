/*
 * Serializable, so it travels as an Intent extra, such as carInfo or ridingOrder; only mile may be
 * null.
 */
package com.evledor.trip.model

import java.io.Serializable

data class RidingOrder(
    var vid: String = "",
    var mile: Double? = null,
    var batperc: Int = 0,
    var orderstatus: Int = 0,
    var orderid: String = "",
    var stime: String = ""
) : Serializable
