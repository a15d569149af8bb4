// Stand-in for the AMap location SDK (a device/map service we can't have): fixes come from Android's LocationManager.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInPlaces;

/**
 * startLocation posts the device's last known fix (GPS, then network, fused, passive) and listens
 * for new fixes on the main looper. Each fix reaches the listener once, as an AMapLocation with
 * errorCode 0 and the adcode of the nearest stand-in place. Without a location permission or a
 * fix nothing is called back.
 */
public class AMapLocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused", LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private LocationListener systemListener;
    private boolean started;
    private double lastLat = Double.NaN, lastLng = Double.NaN;
    private long lastTime = -1;

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        for (String provider : PROVIDERS) {
            final Location last = lastKnown(manager, provider);
            if (last != null) {
                mainHandler.post(() -> deliver(last));
                break;
            }
        }
        systemListener = this::deliver;
        for (String provider : PROVIDERS) {
            try {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 0L, 0f, systemListener, Looper.getMainLooper());
                }
            } catch (RuntimeException e) {
                // provider unavailable or permission revoked: this provider gives no fixes
            }
        }
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void deliver(Location fix) {
        AMapLocationListener target = listener;
        if (!started || target == null || fix == null) return;
        // The same fix can come from the last-known lookup and from several providers.
        if (fix.getTime() == lastTime && fix.getLatitude() == lastLat && fix.getLongitude() == lastLng) return;
        lastTime = fix.getTime();
        lastLat = fix.getLatitude();
        lastLng = fix.getLongitude();
        AMapLocation location = new AMapLocation(fix);
        location.setErrorCode(0);
        location.setAdCode(StandInPlaces.nearest(fix.getLatitude(), fix.getLongitude()).adcode);
        target.onLocationChanged(location);
    }

    public void stopLocation() {
        started = false;
        if (systemListener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                if (manager != null) manager.removeUpdates(systemListener);
            } catch (RuntimeException ignored) {
                // nothing registered
            }
            systemListener = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
