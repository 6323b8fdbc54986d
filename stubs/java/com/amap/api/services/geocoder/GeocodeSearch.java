// Stand-in for the AMap geocoding service (can't be had here): a name is a place of the places file in the
// query's city, else a city or district of the area data (its centre); answered on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		final List<GeocodeAddress> list = new ArrayList<>();
		for (PoiItem p : Places.all()) {
			if (p.getTitle().equals(query.name) && Places.in(p, query.city)) list.add(new GeocodeAddress(p.getLatLonPoint()));
		}
		LatLonPoint area = Places.area(query.name);
		if (list.isEmpty() && area != null) list.add(new GeocodeAddress(area));
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGeocodeSearched(new GeocodeResult(list), 1000);
			}
		});
	}
}
