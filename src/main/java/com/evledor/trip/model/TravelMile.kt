/*
 * Wraps one Double mile, zero by default; Serializable.
 */
package com.evledor.trip.model

import java.io.Serializable

data class TravelMile(
    var mile: Double = 0.0
) : Serializable
