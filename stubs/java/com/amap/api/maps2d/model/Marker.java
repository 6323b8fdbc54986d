// Stand-in for the AMap 2D map's marker: kept in its map's list until removed.
package com.amap.api.maps2d.model;

import java.util.List;

public class Marker {
	private final List<Marker> owner;
	private final MarkerOptions options;

	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public LatLng getPosition() { return options.position; }

	public void remove() { owner.remove(this); }
}
