/*
 * Wraps the single String file_resource_id, empty by default; Serializable.
 */
package com.evledor.trip.model

import java.io.Serializable

data class UpLoadImgBean(
    var file_resource_id: String = ""
) : Serializable
