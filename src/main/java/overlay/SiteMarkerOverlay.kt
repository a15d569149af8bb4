package overlay

import com.amap.api.maps.AMap
import com.amap.api.services.core.PoiItem
import com.evledor.trip.R

/**
 * Parking sites: one marker per site, titled with the site name. mode is the kind of site the
 * caller shows (the map screen passes 2 for parking sites).
 */
class SiteMarkerOverlay(mode: Int, aMap: AMap?, poiItems: ArrayList<PoiItem>) :
    PoiMarkerOverlay(aMap, poiItems, R.drawable.icon_site_marker) {

    /** Deselects the tapped site: hides the title bubble the map shows for a tapped marker. */
    fun clearSelection() {
        for (marker in markers) marker.hideInfoWindow()
    }
}
