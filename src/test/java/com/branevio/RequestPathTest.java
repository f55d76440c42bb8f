/*
 * Checks the request path shared by the screens through the message screen: a subclass records
 * what reaches the reply and failure hooks, then passes each call on. One test needs a reply on
 * the main thread with code 200 and ten data items, the other points the backend at an unreachable
 * address and needs the failure hook. In both, the loading dialog must be hidden afterwards.
 */
package com.branevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.branevio.activity.MessageActivity;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** The request path of every screen (BaseActivity), seen from the message screen. */
public class RequestPathTest extends AppTestBase {

    /** The message screen, with its reply and failure hooks watched. */
    public static class WatchedMessages extends MessageActivity {
        HashMap<String, String> reply;
        Thread replyThread;
        boolean failed;

        @Override
        public void onExchange(HashMap<String, String> map, int which) {
            // The thread is recorded before the call is passed on, so the test can check which
            // thread delivered the reply.
            reply = map;
            replyThread = Thread.currentThread();
            super.onExchange(map, which);
        }

        @Override
        protected void httpError() {
            failed = true;
            super.httpError();
        }
    }

    @Test
    public void replyReachesOnExchangeOnTheMainThread() throws Exception {
        UserSession.getInstance().setUserId("1001");
        WatchedMessages screen = Robolectric.buildActivity(WatchedMessages.class).setup().get();
        waitUntil(() -> screen.reply != null);
        // Replies must arrive on the main looper's thread, since the screen updates its views in
        // this hook.
        assertSame(Looper.getMainLooper().getThread(), screen.replyThread);
        assertEquals("200", screen.reply.get("code"));
        assertTrue(screen.reply.containsKey("message"));
        assertEquals(10, new JSONArray(screen.reply.get("data")).length());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unreachableBackendReachesHttpErrorAndHidesTheLoadingDialog() {
        UserSession.getInstance().setUserId("1001");
        // The base URL is a static field, so setting it here changes where every request made
        // later goes.
        ApiConfig.BASE_URL = UNREACHABLE;
        WatchedMessages screen = Robolectric.buildActivity(WatchedMessages.class).setup().get();
        waitUntil(() -> screen.failed);
        assertEquals(null, screen.reply);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
