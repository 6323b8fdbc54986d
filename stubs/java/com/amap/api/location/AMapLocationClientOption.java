// Stand-in for the AMap location SDK's options: once-only, the interval and the address change what the
// stand-in does; mode, Wi-Fi scan and mock settings have nothing to act on here.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode { Hight_Accuracy }

	boolean once, needAddress = true;
	long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {}

	public void setNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

	public void setOnceLocation(boolean once) { this.once = once; }

	public void setWifiActiveScan(boolean wifiScan) {}

	public void setMockEnable(boolean mock) {}

	public void setInterval(long interval) { this.interval = interval; }
}
