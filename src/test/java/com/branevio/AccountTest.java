/*
 * Runs the account screens end to end under Robolectric against the test backend. It covers
 * balance and history paging, binding and changing a card, top-up, month cards and their refund
 * details, setting a pay password, and changing the phone number. Each test starts from the
 * signed-in session that signIn sets. Static helpers find a list's RecyclerView, scroll until a
 * row exists, tap a view and return the Intent it started, and press alert buttons. monthCard and
 * payMonthCard chain these helpers to reach one card's date picker and pay screen.
 */
package com.branevio;

import static com.branevio.LoginTest.alert;
import static com.branevio.LoginTest.open;
import static com.branevio.LoginTest.prefs;
import static com.branevio.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branevio.activity.BindCardActivity;
import com.branevio.activity.CardRefundActivity;
import com.branevio.activity.ChangeCardActivity;
import com.branevio.activity.ChangePhoneActivity;
import com.branevio.activity.ChargeActivity;
import com.branevio.activity.DatePickerActivity;
import com.branevio.activity.MothCardActivity;
import com.branevio.activity.MyAccountActivity;
import com.branevio.activity.MyAccountActivity1;
import com.branevio.activity.PaySuccess2;
import com.branevio.activity.PaySuccessBanlance;
import com.branevio.activity.PaywaysMonthCardActivity;
import com.branevio.activity.R;
import com.branevio.activity.ResetTranPwdActivity;
import com.branevio.activity.SettingActivity;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.datepicker.MonthDateView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Balance and history, cards, top-up, month cards, pay password, phone number. */
public class AccountTest extends AppTestBase {

    /**
     * Runs before each test so every screen sees user 1001 with this name and phone. rechargeShow
     * "1" keeps the top-up entry visible, as topUpHiddenWhenSessionFlagIsZero shows by setting
     * "0".
     */
    @Before
    public void signIn() {
        UserSession s = UserSession.getInstance();
        s.setUserId("1001");
        s.setOrgId("1");
        s.setUserName("张三");
        s.setPhone("13800000001");
        s.setRechargeShow("1");
    }

    static RecyclerView rows(Activity a, int id) {
        View v = a.findViewById(id);
        // A SuperRecyclerView is unwrapped to its inner RecyclerView; any other view is cast
        // directly and must already be a RecyclerView.
        return v instanceof SuperRecyclerView ? ((SuperRecyclerView) v).getRecyclerView() : (RecyclerView) v;
    }

    static int count(Activity a, int id) {
        // Counts adapter items, not laid-out rows, so rows scrolled off screen still count;
        // waiting on this number is how tests know a page has arrived.
        return rows(a, id).getAdapter().getItemCount();
    }

    /** The row at position, once the list has scrolled to it and laid it out. */
    static View row(Activity a, int id, int position) {
        RecyclerView r = rows(a, id);
        // Tries at most 100 times, scrolling and running 20 ms of main-looper time each round. If
        // the row still has no holder, the lookup below returns null and the test fails with a
        // NullPointerException.
        for (int i = 0; i < 100 && r.findViewHolderForAdapterPosition(position) == null; i++) {
            r.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Activity a, int list, int position, int id) {
        return ((TextView) row(a, list, position).findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end, which asks SuperRecyclerView's more-listener for the next page. */
    static void scrollToEnd(Activity a, int id) {
        RecyclerView r = rows(a, id);
        // Jumping to the last item and then scrolling by a large distance leaves the list at its
        // very end, even when the jump alone stops short.
        r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        r.scrollBy(0, 10000);
    }

    static Intent tap(Activity a, int id) {
        // performClick runs the click listener at once, so whatever the click started can be read
        // straight afterwards.
        a.findViewById(id).performClick();
        return next(a);
    }

    static void confirm() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String alertText() {
        AlertDialog d = alert();
        // The message is read before the button closes the dialog, which leaves room for the next
        // submission to raise a fresh alert.
        String msg = shadowOf(d).getMessage().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return msg;
    }

    static void waitToast(String text) {
        // Only the most recent toast is compared, and the check repeats until its text matches.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static ActivityController<MyAccountActivity> account() {
        // setup takes the activity through create, start and resume; waiting for 10 rows means the
        // first history page has loaded.
        ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
        waitUntil(() -> count(c.get(), R.id.recyclerView) == 10);
        return c;
    }

    /** The month card list with the first page loaded, and the date picker of the card at position. */
    static DatePickerActivity monthCard(int position) {
        // The title extra is what the screen shows in its title bar, as
        // monthCardsPageAndBuyWithBalance checks.
        MothCardActivity m = Robolectric.buildActivity(MothCardActivity.class,
                new Intent().putExtra("title", "月卡")).setup().get();
        waitUntil(() -> count(m, R.id.walletfinacinglist_listview) == 10);
        row(m, R.id.walletfinacinglist_listview, position).performClick();
        // The Intent started by the row tap is opened as the date picker for that card.
        return open(DatePickerActivity.class, next(m));
    }

    static PaywaysMonthCardActivity payMonthCard(int position) {
        PaywaysMonthCardActivity p = open(PaywaysMonthCardActivity.class, tap(monthCard(position), R.id.ll_pay));
        // Waits for the three pay-way rows so that later selection checks find them.
        waitUntil(() -> count(p, R.id.recyclerView) == 3);
        return p;
    }

    static boolean selected(Activity a, int position) {
        // Reads the selected state of the check mark in the pay-way row at that position.
        return row(a, R.id.recyclerView, position).findViewById(R.id.iv_select).isSelected();
    }

    @Test
    public void balanceAndHistoryTenAPage() {
        ActivityController<MyAccountActivity> c = account();
        MyAccountActivity a = c.get();
        assertEquals("100.00", text(a, R.id.tv_balance));
        assertEquals("张三", text(a, R.id.tv_name));
        assertEquals("+50.00", rowText(a, R.id.recyclerView, 0, R.id.tv_price));
        assertEquals("-12.00", rowText(a, R.id.recyclerView, 1, R.id.tv_price));
        assertEquals("去绑卡 >", text(a, R.id.tv_changeNum));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_charge).getVisibility());
        scrollToEnd(a, R.id.recyclerView);
        waitUntil(() -> count(a, R.id.recyclerView) == 12);
        // coming back to the screen reloads from the first page
        c.pause().resume();
        waitUntil(() -> count(a, R.id.recyclerView) == 10);
    }

    @Test
    public void aPageLostToTheNetworkIsAskedForAgain() {
        MyAccountActivity a = account().get();
        SuperRecyclerView list = a.findViewById(R.id.recyclerView);
        // Requests now go to an unreachable address, so the next-page request fails; the
        // more-progress view disappearing shows that the failed load has ended.
        ApiConfig.BASE_URL = UNREACHABLE;
        scrollToEnd(a, R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> list.getMoreProgressView().getVisibility() == View.GONE);
        // Once the address is restored, scrolling back to the top and down again has to ask for
        // the same page again, which brings the count to 12.
        ApiConfig.BASE_URL = backend.baseUrl();
        rows(a, R.id.recyclerView).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd(a, R.id.recyclerView);
        waitUntil(() -> count(a, R.id.recyclerView) == 12);
    }

    @Test
    public void balanceOnlyScreenLoadsHistory() {
        MyAccountActivity1 a = Robolectric.buildActivity(MyAccountActivity1.class).setup().get();
        waitUntil(() -> count(a, R.id.recyclerView) == 10);
        assertEquals("100.00", text(a, R.id.tv_balance));
        // The balance-only screen shows name and phone in one text view, separated by a single
        // space.
        assertEquals("张三 13800000001", text(a, R.id.tv_addAddress));
    }

    @Test
    public void topUpHiddenWhenSessionFlagIsZero() {
        UserSession.getInstance().setRechargeShow("0");
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // Checked straight after setup, with no wait for any load, so the session flag alone
        // decides the visibility.
        assertEquals(View.GONE, a.findViewById(R.id.tv_charge).getVisibility());
    }

    @Test
    public void bindACardThenChangeIt() {
        ActivityController<MyAccountActivity> c = account();
        MyAccountActivity a = c.get();
        BindCardActivity bind = open(BindCardActivity.class, tap(a, R.id.tv_changeNum));
        // An empty submit shows a toast and keeps the screen open; a valid number finishes it with
        // a success toast.
        bind.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_cardNo, "6222000011112222");
        bind.findViewById(R.id.tv_submit).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // Resuming the account screen reloads the card. The link text changes, and the number
        // shows in groups of four, each followed by a space, the last group included.
        c.pause().resume();
        waitUntil(() -> "更换绑定 >".equals(text(a, R.id.tv_changeNum)));
        assertEquals("6222 0000 1111 2222 ", text(a, R.id.tv_cardNo));
        // The change screen receives the current number as the cardNo extra and shows it as the
        // old card; resuming the account after the change shows the new number.
        Intent started = tap(a, R.id.tv_changeNum);
        assertEquals("6222000011112222", started.getStringExtra("cardNo"));
        ChangeCardActivity change = open(ChangeCardActivity.class, started);
        assertEquals("6222000011112222", text(change, R.id.tv_cardOld));
        type(change, R.id.et_cardNew, "6222000033334444");
        change.findViewById(R.id.tv_submit).performClick();
        waitUntil(change::isFinishing);
        c.pause().resume();
        waitUntil(() -> "6222 0000 3333 4444 ".equals(text(a, R.id.tv_cardNo)));
    }

    @Test
    public void cardNumbersTheBackendRefuses() {
        // The backend's refusals arrive as alert messages, not toasts, and the bind screen stays
        // open after each one.
        BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class).setup().get();
        type(bind, R.id.et_cardNo, "6222000055556666");
        bind.findViewById(R.id.tv_submit).performClick();
        assertEquals("该卡已被其他用户绑定", alertText());
        type(bind, R.id.et_cardNo, "6222000099990000");
        bind.findViewById(R.id.tv_submit).performClick();
        assertEquals("卡号不存在", alertText());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void topUpWithBalanceReachesResultScreen() {
        ActivityController<MyAccountActivity> c = account();
        ChargeActivity charge = open(ChargeActivity.class, tap(c.get(), R.id.tv_charge));
        waitUntil(() -> count(charge, R.id.recyclerView) == 3);
        // Of the three pay ways, row 0 is selected by default, and tapping it leaves it selected.
        assertTrue(selected(charge, 0));
        charge.findViewById(R.id.tv_chargr).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(charge, R.id.et_chargePrice, "20");
        row(charge, R.id.recyclerView, 0).performClick();
        charge.findViewById(R.id.tv_chargr).performClick();
        // Confirming completes the payment: the charge screen finishes and the result screen
        // opens, and its look-order button only closes that screen.
        confirm();
        PaySuccessBanlance done = open(PaySuccessBanlance.class, next(charge));
        assertTrue(charge.isFinishing());
        assertEquals("支付成功", text(done, R.id.tv_order_stat1));
        done.findViewById(R.id.look_order).performClick();
        assertTrue(done.isFinishing());
        c.pause().resume();
        // 100.00 plus the 20 topped up gives 120.00 once the account screen reloads.
        waitUntil(() -> "120.00".equals(text(c.get(), R.id.tv_balance)));
    }

    @Test
    public void topUpByAlipayEndsUnpaid() {
        ChargeActivity charge = open(ChargeActivity.class, tap(account().get(), R.id.tv_charge));
        waitUntil(() -> count(charge, R.id.recyclerView) == 3);
        // Row 1 is the Alipay way; the payment ends with a "支付失败" toast and the charge screen
        // stays open.
        row(charge, R.id.recyclerView, 1).performClick();
        assertTrue(selected(charge, 1));
        type(charge, R.id.et_chargePrice, "20");
        charge.findViewById(R.id.tv_chargr).performClick();
        waitToast("支付失败");
        assertFalse(charge.isFinishing());
    }

    @Test
    public void monthCardsPageAndBuyWithBalance() {
        MothCardActivity m = Robolectric.buildActivity(MothCardActivity.class,
                new Intent().putExtra("title", "月卡")).setup().get();
        waitUntil(() -> count(m, R.id.walletfinacinglist_listview) == 10);
        assertEquals("月卡", text(m, R.id.tv_title));
        scrollToEnd(m, R.id.walletfinacinglist_listview);
        // The first page holds 10 cards and the second only 1, so the count reaches 11.
        waitUntil(() -> count(m, R.id.walletfinacinglist_listview) == 11);

        DatePickerActivity d = monthCard(0);
        // Card 0 is unpaid at 50.00, so its pay-time row is hidden.
        assertEquals("待支付", text(d, R.id.tv_stat));
        assertEquals("￥50.00", text(d, R.id.tv_totalAmt));
        assertEquals(View.GONE, d.findViewById(R.id.ll_payTime).getVisibility());
        // the calendar shows the card's month; a tap in the third row, fourth column selects that day
        MonthDateView calendar = (MonthDateView) d.findViewById(R.id.monthDateView);
        float cell = calendar.getWidth() / 7f;
        float rowHeight = calendar.getHeight() / 6f;
        // Touching at 3.5 cells across and 2.5 rows down hits the middle of column 3, row 2,
        // counting from 0. The height is divided by 6 because the calendar measures itself six
        // rows tall.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell * 3.5f, rowHeight * 2.5f, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell * 3.5f, rowHeight * 2.5f, 0));
        // The calendar shows the month named in the monthName extra, written as year, a dash, and
        // the zero-based month plus one in two digits.
        assertEquals(d.getIntent().getStringExtra("monthName"),
                String.format("%d-%02d", calendar.getmSelYear(), calendar.getmSelMonth() + 1));
        Calendar first = Calendar.getInstance();
        first.set(calendar.getmSelYear(), calendar.getmSelMonth(), 1);
        // The expected day is row × 7 + column + 1 minus the blanks before the 1st. For example, a
        // month starting on Wednesday (DAY_OF_WEEK 4) has 3 blanks, so 18 − 3 = 15. With 0 to 6
        // blanks the result is always between 12 and 18, so it is always a real day.
        assertEquals(2 * 7 + 3 + 1 - (first.get(Calendar.DAY_OF_WEEK) - 1), calendar.getmSelDay());

        Intent started = tap(d, R.id.ll_pay);
        // The card's price reaches the pay screen as the transPrice extra.
        assertEquals("50.00", started.getStringExtra("transPrice"));
        PaywaysMonthCardActivity pay = open(PaywaysMonthCardActivity.class, started);
        waitUntil(() -> count(pay, R.id.recyclerView) == 3);
        assertTrue(selected(pay, 0));
        pay.findViewById(R.id.tv_chargr).performClick();
        confirm();
        PaySuccess2 done = open(PaySuccess2.class, next(pay));
        assertEquals("支付成功", text(done, R.id.tv_order_stat1));
        Intent back = tap(done, R.id.look_order);
        // The look-order button goes back to the month card list with FLAG_ACTIVITY_CLEAR_TOP,
        // which drops the screens above that list.
        assertEquals(MothCardActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // the card is paid now, and its price was taken from the balance
        assertEquals("已支付", text(monthCard(0), R.id.tv_stat));
        // 100.00 less the card's 50.00 leaves 50.00.
        waitUntil(() -> "50.00".equals(text(account().get(), R.id.tv_balance)));
    }

    @Test
    public void shortBalanceCannotPayAMonthCard() {
        PaywaysMonthCardActivity pay = payMonthCard(1);
        // For card 1, the pay screen shows 300.00 in its balance field and starts with the second
        // pay way selected; tapping the first way does not select it.
        assertEquals("300.00", text(pay, R.id.tv_balance));
        assertFalse(selected(pay, 0));
        assertTrue(selected(pay, 1));
        row(pay, R.id.recyclerView, 0).performClick();
        assertFalse(selected(pay, 0));
        // the pay button takes the Alipay path, which ends unpaid
        pay.findViewById(R.id.tv_chargr).performClick();
        waitToast("支付失败");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void refundDetailsOfAPaidCard() {
        DatePickerActivity d = monthCard(2);
        // Card 2 is already paid with 2 days marked, so its pay row is hidden and the refund entry
        // leads to the refund details.
        assertEquals("已支付", text(d, R.id.tv_stat));
        assertEquals("2天", text(d, R.id.tv_askDay));
        assertEquals(View.GONE, d.findViewById(R.id.ll_pay).getVisibility());
        CardRefundActivity refund = open(CardRefundActivity.class, tap(d, R.id.tv_refund));
        assertEquals("30.00", text(refund, R.id.tv_askAmt));
        assertEquals("余额支付", text(refund, R.id.tv_payWays));
        // The refund screen lists 2 rows; the test checks only the first row's date suffix and the
        // second row's amount.
        assertEquals(2, count(refund, R.id.rl_list));
        assertTrue(rowText(refund, R.id.rl_list, 0, R.id.tv_date).endsWith("-07"));
        assertEquals("15.00", rowText(refund, R.id.rl_list, 1, R.id.tv_price));
    }

    @Test
    public void setThePayPassword() throws Exception {
        PaywaysMonthCardActivity pay = payMonthCard(0);
        // A pay screen reached for card 0 reports "0" in payPwdFlg before any password is set.
        assertEquals("0", pay.payPwdFlg);
        // the pay screens' set-password prompt (never shown by them today) opens the screen for result 10010
        Method prompt = PaywaysMonthCardActivity.class.getDeclaredMethod("showSettingPwd");
        // setAccessible lets reflection call the method whatever its access; viewDialog is the
        // dialog the method shows.
        prompt.setAccessible(true);
        prompt.invoke(pay);
        pay.viewDialog.findViewById(R.id.tv_setpwd).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(pay).getNextStartedActivityForResult();
        // The tap starts the password screen for a result with request code 10010 and isfrist set
        // to true, and that screen then shows the set-password title.
        assertEquals(10010, forResult.requestCode);
        Intent started = forResult.intent;
        assertTrue(started.getBooleanExtra("isfrist", false));
        ResetTranPwdActivity reset = open(ResetTranPwdActivity.class, started);
        assertEquals("设置支付密码", text(reset, R.id.tv_title));
        // Five digits are refused with a toast; six digits are accepted, and the screen finishes
        // with RESULT_OK.
        type(reset, R.id.et_payPwd, "12345");
        reset.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入6位数字支付密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_payPwd, "123456");
        reset.findViewById(R.id.tv_submit).performClick();
        waitUntil(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // the pay screen stays, and the backend now reports a pay password
        shadowOf(pay).receiveResult(started, Activity.RESULT_OK, null);
        assertFalse(pay.isFinishing());
        // A fresh pay screen loads the flag again and now sees "1".
        PaywaysMonthCardActivity again = payMonthCard(0);
        assertEquals("1", again.payPwdFlg);
    }

    @Test
    public void changePhoneWithSmsCode() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The change-phone screen opens from settings and shows the session phone that signIn set.
        ChangePhoneActivity a = open(ChangePhoneActivity.class, tap(settings, R.id.ll_changePhone));
        assertEquals("13800000001", text(a, R.id.tv_phone));
        View send = a.findViewById(R.id.forgetpassword_setpassword_sendcode);
        // Seven digits are refused before any request is sent; eleven digits send the code, after
        // which the send button stops being clickable.
        type(a, R.id.forgetpassword_setpassword__mobileinput, "1391111");
        send.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.forgetpassword_setpassword__mobileinput, "13911112222");
        send.performClick();
        waitToast("短信验证码发送成功，请注意查收");
        assertFalse(send.isClickable());
        // a wrong code is refused by the backend
        type(a, R.id.forgetpassword_setpassword_smgcode, "000000");
        a.findViewById(R.id.forgetpassword_setpassword_submit).performClick();
        assertEquals("验证码错误", alertText());
        // backend.smsCode returns the code the test backend issued for that number.
        type(a, R.id.forgetpassword_setpassword_smgcode, backend.smsCode("13911112222"));
        a.findViewById(R.id.forgetpassword_setpassword_submit).performClick();
        waitUntil(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After success, the new number is stored both in the session and in the login_name entry
        // of the login_user_id preferences.
        assertEquals("13911112222", UserSession.getInstance().getPhone());
        assertEquals("13911112222", prefs("login_user_id").getString("login_name", ""));
    }
}
