/*
 * Serializable triple of an Int mode and two Double amounts, zero by default.
 */
package com.evledor.trip.model

import java.io.Serializable

data class DefinedAreaByVidBean(
    var mode: Int = 0,
    var trafficfare: Double = 0.0,
    var outwardfee: Double = 0.0
) : Serializable
