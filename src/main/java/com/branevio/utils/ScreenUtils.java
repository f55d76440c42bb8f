/*
 * Holds the screen width in pixels on an instance created eagerly. screenWidth reads 0 until init
 * runs, and it is a snapshot from that call that nothing updates afterwards.
 */
package com.branevio.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    private static ScreenUtils instance = new ScreenUtils();

    public int screenWidth;

    public static void init(Context context) {
        instance.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static ScreenUtils getInstance() {
        return instance;
    }
}
