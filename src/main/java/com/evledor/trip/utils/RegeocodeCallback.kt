package com.evledor.trip.utils

import com.amap.api.services.geocoder.RegeocodeResult

/** Receives a successful reverse-geocode answer from GeocodeHelper. */
interface RegeocodeCallback {
    fun onRegeocodeSearched(regeocodeResult: RegeocodeResult)
}
