// Stand-in for the AMap route service (can't be had here): a driving route is the straight legs
// start → through-points → end, its length their great-circle sum; answered on the main looper.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	public static final int DrivingDefault = 0;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);

		void onRideRouteSearched(RideRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;
		private final List<LatLonPoint> passedBy;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
							   List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedBy = passedBy;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {}

	public void setRouteSearchListener(OnRouteSearchListener listener) { this.listener = listener; }

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final List<LatLonPoint> points = new ArrayList<>();
		points.add(query.fromAndTo.from);
		if (query.passedBy != null) points.addAll(query.passedBy);
		points.add(query.fromAndTo.to);
		DriveRouteResult result = null;
		int code = 1901; // invalid parameter: a point is missing
		if (!points.contains(null)) {
			float d = 0;
			for (int i = 1; i < points.size(); i++) d += Places.distance(points.get(i - 1), points.get(i));
			result = new DriveRouteResult(query.fromAndTo.from, query.fromAndTo.to,
					Collections.singletonList(new DrivePath(points, d)));
			code = 1000;
		}
		final DriveRouteResult r = result;
		final int c = code;
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onDriveRouteSearched(r, c);
			}
		});
	}
}
