/*
 * Speaks navigation prompts aloud through the platform TextToSpeech engine while acting as a
 * listener for the AMap navigation SDK. getInstance hands out one process-wide controller. init
 * must run before anything can be spoken, because onGetNavigationText drops text while the engine
 * field is null. Only the navigation-text callback does any work. destroy releases the engine and
 * clears the singleton, so the next getInstance builds a new controller that needs init again.
 */
package com.example.sjkd.navi;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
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
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.Locale;

/**
 * 导航语音：用系统的 TextToSpeech 播报导航文字
 */
public class TTSController implements AMapNaviListener {
	/**
	 * Written by getInstance and cleared by destroy, both under the class lock.
	 */
	private static TTSController instance;
	private final Context mContext;
	private TextToSpeech tts;

	private TTSController(Context context) {
		mContext = context;
	}

	public static synchronized TTSController getInstance(Context context) {
		if (instance == null) {
			// Prefers the application context so the long-lived singleton keeps no Activity
			// context; the given context is used only when getApplicationContext returns null.
			instance = new TTSController(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public void init() {
		// Repeat calls reuse the existing engine. The language is set in the asynchronous init
		// callback, because the engine is usable only after onInit reports SUCCESS; on any other
		// status setLanguage is skipped.
		if (tts == null) {
			tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					// The field can be null here if the callback arrives before the constructor's
					// result is assigned, or after destroy has cleared it.
					if (status == TextToSpeech.SUCCESS && tts != null) {
						tts.setLanguage(Locale.CHINA);
					}
				}
			});
		}
	}

	public void stopSpeaking() {
		if (tts != null) {
			tts.stop();
		}
	}

	public void destroy() {
		if (tts != null) {
			// stop cuts off any utterance in progress before shutdown. Nulling the field makes
			// later speak calls no-ops and lets init create a new engine.
			tts.stop();
			tts.shutdown();
			tts = null;
		}
		// Uses the same lock as the synchronized static getInstance, so the two never interleave
		// on the field.
		synchronized (TTSController.class) {
			instance = null;
		}
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		// QUEUE_FLUSH drops any queued prompt, so a new instruction replaces a stale one instead
		// of waiting behind it. The type argument is ignored; every text is spoken the same way,
		// under the utterance id "navi".
		if (tts != null && text != null) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "navi");
		}
	}

	// 其余导航回调不需要播报
	@Override public void onInitNaviFailure() {}
	@Override public void onInitNaviSuccess() {}
	@Override public void onStartNavi(int type) {}
	@Override public void onTrafficStatusUpdate() {}
	@Override public void onLocationChange(AMapNaviLocation location) {}
	@Override public void onEndEmulatorNavi() {}
	@Override public void onArriveDestination() {}
	@Override public void onCalculateRouteSuccess() {}
	@Override public void onCalculateRouteFailure(int errorCode) {}
	@Override public void onReCalculateRouteForYaw() {}
	@Override public void onReCalculateRouteForTrafficJam() {}
	@Override public void onArrivedWayPoint(int wayPointIndex) {}
	@Override public void onGpsOpenStatus(boolean enabled) {}
	@Override public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {}
	@Override public void onNaviInfoUpdate(NaviInfo naviInfo) {}
	@Override public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {}
	@Override public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {}
	@Override public void showCross(AMapNaviCross cross) {}
	@Override public void hideCross() {}
	@Override public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {}
	@Override public void hideLaneInfo() {}
	@Override public void onCalculateMultipleRoutesSuccess(int[] routeIds) {}
	@Override public void notifyParallelRoad(int parallelRoadType) {}
	@Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {}
	@Override public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {}
	@Override public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {}
	@Override public void updateAimlessModeStatistics(AimLessModeStat stat) {}
	@Override public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {}
	@Override public void onPlayRing(int ringType) {}
}
