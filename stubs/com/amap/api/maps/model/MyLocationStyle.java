// Stand-in for the AMap 3D map SDK (a renderer/device/map service we can't have): how my location is drawn.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private long interval = 2000;
    private int myLocationType = 5;
    private BitmapDescriptor myLocationIcon;
    /**
     * Kept but never drawn in this stub, while the SDK uses these colours and width for the
     * accuracy circle.
     */
    private int strokeColor;
    private int radiusFillColor;
    private float strokeWidth;
    private boolean showMyLocation = true;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }
}
