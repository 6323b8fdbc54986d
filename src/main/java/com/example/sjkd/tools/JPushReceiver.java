/*
 * Handles custom push messages. A payload with "id" is a new order: it rings and arms a reminder
 * alarm unless the "msg" preference "isOpen" is false, and then shows the order. A payload with
 * "name" reports who took an order. Each is passed to the live main screen through
 * App.mainActivity when that exists; otherwise MainActivity is launched with the fields as extras.
 * Broadcasts with other actions are ignored.
 */
package com.example.sjkd.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.jpush.android.api.JPushInterface;

import com.example.sjkd.App;
import com.example.sjkd.R;
import com.example.sjkd.ui.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送自定义消息：{"id"} 新订单（配送员），{"name","phone"} 接单的配送员（发单人）
 */
public class JPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			return;
		try {
			// A malformed extras string ends in the JSONException handler, so the message is
			// logged and dropped.
			JSONObject extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
			Intent main = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// "id" is checked first, so a payload carrying both id and name is handled only as a
			// new order.
			if (extras.has("id")) {
				String id = extras.getString("id");
				// The reminder defaults to on when the preference has never been written.
				if (context.getSharedPreferences("msg", Context.MODE_PRIVATE).getBoolean("isOpen", true))
					remind(context);
				if (App.mainActivity != null)
					App.mainActivity.startPop(id);
				else
					context.startActivity(main.putExtra("id", id));
			} else if (extras.has("name")) {
				// phone is optional and becomes "" when absent; name is known to exist from the
				// has check.
				String name = extras.getString("name"), phone = extras.optString("phone");
				if (App.mainActivity != null)
					App.mainActivity.showCaurierMessage(name, phone);
				else
					context.startActivity(main.putExtra("name", name).putExtra("phone", phone));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 来单即响一次，之后TimerReceiver每分钟再响一次，共App.tishiI+1次
	private void remind(Context context) {
		if (App.soundPool == null) {
			// 主界面还没打开过：照主界面的方式载入来单声音，载入后播放
			App.soundPool = new SoundPool(12, AudioManager.STREAM_SYSTEM, 5);
			App.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Plays the sample that has just finished loading at full volume on both
					// channels, with no loop and at normal rate.
					soundPool.play(sampleId, 1, 1, 0, 0, 1);
				}
			});
			App.soundPool.load(context, R.raw.efef, 1);
		} else {
			App.soundPool.play(1, 1, 1, 0, 0, 1);
		}
		// Reset on each new order, so a new order restarts the reminder count.
		App.tishiI = 4;
		Intent clock = new Intent("ELITOR_CLOCK").setClass(context, TimerReceiver.class);
		clock.putExtra("msg", "");
		clock.putExtra("id", "-1");
		// Same request code and intent each time, so a matching PendingIntent is reused rather
		// than a second one being created.
		App.keepTishi = PendingIntent.getBroadcast(context, 0, clock, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// One-shot alarm 60 000 ms from now; RTC_WAKEUP lets it fire while the device sleeps.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, App.keepTishi);
	}
}
