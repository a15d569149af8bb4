// Stand-in for the AMap 3D map SDK (a renderer/device/map service we can't have): a plain view that draws the map's shapes and markers.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws a light background, then polygons, polylines, markers (their icon, or a red dot) and the
 * my-location icon, projected with Web Mercator around the camera target at the camera zoom.
 * A tap on a marker clicks it; a tap elsewhere clicks the map.
 */
public class MapView extends FrameLayout {
    private static final String STATE_KEY = "amap_camera";
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_KEY);
        if (saved != null && saved.length == 3) {
            map.restoreCamera(new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2], 0f, 0f));
        }
    }

    /**
     * Empty in this stub; the SDK's MapView resumes its map rendering here.
     */
    public void onResume() {
    }

    /**
     * Empty in this stub; the SDK's MapView pauses its map rendering here.
     */
    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = map.getCameraPosition();
        outState.putDoubleArray(STATE_KEY, new double[]{p.target.latitude, p.target.longitude, p.zoom});
    }

    // ---- projection ----

    static double worldX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    float density() {
        return getResources().getDisplayMetrics().density;
    }

    int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private double worldSize() {
        return 256.0 * density() * Math.pow(2, map.getCameraPosition().zoom);
    }

    /**
     * Ignores the camera's tilt and bearing, which the SDK applies when rendering, so points land
     * as on a flat, north-up map.
     */
    private float[] toScreen(LatLng p) {
        LatLng c = map.getCameraPosition().target;
        double size = worldSize();
        return new float[]{
                (float) ((worldX(p.longitude) - worldX(c.longitude)) * size + viewWidth() / 2.0),
                (float) ((worldY(p.latitude) - worldY(c.latitude)) * size + viewHeight() / 2.0)};
    }

    private LatLng fromScreen(float x, float y) {
        LatLng c = map.getCameraPosition().target;
        double size = worldSize();
        double wx = worldX(c.longitude) + (x - viewWidth() / 2.0) / size;
        double wy = worldY(c.latitude) + (y - viewHeight() / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360.0 - 180.0);
    }

    private Path path(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float[] s = toScreen(points.get(i));
            if (i == 0) path.moveTo(s[0], s[1]);
            else path.lineTo(s[0], s[1]);
        }
        if (close) path.close();
        return path;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A flat colour replaces the base map the SDK renders, so no roads, labels or tiles
        // appear.
        canvas.drawColor(0xFFF2EFE9);
        paint.setPathEffect(null);
        for (Polygon polygon : map.polygons) {
            PolygonOptions o = polygon.getOptions();
            if (!polygon.isVisible() || o.getPoints().size() < 3) continue;
            Path path = path(o.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(o.getFillColor());
            canvas.drawPath(path, paint);
            if (o.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(o.getStrokeWidth());
                paint.setColor(o.getStrokeColor());
                canvas.drawPath(path, paint);
            }
        }
        for (Polyline polyline : map.polylines) {
            PolylineOptions o = polyline.getOptions();
            if (o.getPoints().size() < 2) continue;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(o.getWidth());
            paint.setColor(o.getColor());
            paint.setPathEffect(o.isDottedLine() ? new DashPathEffect(new float[]{o.getWidth() * 2, o.getWidth() * 2}, 0) : null);
            canvas.drawPath(path(o.getPoints(), false), paint);
        }
        paint.setPathEffect(null);
        float dp = density();
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) continue;
            float[] s = toScreen(marker.getPosition());
            RectF r = markerRect(marker, s);
            BitmapDescriptor icon = marker.getOptions().getIcon();
            Bitmap bitmap = icon == null ? null : icon.getBitmap(getContext());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, r, paint);
            } else {
                // A marker without an icon gets a red dot here, where the SDK draws its default
                // marker pin.
                drawDot(canvas, s[0], s[1], 6 * dp, 0xFFE53935);
            }
            // Only the title is drawn, as plain text, while the SDK's default info window is a
            // bubble showing title and snippet.
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF333333);
                paint.setTextSize(12 * dp);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(marker.getTitle(), s[0], r.top - 4 * dp, paint);
            }
        }
        Location me = map.getMyLocation();
        MyLocationStyle style = map.getMyLocationStyle();
        // Only the icon or a blue dot is drawn, while the SDK also draws an accuracy circle from
        // the style's radius fill and stroke settings.
        if (me != null && style.isMyLocationShowing()) {
            float[] s = toScreen(new LatLng(me.getLatitude(), me.getLongitude()));
            Bitmap bitmap = style.getMyLocationIcon() == null ? null : style.getMyLocationIcon().getBitmap(getContext());
            if (bitmap != null) {
                float half = Math.min(Math.max(bitmap.getWidth(), bitmap.getHeight()), 32 * dp) / 2;
                canvas.drawBitmap(bitmap, null, new RectF(s[0] - half, s[1] - half, s[0] + half, s[1] + half), paint);
            } else {
                drawDot(canvas, s[0], s[1], 7 * dp, 0xFF1E88E5);
            }
        }
    }

    private void drawDot(Canvas canvas, float x, float y, float radius, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, y, radius + 2 * density(), paint);
        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);
    }

    /** Where a marker sits on screen: its icon (at most 40dp) with the bottom centre on the point, or a dot's box. */
    private RectF markerRect(Marker marker, float[] s) {
        float dp = density();
        BitmapDescriptor icon = marker.getOptions().getIcon();
        Bitmap bitmap = icon == null ? null : icon.getBitmap(getContext());
        if (bitmap == null) {
            float r = 8 * dp;
            return new RectF(s[0] - r, s[1] - r, s[0] + r, s[1] + r);
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float k = Math.min(1f, 40 * dp / Math.max(w, h));
        w *= k;
        h *= k;
        return new RectF(s[0] - w / 2, s[1] - h, s[0] + w / 2, s[1]);
    }

    // ---- taps ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled, so dragging and pinching never move the camera here, unlike the
        // SDK's pan and zoom gestures.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                performClick();
                tap(event.getX(), event.getY());
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void tap(float x, float y) {
        List<Marker> markers = map.getMapScreenMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() != null && markerRect(marker, toScreen(marker.getPosition())).contains(x, y)) {
                map.performMarkerClick(marker);
                return;
            }
        }
        map.performMapClick(fromScreen(x, y));
    }
}
