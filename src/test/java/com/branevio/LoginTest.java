/*
 * Robolectric tests for the login screen and the screens reached from it, plus the static helpers
 * that LoginMineTest reuses. login builds LoginActivity, fills in both fields and clicks the
 * button. The result is then read from the next started intent, or from an alert when login is
 * refused, and loginToMine carries on into MainActivity and its Mine tab. Several pieces of state
 * persist within a test and are asserted on: the app's SharedPreferences files, the UserSession
 * and AppManager singletons, and the backend object that supplies version data and SMS codes.
 */
package com.branevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branevio.activity.CaptureActivity;
import com.branevio.activity.ChangeLoginNumAct;
import com.branevio.activity.ForgetPasswordActivity;
import com.branevio.activity.LoginActivity;
import com.branevio.activity.LotteryActivity;
import com.branevio.activity.MainActivity;
import com.branevio.activity.ManagerActivity;
import com.branevio.activity.R;
import com.branevio.activity.ServiceWebViewActivity;
import com.branevio.activity.WebviewActivity1;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.home.HomeFragment;
import com.branevio.home.MineFragment;
import com.branevio.session.UserSession;
import com.branevio.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, update prompt, web pages, forgotten password, account switch, manager list, home key. */
public class LoginTest extends AppTestBase {
    /** The tab fragments are app-wide singletons; a new main screen needs ones not attached to an earlier test's. */
    @Before
    public void freshTabs() {
        HomeFragment.instance = null;
        MineFragment.instance = null;
    }

    /**
     * PWD has six characters, the shortest length the login screen accepts. MANAGER logs in to
     * ManagerActivity rather than the main screen.
     */
    static final String USER = "13800000001", MANAGER = "13700000006", GROUP_MANAGER = "13700000007", PWD = "123456";

    static SharedPreferences prefs(String file) {
        // The file names are the ones the app writes to, so tests read and check exactly what the
        // app stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static <T extends Activity> T open(Class<T> cls, Intent started) {
        // The target is asserted first, so a wrong screen fails with a clear class-name mismatch.
        // setup() then takes the screen through create, start and resume and makes it visible.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** The latest dialog once it is an AlertDialog showing (the loading dialog is a ProgressDialog). */
    static AlertDialog alert() {
        // ProgressDialog is a subclass of AlertDialog, so the instanceof AlertDialog check alone
        // would also match the loading dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Launches the login screen, ticks the agreement if the first run unticked it, logs in. */
    static LoginActivity login(String phone, String pwd) {
        // The key is checked before the screen is built, so the answer reflects the state before
        // this launch.
        boolean firstRun = !prefs("login_user_id").contains("isShowProto");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On later runs no click is made, and the agreement is left as it was.
        if (firstRun) a.findViewById(R.id.iv_readfile).performClick();
        type(a, R.id.login_useridEdittext, phone);
        type(a, R.id.login_passwordEdittext, pwd);
        // The helper returns without waiting for the login reply. Callers await the outcome
        // through next or alert.
        a.findViewById(R.id.login_loginbt).performClick();
        return a;
    }

    /** Logs in, opens the main screen (home tab) and taps the Mine tab. */
    static ActivityController<MainActivity> loginToMine(String phone, String pwd) {
        // The login's outcome is the intent it starts, and for USER that must be the main screen.
        Intent started = next(login(phone, pwd));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, started).setup();
        // The home tab is awaited before Mine is tapped, so the tab switch does not overlap the
        // initial home load.
        waitUntil(() -> HomeFragment.getInstance().isResumed());
        c.get().findViewById(R.id.tv_tabMine).performClick();
        // The name the Mine page shows for the logged-in user only appears once its data has
        // loaded. Callers can then read counts and balance straight away.
        waitUntil(() -> "张三".equals(text(c.get(), R.id.myInfoTextViewName)));
        return c;
    }

    @Test
    public void ordinaryUserLogsInToMain() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // first run: the protocol dialog is shown and the agreement is unticked
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is identified by its protocol text view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_protocol_dialog));
        type(a, R.id.login_useridEdittext, USER);
        type(a, R.id.login_passwordEdittext, PWD);
        a.findViewById(R.id.login_loginbt).performClick();
        // Without the agreement ticked, login stops at a toast and starts nothing.
        assertEquals("请同意用户隐私协议", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.iv_readfile).performClick();
        a.findViewById(R.id.login_loginbt).performClick();

        Intent main = next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
        UserSession s = UserSession.getInstance();
        // 1001 is the user id the backend assigns to USER, and it is also what is saved as
        // currentUserId.
        assertEquals("1001", s.getUserId());
        assertEquals(USER, s.getPhone());
        assertEquals("1001", prefs("login_user_id").getString("currentUserId", ""));
        // The password is kept in login_user_id, while the Status_0 entry in ingoreList holds only
        // the phone.
        assertEquals(PWD, prefs("login_user_id").getString("password", ""));
        assertEquals(USER, prefs("ingoreList").getString("Status_0", ""));   // the login record keeps no password
    }

    @Test
    public void rejectedLoginShowsBackendMessage() {
        // "12345" has five characters, which is below the six-to-eighteen range, so the toast
        // about length appears.
        LoginActivity a = login(USER, "12345");
        assertEquals("密码长度必须在6到18位", ShadowToast.getTextOfLatestToast());
        type(a, R.id.login_passwordEdittext, "wrong-password");
        a.findViewById(R.id.login_loginbt).performClick();
        // A wrong password comes back as the backend's message in an alert. No screen is started
        // and no session is set.
        assertEquals("手机号或密码错误", shadowOf(alert()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(UserSession.getInstance().getUserId());
        // back leaves the app
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Because back was handled, onKeyDown returned true and the login screen finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void managerLogsInToOrderListAndDials() {
        ManagerActivity m = open(ManagerActivity.class, next(login(MANAGER, PWD)));
        assertEquals("0", m.getIntent().getStringExtra("isTg"));
        RecyclerView list = (RecyclerView) m.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView only creates its child views after measure and layout, so without these
        // calls getChildAt(0) would be null. A height of 2000 is enough to lay out the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        TextView phone = (TextView) list.getChildAt(0).findViewById(R.id.tv_phone);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_ordertime)).getText().toString().startsWith("下单时间: "));
        phone.performClick();
        Intent dial = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is "tel:" followed by the row's phone text with surrounding spaces trimmed.
        assertEquals("tel:" + phone.getText().toString().trim(), dial.getData().toString());
        m.findViewById(R.id.tv_scan).performClick();
        Intent scan = shadowOf(m).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan screen is opened with type "0", the same value as isTg above.
        assertEquals("0", scan.getStringExtra("type"));
    }

    @Test
    public void updatePromptTypeTwoRecordsSkippedVersion() {
        // The backend now announces version 9.9 with update type 2, a download URL and a
        // description. Every login in this test sees it.
        backend.setVersion(2, "9.9", "http://127.0.0.1/app.apk", "新版本说明");
        LoginActivity a = login(USER, PWD);
        AlertDialog update = alert();
        assertEquals("新版本说明", shadowOf(update).getMessage().toString());
        // Declining the prompt lets the login continue to the main screen.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("9.9", prefs("PUBLIC_PARAMS").getString("latestVersion", ""));
        // Declining stores the announced version together with status 1. The second login below
        // then finds 9.9 already recorded and goes straight to the main screen.
        assertEquals(1, prefs("PUBLIC_PARAMS").getInt("appUpdateStadus", 0));
        // the same version is not prompted again
        LoginActivity again = login(USER, PWD);
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void updatePromptTypeOneOpensDownload() {
        backend.setVersion(1, "9.9", "http://127.0.0.1/app.apk", "");
        LoginActivity a = login(USER, PWD);
        AlertDialog update = alert();
        // With an empty description, the dialog falls back to a fixed default message.
        assertEquals("发现新版本，建议升级！", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app.apk", view.getDataString());
        // Accepting the prompt opens the download URL through ACTION_VIEW, and the login screen
        // stays open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void webPagesShowTheirUrl() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tv_protocol).performClick();
        ServiceWebViewActivity web = open(ServiceWebViewActivity.class, shadowOf(a).getNextStartedActivity());
        // getLastLoadedUrl reports the URL the screen passed to its WebView.
        assertEquals(ApiConfig.PROTOCOL_URL, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.imageViewBack).performClick();
        assertTrue(web.isFinishing());
        // Both screens take their page from the "url" extra.
        for (Class<? extends Activity> cls : new Class[]{WebviewActivity1.class, LotteryActivity.class}) {
            Activity page = Robolectric.buildActivity(cls, new Intent(a, cls).putExtra("url", "http://127.0.0.1/p")).setup().get();
            assertEquals("http://127.0.0.1/p", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void forgottenPasswordIsReset() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.login_forgetpassword).performClick();
        ForgetPasswordActivity f = open(ForgetPasswordActivity.class, shadowOf(a).getNextStartedActivity());
        type(f, R.id.forgetpassword_setpassword__mobileinput, USER);
        f.findViewById(R.id.forgetpassword_setpassword_sendcode).performClick();
        // The code is sent asynchronously. The backend records it per phone, so the test can wait
        // for it and then type it in.
        waitUntil(() -> backend.smsCode(USER) != null);
        type(f, R.id.forgetpassword_setpassword_smgcode, backend.smsCode(USER));
        type(f, R.id.forgetpassword_setpassword_password, "654321");
        f.findViewById(R.id.forgetpassword_setpassword_submit).performClick();
        waitUntil(f::isFinishing);

        login(USER, PWD);
        // After the reset, the old password is refused with the same message used for wrong
        // credentials.
        assertEquals("手机号或密码错误", shadowOf(alert()).getMessage().toString());
        assertEquals(MainActivity.class.getName(), next(login(USER, "654321")).getComponent().getClassName());
    }

    @Test
    public void accountSwitchIsKeptForNextLogin() {
        ActivityController<MainActivity> mc = loginToMine(USER, PWD);
        MainActivity main = mc.get();
        main.findViewById(R.id.tv_changeNum).performClick();
        ChangeLoginNumAct change = open(ChangeLoginNumAct.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) change.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The switch list has exactly one other account for USER.
        assertEquals(1, list.getAdapter().getItemCount());
        // needRefresh is cleared first, so the assertion below shows that the switch itself set
        // it.
        AppManager.getInstance().needRefresh = false;
        list.getChildAt(0).performClick();
        assertTrue(change.isFinishing());
        assertTrue(AppManager.getInstance().needRefresh);
        assertEquals("1002", UserSession.getInstance().getUserId());
        assertEquals("1002", prefs("login_user_id").getString("currentUserId", ""));
        // the Mine page reloads for the new account when the main screen resumes
        String org1 = text(main, R.id.myInfoTextViewcompany);
        // Pausing and resuming the main screen makes the Mine page reload, and the company field
        // changes to the new account's.
        mc.pause().resume();
        waitUntil(() -> !text(main, R.id.myInfoTextViewcompany).equals(org1));

        // After the session is cleared, logging in again as USER lands on 1002. This shows the
        // switched account is restored from currentUserId.
        UserSession.getInstance().clearUser();
        next(login(USER, PWD));
        assertEquals("1002", UserSession.getInstance().getUserId());
    }

    @Test
    public void homeKeyIsRecorded() {
        Context app = RuntimeEnvironment.getApplication();
        // A system-dialog close broadcast with reason "homekey" is how a home-key press arrives.
        // The app answers it by writing to the onbackground preferences.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitUntil(() -> prefs("onbackground").getBoolean("OUT", false));
        assertTrue(prefs("onbackground").getBoolean("HOMEOUT", false));
        // outTime is stored as a string, and any positive number passes.
        assertTrue(Long.parseLong(prefs("onbackground").getString("outTime", "0")) > 0);
    }
}
