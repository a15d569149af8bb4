// Stand-in for the AMap route service (a map service we can't have): a route answer of a kind the app never asks for.
package com.amap.api.services.route;

public class RideRouteResult {
}
