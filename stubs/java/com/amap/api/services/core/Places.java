// Part of the AMap stand-ins (no such class in the SDK): the places file com/amap/api/places.json,
// great-circle distances, the device's last fix and the main-looper callback they all share.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Places {
	private static List<PoiItem> places;
	private static Map<String, LatLonPoint> areas;

	private Places() {}

	private static synchronized void load() {
		if (places != null) return;
		try (InputStream in = Places.class.getResourceAsStream("/com/amap/api/places.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			JSONObject root = new JSONObject(out.toString("UTF-8"));
			String province = root.getString("province"), city = root.getString("city");
			List<PoiItem> list = new ArrayList<>();
			JSONArray a = root.getJSONArray("places");
			for (int i = 0; i < a.length(); i++) {
				JSONObject p = a.getJSONObject(i);
				list.add(new PoiItem(p.getString("name"), p.getString("address"), province, city, p.getString("district"),
						p.getString("road"), new LatLonPoint(p.getDouble("lat"), p.getDouble("lng"))));
			}
			Map<String, LatLonPoint> m = new HashMap<>();
			a = root.getJSONArray("areas");
			for (int i = 0; i < a.length(); i++) {
				JSONObject p = a.getJSONObject(i);
				m.put(p.getString("name"), new LatLonPoint(p.getDouble("lat"), p.getDouble("lng")));
			}
			areas = m;
			places = list;
		} catch (Exception e) {
			throw new IllegalStateException("places file unreadable", e);
		}
	}

	public static List<PoiItem> all() {
		load();
		return places;
	}

	// The centre of a city or district of the area data, or null.
	public static LatLonPoint area(String name) {
		load();
		return areas.get(name);
	}

	// Whether the place lies in the province, city or district named (an empty name: anywhere).
	public static boolean in(PoiItem p, String name) {
		if (name == null || name.isEmpty()) return true;
		for (String s : new String[]{p.getProvinceName(), p.getCityName(), p.getAdName()}) {
			if (s.equals(name) || s.startsWith(name) || name.startsWith(s)) return true;
		}
		return false;
	}

	public static PoiItem nearest(double lat, double lng) {
		PoiItem best = null;
		double bestD = Double.MAX_VALUE;
		for (PoiItem p : all()) {
			double d = distance(lat, lng, p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude());
			if (d < bestD) { bestD = d; best = p; }
		}
		return best;
	}

	// Great-circle distance in metres.
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public static double distance(LatLonPoint a, LatLonPoint b) {
		return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
	}

	// The device's last known fix: GPS, else the network provider; null when there is none.
	public static Location lastFix(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) return null;
		try {
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
