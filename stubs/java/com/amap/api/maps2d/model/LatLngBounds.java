// Stand-in for the AMap 2D map's coordinate box (the SDK can't be had here).
package com.amap.api.maps2d.model;

public class LatLngBounds {
	public final LatLng southwest, northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
