/*
 * Holds a single Long expirytime, zero when unset; Serializable.
 */
package com.evledor.trip.model

import java.io.Serializable

data class AppointVeh(
    var expirytime: Long = 0L
) : Serializable
