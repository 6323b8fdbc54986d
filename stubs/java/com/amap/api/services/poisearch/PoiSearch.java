// Stand-in for the AMap place search (can't be had here): the places of the places file that match the
// keyword and lie within the bound's radius, nearest first, one page; answered on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	// the type list is not matched: the places file has no types
	public static class Query {
		private final String keyword;
		private int pageSize = 20, pageNum;

		public Query(String keyword, String types) {
			this.keyword = keyword == null ? "" : keyword;
		}

		public void setPageSize(int pageSize) { this.pageSize = pageSize; }

		public void setPageNum(int pageNum) { this.pageNum = pageNum; }
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radiusMetres) {
			this.center = center;
			this.radius = radiusMetres;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

	public void setBound(SearchBound bound) { this.bound = bound; }

	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		ArrayList<PoiItem> hits = new ArrayList<>();
		for (PoiItem p : Places.all()) {
			if (!p.getTitle().contains(q.keyword) && !p.getSnippet().contains(q.keyword)) continue;
			if (b == null || Places.distance(b.center, p.getLatLonPoint()) <= b.radius) hits.add(p);
		}
		if (b != null) {
			Collections.sort(hits, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem x, PoiItem y) {
					return Double.compare(Places.distance(b.center, x.getLatLonPoint()), Places.distance(b.center, y.getLatLonPoint()));
				}
			});
		}
		int from = Math.min(hits.size(), q.pageNum * q.pageSize), to = Math.min(hits.size(), from + q.pageSize);
		final PoiResult result = new PoiResult(q, new ArrayList<>(hits.subList(from, to)));
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onPoiSearched(result, 1000);
			}
		});
	}
}
