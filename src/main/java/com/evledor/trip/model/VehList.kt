/*
 * Holds an img String and a Veh list, both empty by default.
 */
package com.evledor.trip.model

import java.io.Serializable

data class VehList(
    var img: String = "",
    var veh: List<Veh> = listOf()
) : Serializable
