/*
 * Serializable; vid is nullable, while expirytime and the coordinates default to zero.
 */
package com.evledor.trip.model

import java.io.Serializable

data class ReservedCar(
    var vid: String? = null,
    var expirytime: Long = 0L,
    var lat: Double = 0.0,
    var lng: Double = 0.0
) : Serializable
