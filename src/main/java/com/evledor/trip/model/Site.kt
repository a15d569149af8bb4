/*
 * Serializable record of id, name and a points String, all empty by default.
 */
package com.evledor.trip.model

import java.io.Serializable

data class Site(
    var id: String = "",
    var name: String = "",
    var points: String = ""
) : Serializable
