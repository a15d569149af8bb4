// Stand-in for the AMap search service (a map service we can't have): the few named places its answers come from.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

/** Reverse geocoding, input tips and location adcodes all read this table. */
public final class StandInPlaces {
    public static final class Place {
        public final String name;
        public final String adcode;
        public final double lat;
        public final double lng;

        Place(String name, String adcode, double lat, double lng) {
            this.name = name;
            this.adcode = adcode;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static final Place[] PLACES = {
            new Place("北京市东城区", "110101", 39.9288, 116.4163),
            new Place("北京市西城区", "110102", 39.9123, 116.3660),
            new Place("北京市朝阳区", "110105", 39.9900, 116.4800),
            new Place("北京市海淀区", "110108", 39.9593, 116.2981),
            new Place("上海市黄浦区", "310101", 31.2317, 121.4727),
            new Place("上海市浦东新区", "310115", 31.2215, 121.5447),
            new Place("广州市天河区", "440106", 23.1247, 113.3612),
            new Place("深圳市南山区", "440305", 22.5333, 113.9304),
    };

    private StandInPlaces() {
    }

    public static Place nearest(double lat, double lng) {
        Place best = PLACES[0];
        double bestD = Double.MAX_VALUE;
        double k = Math.cos(Math.toRadians(lat));
        for (Place p : PLACES) {
            double dLat = p.lat - lat, dLng = (p.lng - lng) * k;
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** Places whose name contains the keyword; none for an empty keyword. */
    public static List<Place> search(String keyword) {
        List<Place> found = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) return found;
        for (Place p : PLACES) {
            if (p.name.contains(keyword.trim())) found.add(p);
        }
        return found;
    }
}
