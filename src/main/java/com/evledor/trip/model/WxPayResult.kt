/*
 * Six String fields, all empty by default; Serializable, and nested inside WxPayResultNew as its
 * data.
 */
package com.evledor.trip.model

import java.io.Serializable

data class WxPayResult(
    var appid: String = "",
    var partnerid: String = "",
    var prepayid: String = "",
    var noncestr: String = "",
    var timestamp: String = "",
    var sign: String = ""
) : Serializable
