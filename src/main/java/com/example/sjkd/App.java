/*
 * Holds process-wide static state that screens share: logged-in user data, ticket, user id and
 * type, the current location text and region ids, the reminder alarm and sound pool, and
 * references to two activities. Getters for location and identity fields return "" when the field
 * is unset, and "0" for coordinates, so callers never receive null. The methods isLocationOpen,
 * isNetworkAvailable and gpsOpen each return a flag. When the flag is false, each one also shows a
 * confirm dialog through showAlert, and the dialog's OK button opens a system settings screen.
 * getInstance lazily creates a single App kept in the app field.
 */
package com.example.sjkd;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.example.sjkd.ui.main.MainActivity;
import com.example.sjkd.ui.order.TiJiaoOrderActivity;

import org.json.JSONObject;

public class App {
	public static final String ROOTURL="http://203.0.113.10:8080";//根路径
	public static JSONObject User_data;// 用户信息集合
	public static final int User_Type_Courier=1;//登录用户类型为快递员
	public static final int User_Type_User=0;//登录用户类型为用户
	/**
	 * Compared against User_Type_Courier (1) and User_Type_User (0); a fresh process starts as an
	 * ordinary user.
	 */
	public static int User_type=User_Type_User;//登录当前用户的类型
	public static boolean Auto_login=true;//是否自动登录
	public static String roleName="会员";
	public static boolean dataChange=false;//有些页面数据是否改变
	private static String locationAddress;//当前定位地址
	/**
	 * Remaining repeat count for the reminder sound. TimerReceiver plays the sound on every firing
	 * and re-arms the alarm only while this is above zero, decrementing it each time. Starting
	 * from 4, a chain fires five times: the first firing plus four re-armed ones.
	 */
	public static int tishiI=4;//提醒程序播放铃声次数
	/**
	 * Reused for every re-arm of the reminder alarm; TimerReceiver does nothing while this is
	 * null.
	 */
	public static PendingIntent keepTishi;//闹钟
	private static String locationPCA;//当前定位
	private static String locationA,locationC,locationP;//当前定位
	private static String area_id,province_id,city_id;//当前定位的区域id
	public static String start_area_id,start_province_id,start_city_id,end_area_id,end_province_id,end_city_id;//当前定位的区域id
	private static String lat,lng;//当前定位的经纬度
	public static App app;//当前程序
	private static String Ticket;//票据
	private static String User_Id;//当前登录用户的ID
	/**
	 * TimerReceiver plays sample id 1 from this pool directly, so the pool has to be created and
	 * loaded before a reminder fires.
	 */
	public static SoundPool soundPool = null;
	public static  MainActivity mainActivity = null;
	public static TiJiaoOrderActivity tijiaoOrderActivity = null;
	public static boolean ok=false;
	public static String appId="";
	/**
	 * isLocationOpen only reads this flag and never queries the system, so it reflects whatever
	 * was last assigned here.
	 */
	public static boolean locationOpen=false;//是否打开定位权限
	/**
	 * Returns "0" rather than null so the value can go straight into request text; getDoubleLat
	 * parses the same string, and a non-numeric value there throws NumberFormatException.
	 */
	public static String getLat() {
		return lat==null?"0":lat;
	}
	public static double getDoubleLat() {
		return lat==null?0:Double.valueOf(lat);
	}
	public static void setLat(String lat) {
		App.lat = lat;
	}
	public static String getLng() {
		return lng==null?"0":lng;
	}
	public static double getDoubleLng() {
		return lng==null?0:Double.valueOf(lng);
	}
	public static void setLng(String lng) {
		App.lng = lng;
	}
	/**
	 * Each location and region getter below follows the same rule: null is reported as an empty
	 * string.
	 */
	public static String getLocationAddress() {
		return locationAddress==null?"":locationAddress;
	}
	public static void setLocationAddress(String locationAddress) {
		App.locationAddress = locationAddress;
	}
	public static String getLocationPCA() {
		return locationPCA==null?"":locationPCA;
	}
	public static void setLocationPCA(String locationPCA) {
		App.locationPCA = locationPCA;
	}
	public static String getLocationA() {
		return locationA==null?"":locationA;
	}
	public static void setLocationA(String locationA) {
		App.locationA = locationA;
	}
	public static String getLocationC() {
		return locationC==null?"":locationC;
	}
	public static void setLocationC(String locationC) {
		App.locationC = locationC;
	}
	public static String getLocationP() {
		return locationP==null?"":locationP;
	}
	public static void setLocationP(String locationP) {
		App.locationP = locationP;
	}
	public static String getArea_id() {
		return area_id==null?"":area_id;
	}
	public static void setArea_id(String area_id) {
		App.area_id = area_id;
	}
	public static String getProvince_id() {
		return province_id==null?"":province_id;
	}
	public static void setProvince_id(String province_id) {
		App.province_id = province_id;
	}
	public static String getCity_id() {
		return city_id==null?"":city_id;
	}
	public static void setCity_id(String city_id) {
		App.city_id = city_id;
	}
	/**
	 * Before login, or after logout sets null, both Ticket and User_Id read as "".
	 */
	public static String getTicket() {
		return Ticket==null?"":Ticket;
	}
	public static void setTicket(String ticket) {
		Ticket = ticket;
	}
	public static String getUser_Id() {
		return User_Id==null?"":User_Id;
	}
	public static void setUser_Id(String user_Id) {
		User_Id = user_Id;
	}
	/**
	 * 定位权限是否打开
	 */
	public static boolean isLocationOpen(final Context context) {
		// The dialog does not block, so the method returns the current flag at once, whatever the
		// user later chooses.
		if(!locationOpen){
			showAlert(context, "请到设置确定是否允许'速达通'获取定位！(需要重启应用)", new AlertListener() {
				@Override
				public void clickOk() {
					Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);  
					context.startActivity(intent);
				}
			});
		}
		return locationOpen;
	}
	/**
	 * 读取手机是否联网
	 */
	public static boolean isNetworkAvailable(final Context context) {
		boolean connected=false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			// Every known network is scanned; any single one in the CONNECTED state makes the
			// result true, and an empty or null list leaves it false.
			NetworkInfo networkinfo[] = manager.getAllNetworkInfo();
			if(networkinfo != null && networkinfo.length > 0) {
				for(int i=0; i < networkinfo.length; i++) {
					if(networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						connected=true;
					}
				}
			}
		}
		if(!connected){
			showAlert(context, "请打开数据网络！", new AlertListener() {
				@Override
				public void clickOk() {
					// Opens the top-level system settings screen, since any kind of network could
					// be the missing one.
					Intent intent = new Intent("android.settings.SETTINGS");  
					context.startActivity(intent);
				}
			});
		}
		return connected;
	}
	/**
	 * 读取手机是否打开GPS
	 */
	public static final boolean gpsOpen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked, so network-based location being on still yields false.
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gps){
			showAlert(context, "是否打开GPS！", new AlertListener() {
				@Override
				public void clickOk() {
					// On OK, first sends the settings toggle broadcast and then also opens the
					// location source settings screen.
					openGPS(context);
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
				}
			});
		}
		return gps;
	}
	/**
	 * The positive button calls the listener only if one was given, and the negative button just
	 * dismisses. show() returns immediately, so callers continue before the user answers.
	 */
	public static void showAlert(Context context,String msg,final AlertListener listener){
		new AlertDialog.Builder(context)
		.setMessage(msg)
		.setTitle("提示")
		.setPositiveButton(
				"确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(listener!=null)
							listener.clickOk();
					}
				})
		.setNegativeButton("取消", null)
		.show();
	}
	public static interface AlertListener{
		public void clickOk();
	}
	/**
	 * 打开GPS方法
	 */
	public static final void openGPS(Context context) {

		// Builds an explicit broadcast addressed to the system settings app's widget provider,
		// with the ALTERNATIVE category and the data URI passed as is.
		Intent GPSIntent = new Intent();

		GPSIntent.setClassName("com.android.settings",
						"com.android.settings.widget.SettingsAppWidgetProvider");

		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");

		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			// Wraps the intent in a PendingIntent with request code 0 and no flags and sends it at
			// once; a CanceledException is only printed.
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	/**
	 * All state is static, so the instance only acts as a handle; it is created on the first call
	 * and the same object is returned afterwards.
	 */
	public static App getInstance(){
		if(app==null)
			app=new App();
		return app;
	}
}
