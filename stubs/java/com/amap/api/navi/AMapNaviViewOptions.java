// Stand-in for the AMap navigation view's options.
package com.amap.api.navi;

public class AMapNaviViewOptions {
	boolean layoutVisible = true;

	public void setLayoutVisible(boolean visible) { layoutVisible = visible; }
}
