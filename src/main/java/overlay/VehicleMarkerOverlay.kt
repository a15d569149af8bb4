package overlay

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.PoiItem
import com.evledor.trip.R

/**
 * One marker per PoiItem with a point: title and snippet from the item, the given icon.
 */
open class PoiMarkerOverlay(protected val aMap: AMap?, private var poiItems: ArrayList<PoiItem>, private val iconRes: Int) {
    protected val markers = ArrayList<Marker>()

    fun setPoiItems(items: ArrayList<PoiItem>) {
        poiItems = items
    }

    fun addToMap() {
        val map = aMap ?: return
        for (item in poiItems) {
            val point = item.latLonPoint ?: continue
            val options = MarkerOptions().position(LatLng(point.latitude, point.longitude)).title(item.title)
                .snippet(item.snippet).icon(BitmapDescriptorFactory.fromResource(iconRes))
            markers.add(map.addMarker(options))
        }
    }

    fun removeFromMap() {
        for (marker in markers) marker.remove()
        markers.clear()
    }

    /** Moves the camera onto the markers: their bounds, or zoom 16 on a single one. */
    fun zoomToSpan() {
        zoomToPoints(aMap, markers.map { it.position })
    }
}

/** Camera onto the points: zoom 16 on one point, else the bounds with a 100 px margin. */
internal fun zoomToPoints(aMap: AMap?, points: List<LatLng>) {
    val map = aMap ?: return
    if (points.isEmpty()) return
    if (points.size == 1) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(points[0], 16f, 0f, 0f)), 500, null)
        return
    }
    val builder = LatLngBounds.builder()
    for (point in points) builder.include(point)
    map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100), 500, null)
}

/** Nearby vehicles: one marker per vehicle, titled with its vid. */
class VehicleMarkerOverlay(aMap: AMap?, poiItems: ArrayList<PoiItem>) :
    PoiMarkerOverlay(aMap, poiItems, R.drawable.icon_vehicle_marker)
