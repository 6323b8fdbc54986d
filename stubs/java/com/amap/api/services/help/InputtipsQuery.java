// Stand-in for the AMap input tips query: the typed keyword and the city to look in.
package com.amap.api.services.help;

public class InputtipsQuery {
	final String keyword, city;

	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword == null ? "" : keyword.trim();
		this.city = city == null ? "" : city;
	}
}
