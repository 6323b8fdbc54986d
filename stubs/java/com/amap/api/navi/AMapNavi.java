// Stand-in for the AMap navigation engine (native, can't be had here): a ride route is the straight line
// between two points; while navigating it reports, every 2 s on the main looper, the road of the place
// nearest the device's fix, the metres left to the end and a spoken line, until arrival (20 m) or stop.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
	private static final int ARRIVED = 20;
	private static AMapNavi instance;

	private interface Call {
		void on(AMapNaviListener l);
	}

	private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private NaviLatLng from, to;
	private boolean navigating;
	private int lastSpoken;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!navigating) return;
			Location fix = Places.lastFix(context);
			double lat = fix != null ? fix.getLatitude() : from.getLatitude();
			double lng = fix != null ? fix.getLongitude() : from.getLongitude();
			int left = (int) Math.round(Places.distance(lat, lng, to.getLatitude(), to.getLongitude()));
			PoiItem near = Places.nearest(lat, lng);
			NaviInfo info = new NaviInfo(near == null ? "" : near.getRoad(), left, left <= ARRIVED ? 15 : 9);
			for (AMapNaviListener l : listeners) l.onNaviInfoUpdate(info);
			if (left != lastSpoken) {
				lastSpoken = left;
				String text = left <= ARRIVED ? "已到达目的地附近，本次导航结束" : "前方" + left + "米到达目的地";
				for (AMapNaviListener l : listeners) l.onGetNavigationText(1, text);
			}
			if (left <= ARRIVED) {
				navigating = false;
				for (AMapNaviListener l : listeners) l.onArriveDestination();
			} else {
				handler.postDelayed(this, 2000);
			}
		}
	};

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) instance = new AMapNavi();
		instance.context = context;
		return instance;
	}

	public void addAMapNaviListener(final AMapNaviListener listener) {
		if (listeners.contains(listener)) return;
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) listener.onInitNaviSuccess();
			}
		});
	}

	/**
	 * In this stub startGPS starts nothing and always returns true, and the tick takes the
	 * device's last known fix from Places instead; in the SDK, startGPS turns on the navigation
	 * engine's own GPS positioning.
	 */
	public boolean startGPS() { return true; }

	public boolean calculateRideRoute(NaviLatLng start, NaviLatLng end) {
		if (missing(start) || missing(end)) {
			final int code = missing(start) ? 3 : 6;
			each(l -> l.onCalculateRouteFailure(code));
			return false;
		}
		from = start;
		to = end;
		each(l -> l.onCalculateRouteSuccess());
		return true;
	}

	public boolean startNavi(final int type) {
		if (to == null) return false;
		handler.removeCallbacks(tick);
		navigating = true;
		lastSpoken = -1;
		each(l -> l.onStartNavi(type));
		handler.post(tick);
		return true;
	}

	public void stopNavi() {
		navigating = false;
		handler.removeCallbacks(tick);
	}

	public void destroy() {
		stopNavi();
		listeners.clear();
		synchronized (AMapNavi.class) {
			if (instance == this) instance = null;
		}
	}

	private static boolean missing(NaviLatLng p) {
		return p == null || (p.getLatitude() == 0 && p.getLongitude() == 0);
	}

	private void each(final Call call) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : listeners) call.on(l);
			}
		});
	}
}
