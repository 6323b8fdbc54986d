// Stand-in for the AMap geocoding query: a place or area name and the city to look in.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String name, city;

	public GeocodeQuery(String name, String city) {
		this.name = name == null ? "" : name;
		this.city = city == null ? "" : city;
	}
}
