/*
 * Keeps a process-wide list of open activities. BaseActivity adds each screen on create and
 * removes it on destroy, so finishAllActivity can close every tracked screen at once.
 */
package com.example.sjkd.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面管理
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy because finishing can lead to removeActivity changing the list during
        // the loop; clear then drops any entries that remain.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
