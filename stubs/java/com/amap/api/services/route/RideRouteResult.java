// Stand-in for the AMap search SDK's RideRouteResult (the app plans driving routes only; never delivered).
package com.amap.api.services.route;

public class RideRouteResult {
}
