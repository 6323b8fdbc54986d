/*
 * Runs turn-by-turn navigation for a delivery order in two legs: from the courier's position to
 * the pickup point (lat_s/lng_s), then to the drop-off point (lat_e/lng_e). Coordinates and the
 * order id come from the launching Intent. Once onInitNaviSuccess creates a MainMapLocation, each
 * fix reaches onLocationChanged, which asks AMapNavi for a riding route to the current leg's
 * target, and onCalculateRouteSuccess then starts navigation. The next_navi button advances the
 * leg and posts the order state through initOrder, with hasNextNavi as the shared leg flag.
 * onLockMap and onNaviInfoUpdate share isStop to pause the road, distance and turn labels.
 */
package com.example.sjkd.ui.publicui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.navi.TTSController;
import com.example.sjkd.tools.MapToRequestParams;
import com.example.sjkd.ui.main.MainMapLocation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class NavigationActivity extends Activity implements AMapNaviViewListener, AMapNaviListener, MainMapLocation.MainLocationListener {
	private AMapNavi mAMapNavi;
	private AMapNaviView mAMapNaviView;
	/**
	 * Registered in onCreate as a navigation listener so guidance is spoken, stopped in onPause
	 * and destroyed in onDestroy.
	 */
	protected TTSController mTtsManager;
	
	private TextView stop_navi, distance, turn_where, next_navi, cancle_navi;
	/**
	 * Last road name from onNaviInfoUpdate, put back on stop_navi when the map locks again; it is
	 * null before the first update.
	 */
	private String roadStirng;
	private double lat_s, lng_s, lat_e, lng_e;
	private double lat_n, lng_n;
	/**
	 * The two glyphs on cancle_navi: forLine while the view follows the route, forMap while the
	 * overview is shown.
	 */
	private String forMap = "●";
	private String forLine = "☉";
	private boolean isStop = false;//导航是否是停止状态
	/**
	 * True while the pickup leg is pending. initView clears it when there is no lat_s, a tap on
	 * next_navi clears it, and a failed pickup confirmation sets it again.
	 */
	private boolean hasNextNavi = true;
	
	/**
	 * Created only in onInitNaviSuccess, so it stays null until the navigation engine has
	 * initialized; each use checks for null.
	 */
	private MainMapLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_navigation);
		super.onCreate(savedInstanceState);
		if (!App.isLocationOpen(NavigationActivity.this) || !App.gpsOpen(NavigationActivity.this)) {
			
		}
		initView();
		mTtsManager = TTSController.getInstance(getApplicationContext());// 初始化语音模块
		mTtsManager.init();
		mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
		mAMapNaviView.onCreate(savedInstanceState);
		mAMapNaviView.setAMapNaviViewListener(this);
		// The options are read, changed and set back, because the hidden layout only takes effect
		// after setViewOptions.
		AMapNaviViewOptions nvo = mAMapNaviView.getViewOptions();// 获取导航数据
		nvo.setLayoutVisible(false);// 导航图标、动作等是否显示
		mAMapNaviView.setViewOptions(nvo);
		
		// AMapNavi is a singleton on the application context; both this activity and the TTS
		// controller listen to it.
		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		mAMapNavi.addAMapNaviListener(this);
		mAMapNavi.addAMapNaviListener(mTtsManager);// 添加语音模块回调
		
		if (mAMapNavi.startGPS()) {
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 re-reads the Intent extras and rebinds all views and click listeners.
		if (requestCode == 10) {
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAMapNaviView != null) {
			mAMapNaviView.onResume();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mAMapNaviView != null) {
			mAMapNaviView.onPause();
			// Speech is cut off whenever the page leaves the foreground.
			mTtsManager.stopSpeaking();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAMapNaviView != null) {
			mAMapNaviView.onDestroy();
			// Navigation is stopped before the shared navigator is destroyed, and then the voice
			// module is released.
			mAMapNavi.stopNavi();
			mAMapNavi.destroy();
			mTtsManager.destroy();// 退出导航页面销毁语音模块
		}
		if (location != null) {
			// Releases the location client that feeds onLocationChanged.
			location.onDestroy();
		}
	}
	
	public void initView() {
		// A missing extra reads as 0.
		lat_s = getIntent().getDoubleExtra("lat_s", 0);
		lng_s = getIntent().getDoubleExtra("lng_s", 0);
		// Only the latitude is checked. For example, an Intent without lat_s makes next_navi show
		// 送达 at once and routes every fix straight to the drop-off point.
		if (lat_s == 0) {
			hasNextNavi = false;
		}// 没有起点坐标时视为直接送达的单子
		lat_e = getIntent().getDoubleExtra("lat_e", 0);
		lng_e = getIntent().getDoubleExtra("lng_e", 0);
		
		stop_navi = (TextView) findViewById(R.id.stop_navi);
		stop_navi.setText("导航启动中");
		stop_navi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resumes only after onLockMap has marked navigation stopped, and forces north-up
				// mode.
				if (isStop) {
					mAMapNaviView.setNaviMode(0);//设置导航模式，0为北向模式，1为车头朝上模式。默认为车头朝上。
					mAMapNavi.startNavi(1);
				}
			}
		});
		distance = (TextView) findViewById(R.id.distance);
		turn_where = (TextView) findViewById(R.id.turn_where);
		next_navi = (TextView) findViewById(R.id.next_navi);
		if (!hasNextNavi) {
			next_navi.setText("送达");
		}
		next_navi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (hasNextNavi) {//送达商户
					// The flag is cleared before the request, so the next tap takes the drop-off
					// branch and the next location fix routes to lat_e/lng_e.
					hasNextNavi = false;
					next_navi.setText("送达");
					initOrder("/Api/user/confirmUserOrderOneInfo");
					if (location != null) {
						// Asks for a fresh fix so onLocationChanged recalculates the route for the
						// drop-off leg.
						location.startLocation();
					}
				} else {//送达客户
					// The drop-off call is posted on every tap of this branch, and the page closes
					// only when the dialog is confirmed.
					initOrder("/Api/user/remindUserOrderOneInfo_new");
					App.showAlert(NavigationActivity.this, "导航结束，是否退出", new App.AlertListener() {
						
						@Override
						public void clickOk() {
							NavigationActivity.this.finish();
						}
					});
				}
			}
		});
		
		findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cancle_navi = (TextView) findViewById(R.id.cancle_navi);
		cancle_navi.setText(forLine);
		cancle_navi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap shows the whole route overview; the next tap restarts following in
				// north-up mode.
				if (cancle_navi.getText() == forLine) {
					mAMapNaviView.displayOverview();
					cancle_navi.setText(forMap);
				} else {
					mAMapNaviView.setNaviMode(0);//设置导航模式，0为北向模式，1为车头朝上模式。默认为车头朝上。
					mAMapNavi.startNavi(1);
					cancle_navi.setText(forLine);
				}
			}
		});
	}
	
	/**
	 * 提交订单操作的网络请求
	 */
	private void initOrder(final String url) {
		// Builds a POST to the given API path, carrying the user id and ticket held by App and the
		// order id from the Intent extra "id".
		MapToRequestParams mtrp = new MapToRequestParams("http://203.0.113.10:8080" + url);
		mtrp.putValue("user_id", App.getUser_Id());
		mtrp.putValue("ticket", App.getTicket());
		mtrp.putValue("id", getIntent().getStringExtra("id"));//订单ID
		
		x.http().post(mtrp.getRequestParams(), new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(NavigationActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				// Only a failed pickup confirmation is rolled back, so the button offers pickup
				// again. A failed drop-off needs no rollback because the button stays on the
				// drop-off branch.
				if (url.equals("/Api/user/confirmUserOrderOneInfo")) {//取件未确认，可再次点击
					hasNextNavi = true;
					next_navi.setText("确认取件");
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// The server message is shown first, then a second toast based on code 0. A
					// missing message or code key lands in the catch and shows the network error
					// toast.
					Toast.makeText(NavigationActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
					if (result.getInt("code") == 0) {//操作成功
						Toast.makeText(NavigationActivity.this, "操作完成", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NavigationActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NavigationActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				
			}
		
		});
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onInitNaviSuccess() {
		// Location fixes, and so route calculation, can only begin after the navigation engine
		// reports a successful init.
		location = new MainMapLocation(this);
		location.setMainLocationListener(this);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onStartNavi(int type) {
	}

	/**
	 * 路况更新
	 */
	@Override
	public void onTrafficStatusUpdate() {
	}

	/**
	 * 位置改变
	 */
	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onGetNavigationText(int type, String text) {
		
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	public void onEndEmulatorNavi() {
	}

	/**
	 * 到达目的地
	 */
	@Override
	public void onArriveDestination() {
		
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onCalculateRouteSuccess() {
		//计算路线成功
		mAMapNavi.startNavi(1);// 开始导航
	}


	/**
	 * 方法必须重写
	 */
	@Override
	public void onCalculateRouteFailure(int errorCode) {
		
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onReCalculateRouteForYaw() {
		
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onArrivedWayPoint(int wayPointIndex) {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onGpsOpenStatus(boolean enabled) {
		
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
		
	}

	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {
		
	}

	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {
	
	}

	@Override
	public void showCross(AMapNaviCross cross) {
		
	}

	@Override
	public void hideCross() {
		
	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
		
	}

	@Override
	public void hideLaneInfo() {
		
	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] routeIds) {
		
	}

	@Override
	public void notifyParallelRoad(int parallelRoadType) {
		
	}


	@Override
	public void OnUpdateTrafficFacility(
			AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
		
	}

	@Override
	public void OnUpdateTrafficFacility(
			AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
		
	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
		
	}

	@Override
	public void updateAimlessModeCongestionInfo(
			AimLessModeCongestionInfo aimLessModeCongestionInfo) {
		
	}

	@Override
	public void onPlayRing(int ringType) {
	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
		
	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	public void onNaviCancel() {
		
	}

	@Override
	public boolean onNaviBackClick() {
		return false;
	}

	@Override
	public void onNaviMapMode(int naviMode) {
		
	}

	@Override
	public void onNaviTurnClick() {
		
	}

	@Override
	public void onNextRoadClick() {
		
	}

	@Override
	public void onScanViewButtonClick() {
		
	}

	/**
	 * 地图滑动状态监听
	 */
	@Override
	public void onLockMap(boolean isLock) {
		// Dragging the map unlocks it, which stops navigation and shows the resume prompt.
		// Relocking only restores the road name; navigation restarts only from a tap on stop_navi.
		isStop = !isLock;//地图未锁定时停止导航
		if (isStop) {
			stop_navi.setText("继续导航");
			mAMapNavi.stopNavi();
		} else {
			stop_navi.setText(roadStirng);
		}
	}

	@Override
	public void onNaviViewLoaded() {
		
	}

	@Override
	public void onInitNaviFailure() {
	}

	/**
	 * 导航信息更新
	 */
	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		// While stopped, updates are ignored so the resume prompt stays visible.
		if (!isStop) {
			roadStirng = naviInfo.getCurrentRoadName();
			stop_navi.setText(roadStirng);
			// For example, 350 meters left in the current step shows 前方350米.
			distance.setText("前方"+naviInfo.getCurStepRetainDistance()+"米");
			turn_where.setText(toString(naviInfo.getIconType()));
		}
	}
	
	/**
	 * Maps the navigation icon type to a Chinese instruction. Codes not listed, such as 1, 10 or
	 * 13, give an empty string, which blanks the turn label.
	 */
	private String toString(int iconType) {
	    String ret = "";
	    switch (iconType) {
	      case 2:
	        ret = "左转";
	        break;
	      case 3:
	        ret = "右转";
	        break;
	      case 4:
	        ret = "左前方行驶";
	        break;
	      case 5:
	        ret = "右前方行驶";
	        break;
	      case 6:
	        ret = "左后方行驶";
	        break;
	      case 7:
	        ret = "右后方行驶";
	        break;
	      case 8:
	        ret = "左转掉头";
	        break;
	      case 9:
	        ret = "直行";
	        break;
	      case 11:
	        ret = "进入环岛";
	        break;
	      case 12:
	        ret = "驶出环岛";
	        break;
	      case 15:
	          ret = "到达目的地";
	          break;
	      case 16:
	          ret = "到达隧道";
	          break;
	      case 17:
	          ret = "通过人行横道";
	          break;
	      case 18:
	          ret = "通过过街天桥";
	          break;
	      case 19:
	          ret = "通过地下通道";
	          break;
	      case 20:
	          ret = "通过广场";
	          break;
	      case 22:
	          ret = "通过扶梯";
	          break;
	      case 23:
	          ret = "通过直梯";
	          break;
	      case 24:
	          ret = "通过索道";
	          break;
	      case 25:
	          ret = "通过空中通";
	          break;
	      case 27:
	          ret = "通过行人道路";
	          break;
	      case 28:
	          ret = "通过游船路线";
	          break;
	      case 29:
	          ret = "通过观光车路线";
	          break;
	      case 30:
	          ret = "通过滑道";
	          break;
	      case 31:
	          ret = "通过阶梯";
	          break;
	    }
	    return ret;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (hasNextNavi) {
			// Every fix recalculates a riding route from the current position to the pickup point;
			// success comes back through onCalculateRouteSuccess, which starts navigation.
			if (mAMapNavi.calculateRideRoute(new NaviLatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), new NaviLatLng(lat_s, lng_s))) {
				
			}
		} else {
			// Stops the running guidance before a new route to the drop-off point is calculated
			// from this fix.
			mAMapNavi.stopNavi();
			if (mAMapNavi.calculateRideRoute(new NaviLatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), new NaviLatLng(lat_e, lng_e))) {
			
			}
		}
	}
}
