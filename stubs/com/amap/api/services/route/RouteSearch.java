// Stand-in for the AMap route service (a map service we can't have): a straight walk between the two points.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;

/**
 * One WalkPath with one WalkStep from "from" to "to": distance = the straight-line distance,
 * duration = distance / 1.2 m/s, polyline [from, to]. Answers come on the main looper.
 */
public class RouteSearch {
    private static final double WALK_SPEED_MPS = 1.2;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        mainHandler.post(() -> {
            OnRouteSearchListener target = listener;
            if (target == null) return;
            FromAndTo ft = query == null ? null : query.getFromAndTo();
            if (ft == null || ft.getFrom() == null || ft.getTo() == null) {
                target.onWalkRouteSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                return;
            }
            LatLonPoint from = ft.getFrom(), to = ft.getTo();
            // Unlike AMap, which plans a walk along real paths over the network, this stub takes
            // the straight-line distance and ignores the query mode; at 1.2 m/s a 1,200 m walk
            // gives 1,000 s.
            float distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                    new LatLng(to.getLatitude(), to.getLongitude()));
            float duration = (float) (distance / WALK_SPEED_MPS);
            WalkStep step = new WalkStep(distance, duration, Arrays.asList(from, to));
            WalkPath path = new WalkPath(distance, Math.round(duration), Collections.singletonList(step));
            target.onWalkRouteSearched(new WalkRouteResult(from, to, Collections.singletonList(path)),
                    AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
