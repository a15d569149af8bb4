/*
 * Wraps one WxPayResult, freshly built by default, so data is non-null at construction.
 */
package com.evledor.trip.model

import java.io.Serializable

data class WxPayResultNew(
    var data: WxPayResult = WxPayResult()
) : Serializable
