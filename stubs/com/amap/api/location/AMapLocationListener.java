// Stand-in for the AMap location SDK (a device/map service we can't have): receives fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
