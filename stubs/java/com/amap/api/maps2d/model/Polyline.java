// Stand-in for the AMap 2D map's line: kept in its map's list until removed.
package com.amap.api.maps2d.model;

import java.util.List;

public class Polyline {
	private final List<Polyline> owner;
	private final PolylineOptions options;

	public Polyline(List<Polyline> owner, PolylineOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public List<LatLng> getPoints() { return options.points; }

	public int getColor() { return options.color; }

	public void remove() { owner.remove(this); }
}
