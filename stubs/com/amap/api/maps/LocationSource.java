// Stand-in for the AMap 3D map SDK (a renderer/device/map service we can't have): a custom location feed (type only).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
