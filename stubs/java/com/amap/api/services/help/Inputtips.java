// Stand-in for the AMap input tips service (can't be had here): the places of the query's city whose name
// or address contains the keyword (a leading city name dropped), at most 10; answered on the main looper.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final InputtipsQuery query;
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

	public void requestInputtipsAsyn() {
		final List<Tip> tips = new ArrayList<>();
		for (PoiItem p : Places.all()) {
			if (tips.size() == 10) break;
			String k = query.keyword;
			for (String city : new String[]{query.city, p.getCityName()}) {
				if (!city.isEmpty() && k.startsWith(city)) k = k.substring(city.length()).trim();
			}
			if (!k.isEmpty() && Places.in(p, query.city) && (p.getTitle().contains(k) || p.getSnippet().contains(k))) {
				tips.add(new Tip(p.getTitle(), p.getSnippet(), p.getLatLonPoint()));
			}
		}
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetInputtips(tips, 1000);
			}
		});
	}
}
