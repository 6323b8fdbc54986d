// Stand-in for the AMap location client (the SDK can't be had here): reads Android's last known fix
// (GPS, else network) and reports it with the nearest place's address, repeating at the option's interval.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) return;
			if (option.once) started = false;
			else handler.postDelayed(this, option.interval);
			if (listener != null) listener.onLocationChanged(locate());
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

	public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

	public void startLocation() {
		if (started) return;
		started = true;
		handler.post(tick);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(tick);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		// Only Android's cached fix is consulted, so with no fix an error result comes at once.
		// The real client runs its own GPS and network positioning.
		Location fix = Places.lastFix(context);
		if (fix == null) return new AMapLocation(12, "定位失败：没有GPS或网络定位结果");
		AMapLocation l = new AMapLocation(fix);
		PoiItem p = Places.nearest(fix.getLatitude(), fix.getLongitude());
		if (p != null && option.needAddress) {
			l.province = p.getProvinceName();
			l.city = p.getCityName();
			l.district = p.getAdName();
			l.road = p.getRoad();
			l.address = l.province + l.city + l.district + p.getSnippet();
		}
		return l;
	}
}
