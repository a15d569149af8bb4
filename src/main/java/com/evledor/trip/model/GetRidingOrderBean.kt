/*
 * Serializable record of one order: ids, times kept as Strings, distance, several Double amounts
 * and Int status codes. Every field has a non-null default, so an unset field reads as empty or
 * zero.
 */
package com.evledor.trip.model

import java.io.Serializable

data class GetRidingOrderBean(
    var orderid: String = "",
    var orderno: String = "",
    var vid: String = "",
    var stime: String = "",
    var etime: String = "",
    var ridingtime: Int = 0,
    var mile: Double = 0.0,
    var amount: Double = 0.0,
    var costprice: Double = 0.0,
    var trafficfare: Double = 0.0,
    var couponamount: Double = 0.0,
    var cardprice: Double = 0.0,
    var paystatus: Int = 0,
    var paytype: Int = 0,
    var coupontype: Int = 0
) : Serializable
