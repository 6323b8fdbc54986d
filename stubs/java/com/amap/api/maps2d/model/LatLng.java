// Stand-in for the AMap 2D map's coordinate (the SDK can't be had here).
package com.amap.api.maps2d.model;

public class LatLng {
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
