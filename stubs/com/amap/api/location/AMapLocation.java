// Stand-in for the AMap location SDK (a device/map service we can't have): a fix with its area code and error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String adCode = "";
    private int errorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    /** 0 = a good fix; 12 = no location permission (the SDK's codes). */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
