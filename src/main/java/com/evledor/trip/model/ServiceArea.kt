/*
 * Holds points as one String, empty by default; Serializable.
 */
package com.evledor.trip.model

import java.io.Serializable

data class ServiceArea(
    var points: String = ""
) : Serializable
