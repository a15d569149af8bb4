// Stand-in for the AMap search service (a map service we can't have): one input tip.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String name;
    private final LatLonPoint point;
    private final String address;

    public Tip(String name, LatLonPoint point, String address) {
        this.name = name;
        this.point = point;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getAddress() {
        return address;
    }
}
