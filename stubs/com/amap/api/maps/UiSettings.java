// Stand-in for the AMap 3D map SDK (a renderer/device/map service we can't have): the map's own controls (none drawn here).
package com.amap.api.maps;

public final class UiSettings {
    private int logoBottomMargin;
    private boolean gestureScaleByMapCenter;
    private boolean zoomInByScreenCenter;
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }

    public void setGestureScaleByMapCenter(boolean enabled) {
        gestureScaleByMapCenter = enabled;
    }

    public void setZoomInByScreenCenter(boolean enabled) {
        zoomInByScreenCenter = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
