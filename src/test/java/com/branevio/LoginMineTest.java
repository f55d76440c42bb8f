/*
 * Robolectric tests that log in as the ordinary user, reach the Mine tab of the main screen, and
 * drive the entries found there: tab switching, the Mine page's links, logout, settings, feedback
 * and coupons. Each test starts from loginToMine or open in LoginTest. tap clicks a view and hands
 * back the intent that the click started, and target reduces that intent to a class name so it can
 * be compared. The static tab fragments are cleared before every test, because each test builds
 * its own main screen.
 */
package com.branevio;

import static com.branevio.LoginTest.PWD;
import static com.branevio.LoginTest.USER;
import static com.branevio.LoginTest.alert;
import static com.branevio.LoginTest.loginToMine;
import static com.branevio.LoginTest.open;
import static com.branevio.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.branevio.activity.ChangeLoginNumAct;
import com.branevio.activity.ChangePhoneActivity;
import com.branevio.activity.EditSuggestionActivity;
import com.branevio.activity.LoginActivity;
import com.branevio.activity.MainActivity;
import com.branevio.activity.MessageActivity;
import com.branevio.activity.MyAccountActivity;
import com.branevio.activity.MyAccountActivity1;
import com.branevio.activity.MyCouponActivity;
import com.branevio.activity.MySuggestionActivity;
import com.branevio.activity.R;
import com.branevio.activity.ServiceWebViewActivity;
import com.branevio.activity.SettingActivity;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.home.HomeFragment;
import com.branevio.home.MineFragment;
import com.branevio.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the Mine page, settings, feedback and coupons. */
public class LoginMineTest extends AppTestBase {
    @Before
    public void freshTabs() {
        // These are the same resets LoginTest makes. They are repeated here because each test
        // class runs its own @Before methods.
        HomeFragment.instance = null;
        MineFragment.instance = null;
    }

    /** Taps a view and returns the screen it starts. */
    static Intent tap(Activity a, int id) {
        // performClick runs the listener at once. getNextStartedActivity then removes the oldest
        // queued intent, or returns null when none is queued, so several taps on one activity each
        // read their own start in order.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String target(Intent i) {
        // getComponent is null for implicit intents such as a dial or view action, so target only
        // suits explicit ones and would throw otherwise.
        return i.getComponent().getClassName();
    }

    @Test
    public void mainTabsFollowTabIndex() {
        ActivityController<MainActivity> c = loginToMine(USER, PWD);
        // loginToMine ends on the Mine tab, so only Mine is attached at this point.
        assertTrue(MineFragment.getInstance().isAdded() && !HomeFragment.getInstance().isAdded());
        c.get().findViewById(R.id.tv_tabHome).performClick();
        // The swap to the home tab is waited for rather than asserted right away, because the
        // fragments are not attached within the click itself.
        waitUntil(() -> HomeFragment.getInstance().isAdded() && !MineFragment.getInstance().isAdded());
        // a screen that returns to the main screen with tabIndex 1 (the pay result) shows the Mine page again
        c.newIntent(new Intent(c.get(), MainActivity.class).putExtra("tabIndex", 1));
        // newIntent delivers the intent to the existing MainActivity instead of creating a new
        // one, so tabIndex 1 must switch the tab back on the live screen.
        waitUntil(() -> MineFragment.getInstance().isAdded() && !HomeFragment.getInstance().isAdded());
    }

    @Test
    public void minePageShowsInfoOpensEntriesAndLogsOut() {
        MainActivity main = loginToMine(USER, PWD).get();
        assertEquals(USER, text(main, R.id.myInfoTextViewTelphone));
        // The count must agree with the coupon list that couponsListMatchesMineCount loads.
        assertEquals("2", text(main, R.id.tv_counponNum));
        assertTrue(text(main, R.id.tv_balance).endsWith("元"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_mySuggestion).getVisibility());

        assertEquals(MessageActivity.class.getName(), target(tap(main, R.id.ll_message)));
        assertEquals(MyCouponActivity.class.getName(), target(tap(main, R.id.ll_mcounpon)));
        assertEquals(SettingActivity.class.getName(), target(tap(main, R.id.iv_setting)));
        assertEquals(MySuggestionActivity.class.getName(), target(tap(main, R.id.ll_mySuggestion)));
        assertEquals(ChangeLoginNumAct.class.getName(), target(tap(main, R.id.tv_changeNum)));
        // Only one of the two card entries is visible, depending on the account's card state. The
        // test taps whichever one is shown, and both must open MyAccountActivity.
        int cardEntry = main.findViewById(R.id.tv_bindCard).getVisibility() == View.VISIBLE ? R.id.tv_bindCard : R.id.ll_card;
        Intent account = tap(main, cardEntry);
        assertEquals(MyAccountActivity.class.getName(), target(account));
        // The account screen is built from the very intent the tap produced, so any extras it
        // carries reach the screen that shows the address.
        assertEquals("北京市 朝阳区", text(Robolectric.buildActivity(MyAccountActivity.class, account).setup().get(), R.id.tv_addAddress));
        assertEquals(MyAccountActivity1.class.getName(), target(tap(main, R.id.tv_balance)));
        Intent privacy = tap(main, R.id.ll_personal_yinsi);
        assertEquals(ServiceWebViewActivity.class.getName(), target(privacy));
        assertEquals(ApiConfig.PRIVACY_URL, privacy.getStringExtra("url"));
        // These two pages have no constant to compare against, so their URLs are only checked to
        // start with http.
        for (int id : new int[]{R.id.ll_myService, R.id.ll_personal_qa}) {
            Intent web = tap(main, id);
            assertEquals(ServiceWebViewActivity.class.getName(), target(web));
            assertTrue(web.getStringExtra("url").startsWith("http"));
        }

        main.findViewById(R.id.mineTextViewExit).performClick();
        // Confirming the logout dialog triggers the logout. Cancelling it would leave the session
        // in place.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), target(login));
        // The flag is tested as a bit in the intent's flag mask, so other flags may also be set.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(UserSession.getInstance().getUserId());
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsOpenChangePhone() {
        MainActivity main = loginToMine(USER, PWD).get();
        SettingActivity setting = open(SettingActivity.class, tap(main, R.id.iv_setting));
        assertEquals(ChangePhoneActivity.class.getName(), target(tap(setting, R.id.ll_changePhone)));
        setting.findViewById(R.id.imageViewBack).performClick();
        assertTrue(setting.isFinishing());
    }

    /** Mine page -> feedback entry -> the edit screen. */
    static EditSuggestionActivity openFeedback() {
        // Each call performs a full new login before walking to the edit screen.
        MainActivity main = loginToMine(USER, PWD).get();
        MySuggestionActivity mine = open(MySuggestionActivity.class, tap(main, R.id.ll_mySuggestion));
        return open(EditSuggestionActivity.class, tap(mine, R.id.ll_editSuggestion));
    }

    @Test
    public void feedbackIsSaved() {
        EditSuggestionActivity edit = openFeedback();
        edit.findViewById(R.id.tv_submit).performClick();
        // An empty submit is refused with a toast and the screen stays open.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_evalueContent, "菜品很好，希望多些素菜");
        edit.findViewById(R.id.tv_submit).performClick();
        // A submission with content finishes the screen only after a reply comes back, so the
        // finish is waited for.
        waitUntil(edit::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
    }

    @Test
    public void feedbackRefusesEmoji() {
        EditSuggestionActivity edit = openFeedback();
        EditText content = (EditText) edit.findViewById(R.id.et_evalueContent);
        // The text ends in a surrogate pair. The expected result is that the whole field is
        // emptied, not only the emoji removed.
        content.setText("好吃\uD83D\uDE00");
        assertEquals("", content.getText().toString());
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
        content.setText("好吃");
        // A single symbol outside the surrogate range is also refused when appended. In that case
        // the earlier text stays, unlike the setText case above.
        content.append("\u2600");
        assertEquals("好吃", content.getText().toString());
    }

    @Test
    public void couponsListMatchesMineCount() {
        MainActivity main = loginToMine(USER, PWD).get();
        // parseInt throws if the Mine page shows anything but a plain integer.
        int count = Integer.parseInt(text(main, R.id.tv_counponNum));
        MyCouponActivity coupons = open(MyCouponActivity.class, tap(main, R.id.ll_mcounpon));
        ListView list = (ListView) coupons.findViewById(R.id.lv_coupon);
        // The adapter is only set once the coupon data arrives.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(count, list.getAdapter().getCount());
        // The "no info" view is hidden whenever the list has items.
        assertEquals(View.GONE, coupons.findViewById(R.id.tv_noinfo).getVisibility());
        // Items are maps, and the amount field starts with the fullwidth yen sign. getItem(0)
        // needs the list to hold at least one coupon.
        assertTrue(String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("amt")).startsWith("￥"));
    }
}
