// Stand-in for the AMap 3D map SDK (a renderer/device/map service we can't have): a marker on the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private boolean infoWindowShown;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** The info window is the title bubble drawn above the marker. */
    public void showInfoWindow() {
        infoWindowShown = true;
        map.reloadMap();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        map.reloadMap();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
