/*
 * Serializable pair whose String is nullable, so an absent value differs from empty.
 */
package com.evledor.trip.model

import java.io.Serializable

data class ADListBean(
    var activitypicurl: String? = null,
    var activitytype: Int = 0
) : Serializable
