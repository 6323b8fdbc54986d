/*
 * Drives an order popup laid over an existing view, with a countdown, order details, a
 * driving-route map and a grab button. popShow resets a 60-second countdown, starts the countdown
 * thread when none is running, and requests the order's details. On success those details fill the
 * text views and are kept in data. Then a handler message with arg1 10 starts a driving-route
 * search from the current position, through the pickup point, to the destination, and
 * onDriveRouteSearched draws it. The countdown thread posts arg1 0 each second to refresh the
 * seconds label and 1 on expiry to close the popup. Grabbing goes through QiangOrderClass and,
 * once it succeeds, closes the popup and offers navigation using the coordinates in data.
 */
package com.example.sjkd.ui.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.BaseActivity;
import com.example.sjkd.ui.publicui.MDDrivingRouteOverlay;
import com.example.sjkd.ui.publicui.NavigationActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Only the driving result is handled. The bus, walk and ride callbacks are empty.
 */
public class PopJieDanView implements RouteSearch.OnRouteSearchListener {
	private PopListener popListener;
	/**
	 * Set true by the countdown while it ticks and false when it ends. popShow starts a new thread
	 * only while it is false.
	 */
	private boolean threadOpen;
	/**
	 * Seconds left. popShow sets it to 60, popClose sets it to 0, and the countdown thread
	 * decrements it.
	 */
	private int time = 60;
	private String orderId;
	private JSONObject data;
	private View view;
	private BaseActivity baseActivity;
	private Context context;

	private MapView mapView;
	private AMap aMap;
	private RouteSearch routeSearch;

	public PopJieDanView(Context context, Bundle bundle, View view) {
		this.baseActivity = (BaseActivity) context;
		this.context = context;
		this.view = view;
		mapView = (MapView) view.findViewById(R.id.map_view);
		// The MapView needs onCreate with the saved state before its map is used.
		mapView.onCreate(bundle);
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		routeSearch = new RouteSearch(baseActivity);
		// Route results arrive in onDriveRouteSearched on this object.
		routeSearch.setRouteSearchListener(this);

		initView();
	}

	public void popShow(String orderId) {
		this.orderId = orderId;
		time = 60;
		// If a countdown is already running, the reset of time above is enough, because the
		// running loop reads the new value on its next tick.
		if (!threadOpen) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					readTime();
				}
			}).start();
		}
		getData();
	}

	private void popClose() {
		// Setting time to 0 makes the running countdown reach -1 on its next decrement, so its
		// loop ends within about a second.
		time = 0;
		if (popListener != null) {
			popListener.closeThis();
		}
		// If the map was showing, this switches back to details, so the next popShow opens on the
		// text view.
		if(changeModel.getText().equals("点击查看详情")){
			changeModel.setText("点击查看地图");
			view.findViewById(R.id.text_show).setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
		}
	}

	private TextView time_second, changeModel;

	public void setPopListener(PopListener popListener) {
		this.popListener = popListener;
	}

	public interface PopListener {
		public void closeThis();
	}

	private void initView() {
		// The empty listener makes the backdrop clickable, so it takes taps instead of letting
		// them reach views underneath.
		view.findViewById(R.id.background_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}
		);
		time_second = (TextView) view.findViewById(R.id.textview_second);
		changeModel = (TextView) view.findViewById(R.id.change_model);
		changeModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text doubles as the mode state: "点击查看地图" means details are showing and
				// the map is hidden.
				if (changeModel.getText().equals("点击查看地图")) {
					changeModel.setText("点击查看详情");
					view.findViewById(R.id.text_show).setVisibility(View.GONE);
					mapView.setVisibility(View.VISIBLE);
				} else {
					changeModel.setText("点击查看地图");
					view.findViewById(R.id.text_show).setVisibility(View.VISIBLE);
					mapView.setVisibility(View.GONE);
				}
			}
		});
		view.findViewById(R.id.close_this).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popClose();
					}
				}
		);
		view.findViewById(R.id.qiangdan_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Building QiangOrderClass sends the grab request at once. over is called
						// only when the server answers with code 0.
						new QiangOrderClass((BaseActivity) context,
								orderId,
								new QiangOrderClass.QiangOrderOverListener() {
									@Override
									public void over(Object obj) {
										popClose();
										App.showAlert(context, "抢单成功，是否进入导航页面",
												new App.AlertListener() {
													@Override
													public void clickOk() {
														Intent intent = new Intent(
																context,
																NavigationActivity.class
														);
														// Reads data from the last successful getData. If a
														// field is missing, the exception is printed and the
														// intent still starts with whatever extras were set.
														try {
															intent.putExtra("id", data.getString("id"));
															intent.putExtra("lat_s", data.getDouble("start_address_lat"));
															intent.putExtra("lng_s", data.getDouble("start_address_lng"));
															intent.putExtra("lat_e", data.getDouble("end_address_lat"));
															intent.putExtra("lng_e", data.getDouble("end_address_lng"));
														} catch (JSONException e) {
															e.printStackTrace();
														}
														context.startActivity(intent);
													}
												}
										);
									}
								}
						);
					}
				}
		);
	}

	private void getData() {
		MapToRequestParams params = new MapToRequestParams(
				"http://203.0.113.1:8080/Api/index/getOrderOneInfo");
		params.putValue("id", orderId);
		x.http().post(params.getRequestParams(), new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					if (result.getInt("code") == 0) {
						// Kept for initData's route points and for the navigation extras after a
						// grab.
						data = result.getJSONObject("data");
						((TextView) view.findViewById(R.id.order_money)).setText(data.getString("payment_amount"));
						((TextView) view.findViewById(R.id.order_message)).setText(
								data.getString("meter") + "/" + data.getString("goods_name")
										+ "/" + data.getString("goods_kg") + "kg"
						);

						// An empty note hides the remark line entirely.
						if (!TextUtils.isEmpty(data.getString("goods_note"))) {
							view.findViewById(R.id.peisong_ps).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.peisong_ps)).setText(
									"备注：" + data.getString("goods_note")
							);
						} else {
							view.findViewById(R.id.peisong_ps).setVisibility(View.GONE);
						}
						// An empty fetch time removes the line with GONE, so it takes no space.
						if ("".equals(data.getString("fetch_time"))) {
							view.findViewById(R.id.peisong_time).setVisibility(View.GONE);
						} else {
							view.findViewById(R.id.peisong_time).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.peisong_time)).setText(
									data.getString("fetch_time")
							);
						}
						((TextView) view.findViewById(R.id.start_address)).setText(
								data.getString("start_address_name")
						);
						((TextView) view.findViewById(R.id.end_address)).setText(
								data.getString("end_address_name")
						);
						// A missing or null that_time is handled like any value other than 1.
						// INVISIBLE hides the icon but keeps its space.
						if (!data.isNull("that_time")) {
							if (data.getInt("that_time") == 1) {
								view.findViewById(R.id.tag_dang_ico_id).setVisibility(View.VISIBLE);
							} else {
								view.findViewById(R.id.tag_dang_ico_id).setVisibility(View.INVISIBLE);
							}
						} else {
							view.findViewById(R.id.tag_dang_ico_id).setVisibility(View.INVISIBLE);
						}
						// The route search is started through the handler with arg1 10, after all
						// fields are set. It begins from the position App holds.
						Message msg = Message.obtain();
						msg.arg1 = 10;
						handler.sendMessage(msg);
					} else {
						// A non-zero code shows the server's message and closes the popup.
						baseActivity.toast(result.getString("message"));
						popClose();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				baseActivity.toast("网络异常，请稍后再试");
				popClose();
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		}
		);
	}

	private void initData(double start_Lat, double start_Lng) throws JSONException {
		// The pickup point is also saved in center_Lat/center_Lng, so onDriveRouteSearched can
		// pass it to the overlay as the via point.
		double pass_Lat = data.getDouble("start_address_lat");
		center_Lat = pass_Lat;
		double pass_Lng = data.getDouble("start_address_lng");
		center_Lng = pass_Lng;
		double end_Lat = data.getDouble("end_address_lat");
		double end_Lng = data.getDouble("end_address_lng");
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				new LatLonPoint(start_Lat, start_Lng),
				new LatLonPoint(end_Lat, end_Lng)
		);
		// Route from the current position to the destination via the pickup point
		routeSearch.calculateDriveRouteAsyn(
				new RouteSearch.DriveRouteQuery(
						fromAndTo,
						0,
						new ArrayList<LatLonPoint>() {
							{
								add(new LatLonPoint(pass_Lat, pass_Lng));
							}
						},
						null, null
				)
		);
	}

	/**
	 * Counts down once per second by sleeping and then calling itself. Starting from 60, the label
	 * shows 59 down to 0. The next call reaches -1 and posts 1, which closes the popup about 60
	 * seconds after popShow.
	 */
	private void readTime() {
		time--;
		if (time < 0) {
			Message msg = Message.obtain();
			msg.arg1 = 1;
			handler.sendMessage(msg);
			threadOpen = false;
		} else {
			threadOpen = true;
			Message msg = Message.obtain();
			msg.arg1 = 0;
			handler.sendMessage(msg);
			try {
				Thread.sleep(1000);
				readTime();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private double center_Lat, center_Lng;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object.
	 * Messages from the countdown thread and from getData are handled there: 0 updates the seconds
	 * label, 10 starts the route search, and anything else closes the popup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				time_second.setText(time + "");
			} else if (msg.arg1 == 10) {
				try {
					initData(App.getDoubleLat(), App.getDoubleLng());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				popClose();
			}
		}
	};

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
		// The map is cleared on every result. With an error code other than 1000, or with no
		// paths, it stays empty.
		aMap.clear();
		if (errorCode == 1000) {
			if (driveRouteResult != null && driveRouteResult.getPaths() != null
					&& driveRouteResult.getPaths().size() > 0) {
				// Only the first path returned is drawn.
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				MDDrivingRouteOverlay drivingRouteOverlay = new MDDrivingRouteOverlay(
						baseActivity, aMap, drivePath,
						driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos(), new ArrayList<LatLonPoint>() {
							{
								add(new LatLonPoint(center_Lat, center_Lng));
							}
						}
				);
				// Removes any earlier drawing of this overlay before adding it, then zooms to fit
				// the whole route.
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.setNodeIconVisibility(false);
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			}
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

	}
}
