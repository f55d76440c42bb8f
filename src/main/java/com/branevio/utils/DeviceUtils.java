/*
 * Returns a new map whose only entry is the current screen width in pixels, read from the given
 * context's display metrics.
 */
package com.branevio.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息
 */
public class DeviceUtils {

    /** "screenWidth"：屏幕宽度（px，Integer） */
    public static Map<String, Integer> getScreenInfo(Context context) {
        Map<String, Integer> info = new HashMap<String, Integer>();
        info.put("screenWidth", context.getResources().getDisplayMetrics().widthPixels);
        return info;
    }
}
