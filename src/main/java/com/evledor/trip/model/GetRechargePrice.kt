/*
 * Serializable record mixing Int and Double amounts; every field defaults to zero, so none is
 * null.
 */
package com.evledor.trip.model

import java.io.Serializable

data class GetRechargePrice(
    var type: Int = 0,
    var amount: Int = 0,
    var giveamount: Double = 0.0,
    var volumeAmount: Int = 0,
    var minmount: Double = 0.0,
    var receiveqty: Int = 0
) : Serializable
