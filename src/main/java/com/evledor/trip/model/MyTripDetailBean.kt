/*
 * Serializable record of one trip: amounts, start and end coordinates, and a list of TrackPoint.
 * The list defaults to an empty list, and the other fields default to zero or empty strings.
 */
package com.evledor.trip.model

import java.io.Serializable

data class MyTripDetailBean(
    var vid: String = "",
    var orderno: String = "",
    var mile: Double = 0.0,
    var ridingtime: Int = 0,
    var stime: String = "",
    var etime: String = "",
    var amount: Double = 0.0,
    var dispatchamount: Double = 0.0,
    var couponamount: Double = 0.0,
    var costprice: Double = 0.0,
    var list: List<TrackPoint> = listOf(),
    var slat: Double = 0.0,
    var slng: Double = 0.0,
    var elat: Double = 0.0,
    var elng: Double = 0.0
) : Serializable
