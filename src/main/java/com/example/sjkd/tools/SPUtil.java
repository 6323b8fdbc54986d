/*
 * Stores every value as a string in the single private preferences file "sjkd". put converts with
 * String.valueOf, so 12 is stored as "12" and null as "null". getString returns "" for a key that
 * was never saved.
 */
package com.example.sjkd.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存（一个偏好文件）
 */
public class SPUtil {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("sjkd", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        sp(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }
}
