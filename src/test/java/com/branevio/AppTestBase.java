package com.branevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branevio.backend.Backend;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app tests: each test gets a fresh stand-in backend on a free port and an empty session. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A backend address where nothing listens, for a network that fails. */
    protected static final String UNREACHABLE = "http://127.0.0.1:1/";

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

    /** Runs the looper until the activity has started another one, and returns that intent. */
    protected static Intent next(Activity a) {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The next intent the activity starts, which must be for screen. */
    protected static Intent next(Activity a, Class<?> screen) {
        Intent intent = next(a);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of a view, or null while the view is not there (a fragment not yet added). */
    protected static String text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row at position, once the list is laid out. */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the list down as a user does: the spinner shows and the screen's refresh listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout r) {
        r.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(r, "mListener")).onRefresh();
    }

    /** Sets the image loader up, as HomeFragment does in the app, for screens opened without it. */
    protected static void imageLoaderUp() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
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
