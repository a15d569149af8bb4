/*
 * addToMap draws the WalkPath and keeps each polyline and marker it adds, so removeFromMap takes
 * exactly those off the map. zoomToSpan works from the path and endpoints alone, so it needs no
 * earlier addToMap. With a null map, addToMap and zoomToSpan do nothing. Calling addToMap twice
 * without removeFromMap draws the route twice, and the lists then hold both sets.
 */
package overlay

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.WalkPath
import com.evledor.trip.R

/** A walking route: each step's polyline in green, plus a start and an end marker. */
class WalkRouteOverlay(
    private val context: Context,
    private val aMap: AMap?,
    private val path: WalkPath,
    private val start: LatLonPoint?,
    private val end: LatLonPoint?
) {
    private val polylines = ArrayList<Polyline>()
    private val markers = ArrayList<Marker>()

    fun addToMap() {
        val map = aMap ?: return
        for (step in path.steps) {
            // Each step carries its own list of LatLonPoints, converted to map LatLng, and is
            // drawn as a separate line.
            val points = step.polyline.map { LatLng(it.latitude, it.longitude) }
            polylines.add(map.addPolyline(PolylineOptions().addAll(points).width(18f).color(Color.argb(255, 6, 190, 106))))
        }
        // A null start or end skips only that marker.
        if (start != null) {
            markers.add(map.addMarker(MarkerOptions().position(toLatLng(start)).title("起点").icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_track_start))))
        }
        if (end != null) {
            markers.add(map.addMarker(MarkerOptions().position(toLatLng(end)).title("终点").icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_track_final))))
        }
    }

    fun removeFromMap() {
        for (polyline in polylines) polyline.remove()
        for (marker in markers) marker.remove()
        polylines.clear()
        markers.clear()
    }

    /** Moves the camera onto the whole route. */
    fun zoomToSpan() {
        val points = ArrayList<LatLng>()
        if (start != null) points.add(toLatLng(start))
        if (end != null) points.add(toLatLng(end))
        // Endpoints and every step point go into one list, so the bounds cover the whole walk; a
        // route with only one point gets zoom 16 instead.
        for (step in path.steps) for (point in step.polyline) points.add(toLatLng(point))
        zoomToPoints(aMap, points)
    }

    private fun toLatLng(point: LatLonPoint) = LatLng(point.latitude, point.longitude)
}
