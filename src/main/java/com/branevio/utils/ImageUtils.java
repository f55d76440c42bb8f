/*
 * Stretches an ImageView to the full screen width and sets a height that keeps its drawable's
 * aspect ratio, so it only has an effect once a drawable is set.
 */
package com.branevio.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片加载完成后按屏幕宽度等比调整 ImageView 高度
 */
public class ImageUtils {

    public static void adjustImageView(Activity activity, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Returning when there is no drawable or its width is not positive keeps the division
        // below from dividing by zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        // Integer arithmetic: a 1080 px screen and a 400×300 drawable give 1080 × 300 / 400 = 810.
        params.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        imageView.setLayoutParams(params);
    }
}
