/*
 * Customizes the AMap 2D driving route overlay so that its start, end and waypoint markers are app
 * drawables, each rendered from a 120x120 ImageView, and the route line is drawn in a fixed light
 * blue. The constructor chosen sets startMe, which picks the start icon: the through-point form
 * shows order_tag_me, and the plain form shows order_tag_ji. The overridden getters are hooks of
 * DrivingRouteOverlay, and they read mContext and startMe, which both constructors set right after
 * calling super.
 */
package com.example.sjkd.ui.publicui;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.example.sjkd.R;

import java.util.List;

public class MDDrivingRouteOverlay extends DrivingRouteOverlay {
	private Context mContext;
	/**
	 * True only when built with a through-point list; it is read by getStartBitmapDescriptor to
	 * choose the start drawable.
	 */
	private boolean startMe;
	
	public MDDrivingRouteOverlay(Context context, AMap amap, DrivePath path,
			LatLonPoint start, LatLonPoint end) {
		super(context, amap, path, start, end);
		mContext = context;
		startMe = false;
	}
	
	public MDDrivingRouteOverlay(Context context, AMap amap, DrivePath path,
			LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPointList) {
		super(context, amap, path, start, end, throughPointList);
		mContext = context;
		startMe = true;
	}

	@Override
	protected BitmapDescriptor getEndBitmapDescriptor() {
		ImageView endIcon = new ImageView(mContext);
		// fromView turns the view into a bitmap, so these 120x120 layout params decide the
		// marker's size.
		endIcon.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
		endIcon.setImageResource(R.drawable.order_tag_shou);
		
		return BitmapDescriptorFactory.fromView(endIcon);
	}

	@Override
	protected BitmapDescriptor getStartBitmapDescriptor() {
		ImageView startIcon = new ImageView(mContext);
		startIcon.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
		if (startMe) {
			startIcon.setImageResource(R.drawable.order_tag_me);
		} else {
			startIcon.setImageResource(R.drawable.order_tag_ji);
		}
		
		return BitmapDescriptorFactory.fromView(startIcon);
	}

	@Override
	protected BitmapDescriptor getPassedByBitmapDescriptor() {
		ImageView passIcon = new ImageView(mContext);
		passIcon.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
		// Waypoints reuse the same drawable as a start marker built without through points.
		passIcon.setImageResource(R.drawable.order_tag_ji);
		
		return BitmapDescriptorFactory.fromView(passIcon);
	}

	@Override
	protected int getDriveColor() {
		// Route line color as an opaque ARGB int parsed from a hex string.
		return Color.parseColor("#00BDFF");
	}

}
