/*
 * Wraps one String obj, empty by default; Serializable for passing between components.
 */
package com.evledor.trip.model

import java.io.Serializable

data class MPayResult(
    var obj: String = ""
) : Serializable
