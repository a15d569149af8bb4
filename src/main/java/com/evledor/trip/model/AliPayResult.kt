/*
 * Wraps one String, empty by default; Serializable for passing between components.
 */
package com.evledor.trip.model

import java.io.Serializable

data class AliPayResult(
    var data: String = ""
) : Serializable
