// Stand-in for the AMap 2D map's driving route overlay: start, end and through-point markers from the
// subclass's image hooks and the path's line in its colour; zoomToSpan shows them all.
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final AMap map;
	private final DrivePath path;
	private final LatLonPoint start, end;
	private final List<LatLonPoint> through = new ArrayList<>();
	private final List<Marker> markers = new ArrayList<>();
	private Polyline line;

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this(context, map, path, start, end, null);
	}

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end,
							   List<LatLonPoint> throughPointList) {
		this.map = map;
		this.path = path;
		this.start = start;
		this.end = end;
		if (throughPointList != null) through.addAll(throughPointList);
	}

	/**
	 * These three image hooks return null in this stub, unlike the SDK overlay, which falls back
	 * to its own start, end and through-point images, so a subclass that keeps them gets markers
	 * whose icon is null.
	 */
	protected BitmapDescriptor getStartBitmapDescriptor() { return null; }

	protected BitmapDescriptor getEndBitmapDescriptor() { return null; }

	protected BitmapDescriptor getPassedByBitmapDescriptor() { return null; }

	protected int getDriveColor() { return Color.BLUE; }

	// the stand-in's paths have no turn nodes to show or hide
	public void setNodeIconVisibility(boolean visible) {}

	public void addToMap() {
		marker(start, getStartBitmapDescriptor());
		for (LatLonPoint p : through) marker(p, getPassedByBitmapDescriptor());
		marker(end, getEndBitmapDescriptor());
		line = map.addPolyline(new PolylineOptions().addAll(points()).color(getDriveColor()));
	}

	public void removeFromMap() {
		for (Marker m : markers) m.remove();
		markers.clear();
		if (line != null) line.remove();
		line = null;
	}

	public void zoomToSpan() {
		List<LatLng> all = points();
		if (all.isEmpty()) return;
		double s = 90, w = 180, n = -90, e = -180;
		for (LatLng p : all) {
			s = Math.min(s, p.latitude);
			n = Math.max(n, p.latitude);
			w = Math.min(w, p.longitude);
			e = Math.max(e, p.longitude);
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(s, w), new LatLng(n, e)), 50));
	}

	private void marker(LatLonPoint p, BitmapDescriptor icon) {
		if (p != null) markers.add(map.addMarker(new MarkerOptions().position(latLng(p)).icon(icon)));
	}

	private List<LatLng> points() {
		List<LatLng> list = new ArrayList<>();
		for (LatLonPoint p : path.getPolyline()) list.add(latLng(p));
		return list;
	}

	private static LatLng latLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
