/*
 * One lat/lng pair of Doubles, zero by default; MyTripDetailBean holds a list of them.
 */
package com.evledor.trip.model

import java.io.Serializable

data class TrackPoint(
    var lat: Double = 0.0,
    var lng: Double = 0.0
) : Serializable
