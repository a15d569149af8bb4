/*
 * Serializable record; every field has a default, so construction needs no arguments.
 */
package com.evledor.trip.model

import java.io.Serializable

data class ActivityDisplayBean(
    var id: String = "",
    var image_id: String = "",
    var activitytype: Int = 0
) : Serializable
