// Stand-in for the AMap 2D map view (the SDK can't be had here): a plain view that draws its background
// (no tiles) and holds one AMap, which keeps the camera, markers and lines.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) setBackgroundColor(0xFFEDEAE2);
	}

	public AMap getMap() {
		if (map == null) map = new AMap(this);
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {}

	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {}
}
