// Stand-in for the JPush client (the push service can't be had here): the device id and the names of the
// custom-message broadcast; a run delivers a push by broadcasting ACTION_MESSAGE_RECEIVED itself.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    private static boolean debug;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void init(Context context) {
        if (debug) Log.d("JPush", "registration id " + getRegistrationID(context));
    }

    public static String getRegistrationID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
