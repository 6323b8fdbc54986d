/*
 * Wraps an AMap location client so that the app receives repeated high-accuracy fixes with address
 * data and copies them into App-wide state. The one-argument constructor builds and starts the
 * client at once. The two-argument form with false leaves it unbuilt until startLocation is
 * called. Each fix with error code 0 sets App.locationOpen, fills address and area ids on App
 * while App.getDoubleLat() is 0, and then forwards the fix to the registered MainLocationListener;
 * any other fix only clears locationOpen. Call onDestroy to release the client.
 */
package com.example.sjkd.ui.main;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.sjkd.App;
import com.example.sjkd.ui.BaseActivity;

public class MainMapLocation implements AMapLocationListener {
	private final String TAG = MainMapLocation.class.getSimpleName();

	public MainLocationListener listener;

	public Context mContext;

	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;

	public MainMapLocation(Context context){
		mContext = context;
		initLocation();
	}
	
	/**
	 * Passing false leaves mLocationClient null, so no fixes arrive until startLocation builds the
	 * client.
	 */
	public MainMapLocation(Context context,boolean start){
		mContext = context;
		if(start){
			initLocation();
		}
	}
	
	public void setMainLocationListener(MainLocationListener listener){
		this.listener = listener;
	}
	
	/**
	 * Builds the client and registers this object as its listener. It then asks for continuous
	 * high-accuracy updates with address data, active Wi-Fi scans and mock locations refused, and
	 * starts the client immediately.
	 */
	private void initLocation(){
		//初始化client
		mLocationClient = new AMapLocationClient(mContext);
		//设置定位监听
		mLocationClient.setLocationListener(this);
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置返回地址信息
		mLocationOption.setNeedAddress(true);
		// 设置持续定位
		mLocationOption.setOnceLocation(false);
		// 设置强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		// 设置不允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		if(App.User_type==App.User_Type_Courier){
			mLocationOption.setInterval(30000);
		}else{
			mLocationOption.setInterval(300000);
		}
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	/**
	 * Builds the client on first use; stopping before starting lets this be called whether or not
	 * the client is already running.
	 */
	public void startLocation(){
		if(mLocationClient==null){
			initLocation();
		}
		mLocationClient.stopLocation();
		mLocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if(amapLocation!=null){
			if(amapLocation.getErrorCode()==0){
				App.locationOpen = true;
				// Address text and area ids are written only while App.getDoubleLat() returns 0.
				// The district goes into both the PCA and A fields, and start_area_id is seeded
				// only when it is still empty.
				if(App.getDoubleLat()==0){
                    //设置定位街道等信息
                    App.setLocationAddress(amapLocation.getRoad());
                    App.setLocationPCA(amapLocation.getDistrict());
                    App.setLocationA(amapLocation.getDistrict());
                    App.setLocationP(amapLocation.getProvince());
                    App.setLocationC(amapLocation.getCity());
					//设置定位省市区
					App.setArea_id(BaseActivity.getAreaId(mContext,amapLocation.getDistrict()));
					App.setProvince_id(BaseActivity.getAreaId(mContext,amapLocation.getProvince()));
					App.setCity_id(BaseActivity.getAreaId(mContext,amapLocation.getCity()));
					if(TextUtils.isEmpty(App.start_area_id)){
						App.start_area_id = App.getArea_id();
					}
				}
				// The listener hears only about fixes with error code 0; a null fix or a nonzero
				// code just marks location as unavailable.
				if(listener!=null){
					listener.onLocationChanged(amapLocation);
				}
			}else{
				App.locationOpen = false;
			}
		}else{
			App.locationOpen = false;
		}
	}
	
	public void onDestroy(){
		if(mLocationClient!=null){
			mLocationClient.onDestroy();
		}
	}

	public interface MainLocationListener{
		void onLocationChanged(AMapLocation amapLocation);
	}
}
