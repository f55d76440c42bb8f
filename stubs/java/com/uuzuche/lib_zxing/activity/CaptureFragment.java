// Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing.activity.CaptureFragment), which no registry
// serves: only the members the app calls. The camera is a device, so this scanner takes its picture from the image
// file named by the System property "branevio.camera.image" each time it resumes, shows it, decodes it with zxing
// core and reports onAnalyzeSuccess(bitmap, text). Like a camera that keeps looking, it reports nothing while
// there is no file, no image or no code in it, so the scanner stays open.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileNotFoundException;

public class CaptureFragment extends Fragment {
    public static final String CAMERA_IMAGE = "branevio.camera.image";

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private CameraInitCallBack cameraInitCallBack;
    private ImageView preview;

    public interface CameraInitCallBack {
        /** e is null when the camera (the picture file) is ready. */
        void callBack(Exception e);
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallBack(CameraInitCallBack callBack) {
        this.cameraInitCallBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new ImageView(inflater.getContext());
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        String path = System.getProperty(CAMERA_IMAGE);
        boolean ready = path != null && new File(path).isFile();
        if (cameraInitCallBack != null) {
            cameraInitCallBack.callBack(ready ? null : new FileNotFoundException("no camera picture: " + path));
        }
        final Bitmap bitmap = ready ? BitmapFactory.decodeFile(path) : null;
        preview.setImageBitmap(bitmap);
        final String text = bitmap == null ? null : decode(bitmap);
        // reported after the resume, as a camera reports from its own frames
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (analyzeCallback != null && text != null) {
                    analyzeCallback.onAnalyzeSuccess(bitmap, text);
                }
            }
        });
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
