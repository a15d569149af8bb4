/*
 * Serializable point with vid and coordinates; only areaid is nullable.
 */
package com.evledor.trip.model

import java.io.Serializable

data class Veh(
    var vid: String = "",
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var areaid: String? = null
) : Serializable
