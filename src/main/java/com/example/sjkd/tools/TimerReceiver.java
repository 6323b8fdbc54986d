/*
 * Handles the reminder alarm broadcast. When the id extra is "-1" and a reminder PendingIntent
 * exists, it plays the first sound in the pool. While App.tishiI is positive, it re-arms the same
 * alarm one minute later and decrements the count, so the sound repeats until the count runs out.
 */
package com.example.sjkd.tools;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.sjkd.App;

public class TimerReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String id=intent.getStringExtra("id");
		if(id.equals("-1")&&App.keepTishi!=null){
			App.soundPool.play(1, 1, 1, 0, 0, 1); 
			if(App.tishiI>0){
				AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				if(App.keepTishi==null){
					Intent clock=new Intent("ELITOR_CLOCK");
					clock.putExtra("msg","");
					clock.putExtra("id", "-1");
					App.keepTishi=PendingIntent.getBroadcast(context, 0, clock, 0);
				}
				// 一分钟后再次提醒
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+60*1000, App.keepTishi);
				App.tishiI--;
			}
		}
	}
}
