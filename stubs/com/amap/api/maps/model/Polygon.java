// Stand-in for the AMap 3D map SDK (a renderer/device/map service we can't have): a filled area on the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Polygon {
    private final AMap map;
    private final PolygonOptions options;
    private volatile boolean visible = true;

    /** Made by AMap.addPolygon. */
    public Polygon(AMap map, PolygonOptions options) {
        this.map = map;
        this.options = options;
    }

    public PolygonOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.reloadMap();
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
