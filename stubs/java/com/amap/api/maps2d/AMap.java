// Stand-in for the AMap 2D map (the SDK can't be had here): keeps the camera (target, zoom), the markers and
// the lines in memory; camera moves are reported to the listener on the main looper.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
	private volatile OnCameraChangeListener listener;

	AMap(MapView view) {
		this.view = view;
	}

	public float getMaxZoomLevel() { return 19; }

	public UiSettings getUiSettings() { return uiSettings; }

	public CameraPosition getCameraPosition() { return camera; }

	public Projection getProjection() { return new Projection(camera, view.getWidth(), view.getHeight()); }

	public void setOnCameraChangeListener(OnCameraChangeListener listener) { this.listener = listener; }

	public synchronized void moveCamera(CameraUpdate u) {
		LatLng target = camera.target;
		float zoom = camera.zoom;
		if (u.bounds != null) {
			LatLng sw = u.bounds.southwest, ne = u.bounds.northeast;
			target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			int w = Math.max(64, view.getWidth() - 2 * u.padding), h = Math.max(64, view.getHeight() - 2 * u.padding);
			double mpp = Math.max(Places.distance(target.latitude, sw.longitude, target.latitude, ne.longitude) / w,
					Places.distance(sw.latitude, target.longitude, ne.latitude, target.longitude) / h);
			if (mpp > 0) zoom = (float) (Math.log(Projection.metresPerPixel(target.latitude, 0) / mpp) / Math.log(2));
		}
		if (u.target != null) target = u.target;
		if (!Float.isNaN(u.zoom)) zoom = u.zoom;
		final CameraPosition p = camera = new CameraPosition(target, Math.max(3, Math.min(getMaxZoomLevel(), zoom)));
		Places.post(new Runnable() {
			@Override
			public void run() {
				OnCameraChangeListener l = listener;
				if (l != null) {
					// Both callbacks fire together, once per move, with nothing in between; the
					// real map can report onCameraChange several times while the camera moves.
					l.onCameraChange(p);
					l.onCameraChangeFinish(p);
				}
				view.invalidate();
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(markers, options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(polylines, options);
		polylines.add(p);
		return p;
	}

	/**
	 * Gives every added marker, whether or not it is in view; the real map gives only those on the
	 * current screen.
	 */
	public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	// the stand-in keeps no tile cache
	public void removecache() {}
}
