// Stand-in for the AMap search SDK's place (POI): one entry of the stand-ins' places file.
package com.amap.api.services.core;

public class PoiItem {
	private final String title, snippet, province, city, district, road;
	private final LatLonPoint point;

	public PoiItem(String title, String snippet, String province, String city, String district, String road, LatLonPoint point) {
		this.title = title;
		this.snippet = snippet;
		this.province = province;
		this.city = city;
		this.district = district;
		this.road = road;
		this.point = point;
	}

	public String getTitle() { return title; }

	public String getSnippet() { return snippet; }

	public String getProvinceName() { return province; }

	public String getCityName() { return city; }

	public String getAdName() { return district; }

	public String getRoad() { return road; }

	public LatLonPoint getLatLonPoint() { return point; }
}
