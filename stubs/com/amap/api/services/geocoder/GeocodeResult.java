// Stand-in for the AMap search service (a map service we can't have): a forward-geocode answer (never produced here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
