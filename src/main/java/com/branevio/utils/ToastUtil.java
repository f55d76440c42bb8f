/*
 * Shows a toast whose duration may be given either as a Toast constant or in milliseconds.
 */
package com.branevio.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

    /** duration 为 Toast.LENGTH_SHORT/LENGTH_LONG，或毫秒数（3500 及以上为长提示） */
    public static void show(Context context, String msg, int duration) {
        // LENGTH_SHORT is 0 and LENGTH_LONG is 1, so any larger value is read as milliseconds; for
        // example, 2000 becomes a short toast.
        if (duration > Toast.LENGTH_LONG) {
            duration = duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        }
        Toast.makeText(context, msg, duration).show();
    }
}
