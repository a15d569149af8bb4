/*
 * Serializable holder of numeric and text parameters. Every field defaults to zero or empty except
 * restrict, which stays null, so a missing restrict differs from zero.
 */
package com.evledor.trip.model

import java.io.Serializable

data class AppParam(
    var restrict: Double? = null,
    var deposit: Double = 0.0,
    var sharetitle: String = "",
    var shareurl: String = "",
    var sharedesc: String = "",
    var startprice: Double = 0.0,
    var charge_type: Int = 0,
    var startmin: Int = 0,
    var everymin: Int = 0,
    var everyprice: Double = 0.0,
    var maxprice: Double = 0.0,
    var freetime: Int = 0,
    var startmile: Double = 0.0,
    var everymile: Double = 0.0,
    var everymileprice: Double = 0.0,
    var freemile: Double = 0.0
) : Serializable
