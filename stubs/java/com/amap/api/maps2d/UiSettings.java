// Stand-in for the AMap 2D map's control settings (the stand-in map draws no controls).
package com.amap.api.maps2d;

public class UiSettings {
	public void setCompassEnabled(boolean enabled) {}
}
