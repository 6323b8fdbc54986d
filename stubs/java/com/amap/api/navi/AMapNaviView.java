// Stand-in for the AMap navigation view (native, can't be had here): a plain view keeping its options,
// listener and mode; it reports onNaviViewLoaded once created.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.services.core.Places;

public class AMapNaviView extends View {
	private AMapNaviViewOptions options = new AMapNaviViewOptions();
	private AMapNaviViewListener listener;
	private int naviMode = 1;

	public AMapNaviView(Context context) {
		this(context, null);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) setBackgroundColor(0xFFEDEAE2);
	}

	public void onCreate(Bundle savedInstanceState) {
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onNaviViewLoaded();
			}
		});
	}

	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {
		listener = null;
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) { this.listener = listener; }

	public AMapNaviViewOptions getViewOptions() { return options; }

	public void setViewOptions(AMapNaviViewOptions options) { this.options = options; }

	// 0 north up, 1 heading up
	public void setNaviMode(int mode) { naviMode = mode; }

	public int getNaviMode() { return naviMode; }

	// the stand-in view draws no route to overview
	public void displayOverview() {}
}
