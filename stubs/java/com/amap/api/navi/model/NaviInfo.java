// Stand-in for the AMap navigation SDK's guidance update: current road, metres left, turn icon type.
package com.amap.api.navi.model;

public class NaviInfo {
	private final String currentRoadName;
	private final int retainDistance, iconType;

	public NaviInfo(String currentRoadName, int retainDistance, int iconType) {
		this.currentRoadName = currentRoadName;
		this.retainDistance = retainDistance;
		this.iconType = iconType;
	}

	public String getCurrentRoadName() { return currentRoadName; }

	public int getCurStepRetainDistance() { return retainDistance; }

	public int getIconType() { return iconType; }
}
