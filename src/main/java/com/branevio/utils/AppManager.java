/*
 * Keeps one process-wide list of activities in the order they were added. Callers use it to find
 * the newest live meal-ordering screen and to close every registered screen at once. Entries leave
 * the list only when exitApp clears it. needRefresh is a plain shared flag that callers set and
 * read.
 */
package com.branevio.utils;

import android.app.Activity;

import com.branevio.activity.OptionalMealActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    /** 切换账户后通知页面刷新 */
    public boolean needRefresh;

    /**
     * Created lazily; synchronized so two threads asking first at the same moment still get one
     * instance.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** 栈中仍存活的点餐页，没有时返回 null */
    public OptionalMealActivity getOptionalMealActivity() {
        // Walks from the end, so the most recently added match wins; screens already finishing or
        // destroyed are passed over, not returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity instanceof OptionalMealActivity && !activity.isFinishing() && !activity.isDestroyed()) {
                return (OptionalMealActivity) activity;
            }
        }
        return null;
    }

    /** 关闭栈中全部 Activity */
    public void exitApp() {
        // Screens already finishing are not finished twice; the list is emptied afterwards, so a
        // later lookup returns null.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
