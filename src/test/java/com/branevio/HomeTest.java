/*
 * Exercises the home tab of MainActivity and the screens it opens. openHome fills UserSession as a
 * login would, builds MainActivity and keeps the HomeFragment's root view in home, where v looks
 * views up and tapIcon finds grid cells by label. The user id picks the backend's data, as the
 * tests here show: 1001 has full data, 1002 has no banners, lottery or scan ordering, 2001 is the
 * test account, and 3001 has no orders or messages. freshHome and stopBannerTimer reset the static
 * fragment, the saved preferences and the banner timer around each test so one home page cannot
 * leak into the next. A few tests drive adapters directly to check how rows bind.
 */
package com.branevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import com.branevio.activity.CaptureActivity1;
import com.branevio.activity.ChangeLoginNumAct;
import com.branevio.activity.EmptyActivity;
import com.branevio.activity.GroupZSActivity;
import com.branevio.activity.HallMealActivity;
import com.branevio.activity.LotteryActivity;
import com.branevio.activity.MainActivity;
import com.branevio.activity.MessageActivity;
import com.branevio.activity.MothCardActivity;
import com.branevio.activity.NutritionActivity;
import com.branevio.activity.OnLineActivity;
import com.branevio.activity.OptionalMealActivity;
import com.branevio.activity.R;
import com.branevio.activity.ServiceWebViewActivity;
import com.branevio.activity.TakeMealsActivity;
import com.branevio.activity.WebviewActivity1;
import com.branevio.adapter.MessageAdapter;
import com.branevio.adapter.MonthCardAdapter;
import com.branevio.adapter.NutritionAdapter;
import com.branevio.adapter.OrderBillAdapter;
import com.branevio.bean.MessageBean;
import com.branevio.bean.MonthCardBean;
import com.branevio.bean.NutritionBean;
import com.branevio.bean.OrderBillBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.home.HomeFragment;
import com.branevio.session.UserSession;
import com.branevio.view.recycler.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/** The home page (HomeFragment in MainActivity) and the screens it opens, against the stand-in backend. */
public class HomeTest extends AppTestBase {
    /**
     * Set by openHome or by tests that build MainActivity themselves; tests that open a single
     * screen leave it null.
     */
    private MainActivity main;
    private View home;

    @Before
    public void freshHome() {
        // Cleared so the static field cannot hand back a fragment from an earlier test.
        HomeFragment.instance = null;
        // Wipes this preferences file so state saved by an earlier test does not carry over;
        // closedMarqueeStaysClosedAndRedPackageShowsOnce needs a clean start.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_user_id", Context.MODE_PRIVATE).edit().clear().commit();
        // Camera is granted by default; scanOpensTheScannerAfterTheCameraPermission revokes it
        // where it needs to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopBannerTimer() {
        if (HomeFragment.instance != null) {   // the app's one home page never stops it; each test makes its own
            ((ScheduledExecutorService) ReflectionHelpers.getField(HomeFragment.instance, "bannerScheduler")).shutdownNow();
        }
    }

    /** Sets the session as LoginActivity does for the chosen account, opens the home tab and waits for home/page. */
    private void openHome(String userId, String userName, String phone) {
        UserSession s = UserSession.getInstance();
        s.setUserId(userId);
        s.setUserName(userName);
        s.setPhone(phone);
        // Every home test runs with role type "1".
        s.setRoleType("1");
        // setup runs create, start and resume, so the fragment's view exists; the wait below then
        // holds until the banner pages have loaded.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = HomeFragment.getInstance().getView();
        waitUntil(() -> pager().getAdapter().getCount() > 0);
    }

    /**
     * The generic return lets callers assign to any View type without a cast; a wrong type fails
     * with a ClassCastException.
     */
    private <T extends View> T v(int id) {
        return home.findViewById(id);
    }

    private ViewPager pager() {
        return v(R.id.vp);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the service-grid cell with this title. */
    private void tapIcon(String title) {
        // Each cell is built through getView only to read its label; a title not found fails the
        // test.
        GridView grid = v(R.id.mygridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (title.equals(text(cell.findViewById(R.id.tv_name)))) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no icon " + title);
    }

    private static void toastIs(String text) {
        // Toasts come after replies on other threads, so this waits instead of reading the latest
        // toast once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dashboardShowsNameAndBadgeAndOpensAccountsAndMessages() {
        openHome("1001", "张三", "13800000001");
        assertEquals("张三", text(v(R.id.tv_name)));
        assertEquals(View.VISIBLE, v(R.id.message_num).getVisibility());
        v(R.id.tv_name).performClick();
        // next also checks the started screen's class, so each tap must open exactly the screen
        // named.
        next(main, ChangeLoginNumAct.class);
        v(R.id.rl_message).performClick();
        next(main, MessageActivity.class);
    }

    @Test
    public void closedMarqueeStaysClosedAndRedPackageShowsOnce() {
        openHome("1001", "张三", "13800000001");
        assertEquals(View.VISIBLE, v(R.id.rl_marque).getVisibility());
        assertEquals("端午节食堂正常供餐", text(v(R.id.tv_marqeetxt)));
        assertEquals(View.VISIBLE, v(R.id.ll_redpackage).getVisibility());
        // Closes the marquee and the red package; the refresh below must keep both hidden.
        v(R.id.iv_marque).performClick();
        v(R.id.iv_closeredpackage).performClick();
        assertEquals(View.GONE, v(R.id.ll_redpackage).getVisibility());

        pullToRefresh(v(R.id.refresh));
        waitUntil(() -> !((SwipeRefreshLayout) v(R.id.refresh)).isRefreshing());
        assertEquals(View.GONE, v(R.id.rl_marque).getVisibility());
        assertEquals(View.GONE, v(R.id.ll_redpackage).getVisibility());

        // a new home page (next launch) still remembers both
        stopBannerTimer();
        // With the static field cleared, openHome builds a new fragment, so the hidden state must
        // come from what was stored.
        HomeFragment.instance = null;
        openHome("1001", "张三", "13800000001");
        assertEquals(View.GONE, v(R.id.rl_marque).getVisibility());
        assertEquals(View.GONE, v(R.id.ll_redpackage).getVisibility());
    }

    @Test
    public void redPackageOpensTheLottery() {
        openHome("1001", "张三", "13800000001");
        v(R.id.iv_redpackage).performClick();
        // Opening the lottery from the red package also hides the red package.
        assertEquals("http://127.0.0.1/lottery", next(main, LotteryActivity.class).getStringExtra("url"));
        assertEquals(View.GONE, v(R.id.ll_redpackage).getVisibility());
    }

    @Test
    public void pullToRefreshWithoutNetworkStopsAndSaysSo() {
        openHome("1001", "张三", "13800000001");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh stops at once and only shows a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = v(R.id.refresh);
        pullToRefresh(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerPagesDotsTurnAndTaps() {
        openHome("1001", "张三", "13800000001");
        ViewPager vp = pager();
        ViewGroup dots = v(R.id.jinducircelLinear);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // Each dot is checked by the drawable resource its background was created from; only the
        // current page's dot is on.
        assertEquals(R.drawable.icon_circle_focus_on, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_circle_focus_off, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        PagerAdapter adapter = vp.getAdapter();
        ((View) adapter.instantiateItem(vp, 0)).performClick();
        // The first banner opens inside the app; the second is handed out as an ACTION_VIEW intent
        // whose address gains the ExternalJump=true query.
        assertEquals("http://127.0.0.1/banner1", next(main, WebviewActivity1.class).getStringExtra("url"));
        ((View) adapter.instantiateItem(vp, 1)).performClick();
        // Read straight from the shadow because next's overload would check for a component this
        // intent lacks.
        Intent external = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://127.0.0.1/banner2?ExternalJump=true", external.getDataString());

        // the ticker turns the page after five seconds and moves the current dot
        waitUntil(() -> vp.getCurrentItem() == 1);
        // The wait allows up to 10 s, which covers the ticker's five-second turn.
        assertEquals(R.drawable.icon_circle_focus_on, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        // loading the banners again starts from the first page and its dot
        pullToRefresh(v(R.id.refresh));
        waitUntil(() -> !((SwipeRefreshLayout) v(R.id.refresh)).isRefreshing());
        // Reloading resets the pager to page 0 and moves the dot back to the first.
        assertEquals(0, vp.getCurrentItem());
        assertEquals(R.drawable.icon_circle_focus_on, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void emptyBannerListShowsOnePlaceholderPage() {
        // User 1002 has no banners, so one placeholder page with img_load_big is shown and a tap
        // on it starts nothing.
        openHome("1002", "张三", "13800000001");
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals(1, ((ViewGroup) v(R.id.jinducircelLinear)).getChildCount());
        View page = (View) pager().getAdapter().instantiateItem(pager(), 0);
        assertEquals(R.drawable.img_load_big, shadowOf(page.getBackground()).getCreatedFromResId());
        page.performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void serviceGridOpensEachScreen() {
        openHome("1001", "张三", "13800000001");
        GridView grid = v(R.id.mygridview);
        // Eight services in the grid; the status marker shows on the card cell but not on cell 0.
        assertEquals(8, grid.getAdapter().getCount());
        View card = grid.getAdapter().getView(1, null, grid);   // 月卡, with an unpaid card
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_stat).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_stat).getVisibility());

        tapIcon("自选餐");
        // Each tap's intent is taken by next before the next tap, so every check sees the intent
        // of its own icon.
        Intent meal = next(main, OptionalMealActivity.class);
        assertEquals("自选餐", meal.getStringExtra("title"));
        assertEquals("2", meal.getStringExtra("mealType"));
        assertFalse(meal.getParcelableArrayListExtra("topdatalist").isEmpty());
        tapIcon("堂食");
        Intent hall = next(main, HallMealActivity.class);
        assertEquals("堂食", hall.getStringExtra("title"));
        assertFalse(hall.getParcelableArrayListExtra("topdatalist").isEmpty());
        tapIcon("月卡");
        assertEquals("月卡", next(main, MothCardActivity.class).getStringExtra("title"));
        tapIcon("营养膳食");
        assertEquals("营养膳食", next(main, NutritionActivity.class).getStringExtra("title"));
        tapIcon("团购");
        // The group icon hands GroupZSActivity the two pickup points, as the landing page does.
        assertEquals(2, next(main, GroupZSActivity.class).getParcelableArrayListExtra("cmpsList").size());
        tapIcon("抽奖");
        assertEquals("http://127.0.0.1/lottery", next(main, LotteryActivity.class).getStringExtra("url"));
        tapIcon("客服");
        assertEquals("http://127.0.0.1/hotline", next(main, ServiceWebViewActivity.class).getStringExtra("url"));
        tapIcon("团购商城");
        assertEquals("团购商城", next(main, OnLineActivity.class).getStringExtra("title"));
    }

    @Test
    public void lotteryIconWithoutActivityOpensTheEmptyScreenWithItsTitle() {
        openHome("1002", "张三", "13800000001");
        // Without a lottery for user 1002, the icon opens EmptyActivity, which shows the icon's
        // title.
        tapIcon("抽奖");
        EmptyActivity empty = start(EmptyActivity.class, next(main, EmptyActivity.class));
        assertEquals("抽奖", text(empty.findViewById(R.id.tv_title)));
        empty.findViewById(R.id.realNameImageViewBack).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void takeMealsListsOrdersAndRefundsAPaidOne() {
        openHome("1001", "张三", "13800000001");
        v(R.id.ll_takemeals).performClick();
        TakeMealsActivity take = start(TakeMealsActivity.class, next(main, TakeMealsActivity.class));
        RecyclerView list = take.findViewById(R.id.rl_list);
        // Two orders: row 0 is paid and can be refunded, row 1 has no refund button.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View paid = row(list, 0), taken = row(list, 1);
        assertEquals("堂食午餐等2件商品", text(paid.findViewById(R.id.tv_goodName)));
        assertEquals("￥19.00", text(paid.findViewById(R.id.tv_amt)));
        assertEquals(View.GONE, taken.findViewById(R.id.tv_refuse).getVisibility());

        paid.findViewById(R.id.tv_refuse).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The refund runs only after confirming; row 0 then shows the refunded state and its
        // button hides.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toastIs("退款成功");
        waitUntil(() -> "已退款".equals(text(row(list, 0).findViewById(R.id.tv_state))));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_refuse).getVisibility());
    }

    @Test
    public void takeMealsWithNoOrdersSaysSo() {
        // Built without MainActivity; user 3001 has no orders, so only the empty view becomes
        // visible.
        UserSession.getInstance().setUserId("3001");
        TakeMealsActivity take = start(TakeMealsActivity.class, new Intent());
        waitUntil(() -> take.findViewById(R.id.walletfinacinglist_listviewnoinfo).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scanOpensTheScannerAfterTheCameraPermission() {
        openHome("1001", "张三", "13800000001");
        v(R.id.ll_coupon).performClick();
        // With the camera granted, the scanner opens at once with canteenShow "1".
        assertEquals("1", next(main, CaptureActivity1.class).getStringExtra("canteenShow"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        v(R.id.ll_coupon).performClick();
        // After a denial the tap asks again; granting the request opens the scanner with the same
        // extra.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("1", next(main, CaptureActivity1.class).getStringExtra("canteenShow"));

        v(R.id.ll_coupon).performClick();
        // A denied answer starts nothing and shows a toast.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("被永久拒绝授权，请手动授予权限", ShadowToast.getTextOfLatestToast());
    }

    private void answerPermission(int result) {
        // Waits for the fragment tagged XXPermissions, checks that the system request was started,
        // then feeds the result straight to that fragment and runs the looper so the follow-up
        // work takes place.
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("XXPermissions") != null);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        Fragment asker = main.getFragmentManager().findFragmentByTag("XXPermissions");
        asker.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{result});
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void scanRefusedShowsTheBackendsMessage() {
        // User 1002's scan is refused by the backend, whose message is shown as a toast and no
        // screen opens.
        openHome("1002", "张三", "13800000001");
        v(R.id.ll_coupon).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("暂未开通扫码点餐", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testAccountSeesTheTestLayout() {
        // The test account 2001 sees the include_test layout in place of the grid and the driver
        // coupon; its buttons open the meal screen with mealType "2" and the service page.
        openHome("2001", "测试用户", "13900000000");
        assertEquals(View.VISIBLE, v(R.id.include_test).getVisibility());
        assertEquals(View.GONE, v(R.id.mygridview).getVisibility());
        assertEquals(View.GONE, v(R.id.ll_drivercoupon).getVisibility());
        v(R.id.home_test1).performClick();
        assertEquals("2", next(main, OptionalMealActivity.class).getStringExtra("mealType"));
        v(R.id.home_test3).performClick();
        assertEquals("http://127.0.0.1/hotline", next(main, ServiceWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void testAccountReachesTheServicePageWhenTheHomePageFailedToLoad() {
        // Nothing answers at this address, so the home page fails to load.
        ApiConfig.BASE_URL = UNREACHABLE;
        UserSession.getInstance().setUserId("2001");
        UserSession.getInstance().setPhone("13900000000");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = HomeFragment.getInstance().getView();
        // The loading dialog must close after the failure before the test button is tapped.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        v(R.id.home_test3).performClick();
        // The service page still opens, with an empty url since none was loaded.
        assertEquals("", next(main, ServiceWebViewActivity.class).getStringExtra("url"));
    }

    /** A row bound after a later row was inflated, as RecyclerView's prefetch does, reports its own tap. */
    @Test
    public void rowBoundAfterALaterRowWasInflatedTakesItsOwnTap() {
        // One-slot array so the lambda can record which view it was given.
        View[] tapped = new View[1];
        OnItemClickListener tap = (view, data) -> tapped[0] = view;
        Gson gson = new Gson();
        List<RecyclerView.Adapter<RecyclerView.ViewHolder>> adapters = Arrays.asList(
                new MessageAdapter(app(), gson.fromJson("[{\"title\":\"通知1\"}]", new TypeToken<ArrayList<MessageBean>>() {}.getType()), tap),
                new OrderBillAdapter(app(), gson.fromJson("[{\"transStat\":\"2\",\"goodList\":[{\"goodName\":\"堂食午餐\"}]}]",
                        new TypeToken<ArrayList<OrderBillBean>>() {}.getType()), tap, (position, id) -> { }),
                new MonthCardAdapter(app(), gson.fromJson("[{\"payed\":\"0\"}]", new TypeToken<ArrayList<MonthCardBean>>() {}.getType()), tap));
        for (RecyclerView.Adapter<RecyclerView.ViewHolder> adapter : adapters) {
            tapped[0] = null;
            FrameLayout parent = new FrameLayout(app());
            // Two holders are created before the first is bound, as prefetch does; tapping the
            // first must report its own view, not the one made last.
            RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
            adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(first, 0);
            first.itemView.performClick();
            assertSame(first.itemView, tapped[0]);
        }
    }

    @Test
    public void recycledNutritionRowWithoutAnIconShowsThePlaceholder() {
        imageLoaderUp();
        NutritionAdapter adapter = new NutritionAdapter(app(), new Gson().fromJson("[{\"name\":\"营养小知识1\"}]",
                new TypeToken<ArrayList<NutritionBean>>() {}.getType()), (view, data) -> { });
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        ImageView icon = row.itemView.findViewById(R.id.iv_goods);
        // The red picture plays the part of a recycled row; binding an entry with no icon must put
        // the placeholder back.
        icon.setImageDrawable(new ColorDrawable(Color.RED));   // the picture of the entry the row showed before
        adapter.onBindViewHolder(row, 0);
        assertEquals(R.drawable.goods_list_palce, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void backendErrorIsShownInADialog() {
        String key = ApiConfig.SIGN_KEY;
        // With the wrong key the backend rejects the signature; the old key is restored in finally
        // because the field is static and shared by every test.
        ApiConfig.SIGN_KEY = "not-the-key";
        try {
            UserSession.getInstance().setUserId("1001");
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The backend's error message is shown as the dialog's message.
            assertEquals("签名校验失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            ApiConfig.SIGN_KEY = key;
        }
    }

    /** Loads the first page of a SuperRecyclerView screen, then the next one, then pulls to refresh. */
    private void pages(Activity screen, int first, int all) {
        SuperRecyclerView list = screen.findViewById(R.id.walletfinacinglist_listview);
        waitUntil(() -> list.getAdapter().getItemCount() == first);
        ((OnMoreListener) ReflectionHelpers.getField(list, "mOnMoreListener")).onMoreAsked(first, 1, first - 1);
        waitUntil(() -> list.getAdapter().getItemCount() == all);
        ((OnMoreListener) ReflectionHelpers.getField(list, "mOnMoreListener")).onMoreAsked(all, 1, all - 1);
        pullToRefresh(list.getSwipeToRefresh());
        waitUntil(() -> list.getAdapter().getItemCount() == first);
        // After the refresh the empty view stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.walletfinacinglist_listviewnoinfo).getVisibility());
    }

    @Test
    public void messagesComeTenAPage() {
        UserSession.getInstance().setUserId("1001");
        MessageActivity messages = start(MessageActivity.class, new Intent());
        // Messages come 10 on the first page and 12 in all.
        pages(messages, 10, 12);
        View first = row(((SuperRecyclerView) messages.findViewById(R.id.walletfinacinglist_listview)).getRecyclerView(), 0);
        // After the refresh the first row shows the entry with the highest number.
        assertEquals("通知12", text(first.findViewById(R.id.tv_title)));
    }

    @Test
    public void noMessagesShowsTheEmptyText() {
        UserSession.getInstance().setUserId("3001");
        MessageActivity messages = start(MessageActivity.class, new Intent());
        // User 3001 has no messages, so the empty view shows and a toast says so.
        waitUntil(() -> messages.findViewById(R.id.walletfinacinglist_listviewnoinfo).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nutritionPagesAndOpensAnArticle() {
        UserSession.getInstance().setUserId("1001");
        NutritionActivity nutrition = start(NutritionActivity.class, new Intent().putExtra("title", "营养膳食"));
        assertEquals("营养膳食", text(nutrition.findViewById(R.id.tv_title)));
        pages(nutrition, 10, 12);
        SuperRecyclerView list = nutrition.findViewById(R.id.walletfinacinglist_listview);
        // Tapping an article opens WebviewActivity1 with a url extra.
        row(list.getRecyclerView(), 0).performClick();
        assertNotNull(next(nutrition, WebviewActivity1.class).getStringExtra("url"));
    }
}
