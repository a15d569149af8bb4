// Stand-in for the AMap 3D map SDK (a renderer/device/map service we can't have): keeps markers, shapes, camera and listeners in memory.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of one MapView. Overlays may be added and removed from any thread; listeners are called
 * on the main thread.
 */
public final class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final List<Marker> markers = new CopyOnWriteArrayList<>();
    final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.904989, 116.405285), 10f, 0f, 0f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private AMapLocationClient locationClient;
    private volatile Location myLocation;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        reloadMap();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        reloadMap();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        reloadMap();
        return polygon;
    }

    /** Called by Marker/Polyline/Polygon.remove(). */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
        polygons.remove(overlay);
        reloadMap();
    }

    /** Redraws the view (from any thread). */
    public void reloadMap() {
        view.postInvalidate();
    }

    /** The markers now on the map (a copy; removed markers are gone from it). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** The filled areas and the lines now on the map (copies, like getMapScreenMarkers). */
    public List<Polygon> getMapPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Polyline> getMapPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 250, null);
    }

    /**
     * The camera is set at once (no animation is drawn); the change listener and the callback hear
     * of it from the main looper, as a real map reports a move when it ends.
     */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        final CameraPosition position = resolve(update);
        camera = position;
        reloadMap();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
                if (callback != null) callback.onFinish();
            }
        });
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) {
            CameraPosition p = update.position;
            return new CameraPosition(p.target, clampZoom(p.zoom), p.tilt, p.bearing);
        }
        LatLngBounds b = update.bounds;
        LatLng centre = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                (b.southwest.longitude + b.northeast.longitude) / 2);
        double spanX = MapView.worldX(b.northeast.longitude) - MapView.worldX(b.southwest.longitude);
        double spanY = MapView.worldY(b.southwest.latitude) - MapView.worldY(b.northeast.latitude);
        double tile = 256 * view.density();
        double availW = Math.max(1, view.viewWidth() - 2 * update.padding);
        double availH = Math.max(1, view.viewHeight() - 2 * update.padding);
        double scale = Math.min(spanX > 0 ? availW / (spanX * tile) : Double.MAX_VALUE,
                spanY > 0 ? availH / (spanY * tile) : Double.MAX_VALUE);
        float zoom = scale == Double.MAX_VALUE ? MAX_ZOOM : (float) (Math.log(scale) / Math.log(2));
        return new CameraPosition(centre, clampZoom(zoom), 0f, 0f);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        reloadMap();
    }

    MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    Location getMyLocation() {
        return myLocation;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public boolean isMyLocationEnabled() {
        return locationClient != null;
    }

    /**
     * Enabling starts a location client on the device's LocationManager; each fix is drawn and
     * handed to the my-location listener on the main thread.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && locationClient == null) {
            locationClient = new AMapLocationClient(view.getContext());
            locationClient.setLocationListener(location -> {
                if (location.getErrorCode() != 0) return;
                myLocation = location;
                reloadMap();
                OnMyLocationChangeListener listener = myLocationChangeListener;
                if (listener != null) listener.onMyLocationChange(location);
            });
            locationClient.startLocation();
        } else if (!enabled && locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /** What a tap on the marker does: the click listener, else (listener absent or false) its info window. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        boolean handled = listener != null && listener.onMarkerClick(marker);
        if (!handled) marker.showInfoWindow();
        return handled;
    }

    /** What a tap on the map away from markers does. */
    public void performMapClick(LatLng latLng) {
        OnMapClickListener listener = mapClickListener;
        if (listener != null) listener.onMapClick(latLng);
    }

    void destroy() {
        setMyLocationEnabled(false);
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }
}
