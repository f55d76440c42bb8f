package com.branevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branevio.backend.Backend;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app tests: each test gets a fresh stand-in backend on a free port and an empty session. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        ApiConfig.BASE_URL = backend.baseUrl();
        UserSession.getInstance().clearUser();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("branevio.camera.image");
        LoadingDialog.getInstance().dismiss();   // the shared dialog must not outlive the test's screens
    }

    /** Points the scanner's camera (branevio.camera.image) at a QR code of text, or at a blank picture when text is null. */
    protected static void cameraSees(String text) throws Exception {
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) img.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
        }
        File png = File.createTempFile("camera", ".png");
        png.deleteOnExit();
        ImageIO.write(img, "png", png);
        System.setProperty("branevio.camera.image", png.getAbsolutePath());
    }

    /** Runs the main looper until cond holds (replies arrive on other threads); fails after 10 s. */
    protected static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
