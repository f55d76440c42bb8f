/*
 * Covers the home-page scan entry and the pay screen it leads to. Each test signs in a seeded user
 * with camera permission, opens MainActivity, taps the scan entry and feeds the scanner the
 * canteen code, which starts PaywaysActivity for a 12.00 type-1 meal. Alipay and WeChat payments
 * end unpaid with a toast; a WeChat success is then sent by hand to the WeChat entry screen, and
 * resuming the pay screen opens the canteen receipt.
 */
package com.branevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.branevio.activity.BaseActivity;
import com.branevio.activity.CaptureActivity1;
import com.branevio.activity.MainActivity;
import com.branevio.activity.PaySuccessCantee;
import com.branevio.activity.PaywaysActivity;
import com.branevio.activity.R;
import com.branevio.activity.wxapi.WXPayEntryActivity;
import com.branevio.home.HomeFragment;
import com.branevio.session.UserSession;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The canteen QR scan from the home page, and Alipay / WeChat payments, which stay unpaid here. */
public class ScanAndPayTest extends AppTestBase {

    @Before
    public void signedIn() {
        // The home fragment is static, so it is cleared for each test's new MainActivity; the
        // camera permission lets the scanner start.
        HomeFragment.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UserSession s = UserSession.getInstance();
        s.setUserId("1001");
        s.setUserName("张三");
        s.setPhone("13800000001");
        s.setRoleType("1");
    }

    /** Taps the home page's scan entry and opens the scanner it starts. */
    private CaptureActivity1 openScanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home banner's adapter having pages shows the home view is built and its scan entry
        // can be tapped.
        waitUntil(() -> ((ViewPager) HomeFragment.getInstance().getView().findViewById(R.id.vp)).getAdapter().getCount() > 0);
        HomeFragment.getInstance().getView().findViewById(R.id.ll_coupon).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity1.class.getName(), scan.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity1.class, scan).setup().get();
    }

    /** Scans the seeded canteen's code from the home page and returns the pay screen it opens. */
    private PaywaysActivity scanCanteenCode() throws Exception {
        cameraSees("CANTEEN-001");
        CaptureActivity1 scanner = openScanner();
        // A one-element array lets the lambda store the intent it finds, as a lambda cannot assign
        // a local variable.
        Intent[] pay = new Intent[1];
        waitUntil(() -> (pay[0] = shadowOf(scanner).getNextStartedActivity()) != null);
        assertEquals(PaywaysActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals("1", pay[0].getStringExtra("mealType"));
        assertEquals("12.00", pay[0].getStringExtra("transPrice"));
        // The scanner closes itself once it has started the pay screen.
        assertTrue(scanner.isFinishing());
        return Robolectric.buildActivity(PaywaysActivity.class, pay[0]).setup().get();
    }

    /** Chooses the pay type at position (the seed's order: balance, Alipay, WeChat) and taps pay. */
    private void payWith(PaywaysActivity pay, int position) {
        RecyclerView types = pay.findViewById(R.id.recyclerView);
        // Children are laid-out views, so the wait lasts until all three pay types are drawn
        // before one is tapped.
        waitUntil(() -> types.getChildCount() == 3);
        types.getChildAt(position).performClick();
        pay.findViewById(R.id.tv_chargr).performClick();
    }

    @Test
    public void canteenCodeScannedFromHomeOpensPayScreen() throws Exception {
        PaywaysActivity pay = scanCanteenCode();
        assertEquals("12.00", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
    }

    @Test
    public void alipayPaymentEndsUnpaid() throws Exception {
        PaywaysActivity pay = scanCanteenCode();
        payWith(pay, 1);
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void wechatPaymentEndsUnpaid() throws Exception {
        PaywaysActivity pay = scanCanteenCode();
        payWith(pay, 2);
        waitUntil(() -> "请下载最新版微信后支付".equals(ShadowToast.getTextOfLatestToast()));
        // The WeChat result flag stays "0" when WeChat cannot be used.
        assertEquals("0", PaywaysActivity.wxpaysuccess);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void wechatSuccessReportedToTheEntryScreenOpensTheReceipt() throws Exception {
        ActivityController<PaywaysActivity> pay = Robolectric.buildActivity(PaywaysActivity.class, scanCanteenCode().getIntent()).setup();
        BaseActivity.payTag = "1";   // as PaywaysActivity sets it before sending the WeChat request
        // Pausing first mirrors leaving for WeChat, so the result is acted on only when the pay
        // screen resumes.
        pay.pause();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        // An ERR_OK response makes the entry screen close itself; the receipt is opened only by
        // the pay screen on resume, which also sets the flag back to "0".
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        pay.resume();
        assertEquals(PaySuccessCantee.class.getName(), shadowOf(pay.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", PaywaysActivity.wxpaysuccess);
    }
}
