// Stand-in for the AMap 2D map's projection: Web Mercator scale (256-px tiles) around the camera target,
// which sits at the view's centre.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class Projection {
	static final double M_PER_DEG = 111320;
	private final CameraPosition camera;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	static double metresPerPixel(double lat, double zoom) {
		return 156543.03392 * Math.cos(Math.toRadians(lat)) / Math.pow(2, zoom);
	}

	public LatLng fromScreenLocation(Point p) {
		LatLng t = camera.target;
		double mpp = metresPerPixel(t.latitude, camera.zoom);
		double dx = (p.x - width / 2.0) * mpp, dy = (p.y - height / 2.0) * mpp;
		return new LatLng(t.latitude - dy / M_PER_DEG, t.longitude + dx / (M_PER_DEG * Math.cos(Math.toRadians(t.latitude))));
	}
}
