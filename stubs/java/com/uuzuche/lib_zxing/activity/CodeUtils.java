// Stand-in for lib_zxing's CodeUtils (com.uuzuche.lib_zxing.activity.CodeUtils), which no registry serves: only the
// members the app calls.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

public class CodeUtils {

    /** The scan result of a CaptureFragment. */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /** The torch. The stand-in's camera is a picture file, which has no light to switch. */
    public static void isLightEnable(boolean isEnable) {
    }
}
