/*
 * Drives the meal-ordering screens end to end: the optional-meal menu and its cart, dish detail,
 * order submit, the address list and form, the canteen QR order and the pay screen. Each test
 * signs a seeded user in, opens MainActivity and taps a home icon, then builds each next screen
 * from the intent the previous one started. Dishes are tapped through views the list adapter
 * builds fresh, so they show the cart as it stands. The cart lives in static lists of
 * OptionalMealActivity, so detail and submit screens see the same selection. Dialogs and toasts
 * are read through Robolectric shadows.
 */
package com.branevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.branevio.activity.AddAddressActivity;
import com.branevio.activity.GoodsDetailActivity;
import com.branevio.activity.HallMealActivity;
import com.branevio.activity.MainActivity;
import com.branevio.activity.MyAddressActivity;
import com.branevio.activity.OptionalMealActivity;
import com.branevio.activity.PaySuccess;
import com.branevio.activity.PaySuccessCantee;
import com.branevio.activity.PaywaysActivity;
import com.branevio.activity.R;
import com.branevio.activity.SubmitHallMealActivity;
import com.branevio.bean.MyAddBean;
import com.branevio.home.HomeFragment;
import com.branevio.session.UserSession;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Optional and hall meals, dish detail, order submit, addresses, paying meal orders. */
public class MealTest extends AppTestBase {
    // seed menu of meal type 2, on every date: 红烧肉 15.00 (stock 20), 番茄炒蛋 12.00 (unlimited),
    // 清蒸鱼 18.50 (stock 2), 素菜拼盘 (sold out); day cap 3, monthly quota 4
    private static final int PORK = 0, EGG = 1, FISH = 2, VEG = 3;

    /**
     * The static selection list outlives each activity and each test in the same JVM, so it is
     * emptied before every test to start with an empty cart.
     */
    @Before
    public void reset() {
        OptionalMealActivity.newselectedList.clear();
    }

    @Test
    public void optionalMealDatesDishesCartAndSheet() {
        OptionalMealActivity meal = optionalMeal("1001");
        assertEquals("自选餐", text(meal, R.id.tv_title));
        String day0 = text(meal, R.id.tv_date);
        // Pork carries the seed's stock of 20 and 5 already sold, and the sold-out dish shows its
        // overlay instead of a count.
        assertEquals("已售5剩余20", text(dish(meal, PORK), R.id.tv_stoke));
        assertEquals(View.VISIBLE, dish(meal, VEG).findViewById(R.id.tv_saleover).getVisibility());

        add(meal, PORK);
        add(meal, PORK);
        add(meal, EGG);
        assertEquals("3", text(meal, R.id.tv_totalcount));
        // 2 × 15.00 for pork plus 12.00 for egg gives 42.00 over 3 items; removing one pork leaves
        // 15.00 + 12.00 = 27.00.
        assertEquals("总计：￥42.00", text(meal, R.id.tv_totle_money));
        dish(meal, PORK).findViewById(R.id.iv_remove).performClick();
        assertEquals("总计：￥27.00", text(meal, R.id.tv_totle_money));

        pickDate(meal, 1);
        assertFalse(day0.equals(text(meal, R.id.tv_date)));
        add(meal, EGG);
        meal.findViewById(R.id.rl_bottom).performClick();
        RecyclerView sheet = meal.findViewById(R.id.lv_product);
        // Day one holds pork and egg (head, 2 dishes, foot = 4 rows), day two holds egg alone
        // (head, 1 dish, foot = 3 rows), 7 in all.
        assertEquals(2 + 2 + 1 + 2, sheet.getAdapter().getItemCount()); // per date: head, dishes, foot
        // The first sheet row is the first date's head, so its date must match the last 10
        // characters of the date label read before switching days.
        assertTrue(text(row(sheet, 0), R.id.tv_recievedata).startsWith(day0.substring(day0.length() - 10)));

        meal.findViewById(R.id.clear).performClick();
        // Clearing is waited for rather than asserted at once, and after it the submit bar stops
        // taking taps.
        waitUntil(() -> "总计：￥0.00".equals(text(meal, R.id.tv_totle_money)));
        assertFalse(meal.findViewById(R.id.ll_submit).isClickable());
    }

    @Test
    public void typedCountSetsTheCartAndZeroTakesTheDishOut() {
        OptionalMealActivity meal = optionalMeal("1001");
        // Typing a count replaces the dish's amount in the cart instead of adding to it; typing 0
        // removes the entry and hides the total badge.
        type(meal, EGG, "2");
        assertEquals("2", text(meal, R.id.tv_totalcount));
        type(meal, EGG, "0");
        assertEquals(View.INVISIBLE, meal.findViewById(R.id.tv_totalcount).getVisibility());
        assertFalse(meal.findViewById(R.id.ll_submit).isClickable());
        assertEquals(0, OptionalMealActivity.selectedList.size());
    }

    @Test
    public void dayCapStopsTheFourthDish() {
        OptionalMealActivity meal = optionalMeal("1001");
        // Egg has no stock limit, so only the day cap of 3 stops the fourth tap; typing 2 pork
        // would make 5 on that day, so it is refused and the total stays 3.
        for (int i = 0; i < 4; i++) add(meal, EGG);
        assertEquals("当日限购3份，已达当日购买上限", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(meal, R.id.tv_totalcount));
        type(meal, PORK, "2");
        assertEquals("3", text(meal, R.id.tv_totalcount));
    }

    @Test
    public void monthlyQuotaSpansTheDates() {
        OptionalMealActivity meal = optionalMeal("1001");
        // Three eggs on day one plus one on day two use the monthly quota of 4; the fifth, though
        // under the day cap, is refused.
        for (int i = 0; i < 3; i++) add(meal, EGG);
        pickDate(meal, 1);
        add(meal, EGG);
        add(meal, EGG);
        assertEquals("本月购买次数已用完", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(meal, R.id.tv_totalcount));
    }

    @Test
    public void stockLimitsAddingAndTyping() {
        OptionalMealActivity meal = optionalMeal("1001");
        // Fish has stock 2, so the third tap is refused with the stock message; typing 3 later is
        // refused too and the total shown stays 2.
        for (int i = 0; i < 3; i++) add(meal, FISH);
        assertEquals("您购买的商品已超过库存上限", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(meal, R.id.tv_totalcount));
        type(meal, FISH, "1");
        type(meal, FISH, "3");
        assertEquals("2", text(meal, R.id.tv_totalcount));
    }

    @Test
    public void hallMealIsOrderedWithoutAddressAndPaidToTheReceipt() {
        signIn("1001");
        // Position 4 of the home grid opens the hall-meal screen, which is built as an
        // OptionalMealActivity and helped by the same tap helpers.
        OptionalMealActivity hall = Robolectric.buildActivity(HallMealActivity.class, fromHome(4, HallMealActivity.class)).setup().get();
        waitUntil(() -> ((ListView) hall.findViewById(R.id.lv_good)).getAdapter().getCount() == 2);
        assertEquals("堂食", text(hall, R.id.tv_title));
        assertEquals("堂食午餐", text(dish(hall, 0), R.id.tv_goodsName));
        add(hall, 0);
        add(hall, 0);
        // The hall meal has a day cap of 1, so the second tap is refused and one 10.00 lunch stays
        // in the cart.
        assertEquals("当日限购1份，已达当日购买上限", ShadowToast.getTextOfLatestToast());

        SubmitHallMealActivity submit = submit(hall);
        assertEquals(View.GONE, submit.findViewById(R.id.ll_address).getVisibility());
        submit.findViewById(R.id.tv_submit).performClick();
        Intent pay = next(submit, PaywaysActivity.class);
        // Hall orders are sent to payment with meal type 1, optional meals with type 2, and no
        // address section is shown for hall orders.
        assertEquals("1", pay.getStringExtra("mealType"));
        assertEquals("10.00", pay.getStringExtra("transPrice"));
        PaySuccessCantee receipt = Robolectric.buildActivity(PaySuccessCantee.class, payWithBalance(pay, PaySuccessCantee.class)).setup().get();
        assertEquals("堂食午餐", text(receipt, R.id.tv_cantingFood));
        assertEquals("￥ 10.00", text(receipt, R.id.tv_payprivice));
        assertEquals("余额支付", text(receipt, R.id.tv_payways));
        assertEquals(pay.getStringExtra("orderId"), text(receipt, R.id.tv_orderNum));
    }

    @Test
    public void dishDetailEditsTheSameCart() {
        OptionalMealActivity meal = optionalMeal("1001");
        add(meal, EGG);
        // The detail screen starts from a cart already holding one egg; two more pork taps give
        // 12.00 + 30.00 = 42.00, the same total as the menu.
        GoodsDetailActivity detail = detail(meal, PORK);
        assertEquals("15.00", text(detail, R.id.tv_price));
        assertEquals("已售5 / 剩余20", text(detail, R.id.tv_foodnum));
        assertEquals("红烧肉、米饭、青菜", text(detail, R.id.tv_des));
        detail.findViewById(R.id.iv_add).performClick();
        detail.findViewById(R.id.iv_add).performClick();
        assertEquals("总计：￥42.00", text(detail, R.id.tv_totle_money));
        ((EditText) detail.findViewById(R.id.tv_acount)).setText("9");
        // Typing 9 goes over the day cap of 3, so only the toast is checked here.
        assertEquals("当日限购3份", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.rl_bottom).performClick();
        RecyclerView sheet = detail.findViewById(R.id.lv_product);
        // One date's sheet is its head, the two dishes and its foot, so row 1 is pork.
        assertEquals(4, sheet.getAdapter().getItemCount());
        row(sheet, 1).findViewById(R.id.iv_remove).performClick(); // 红烧肉 2 -> 1
        assertEquals("总计：￥27.00", text(detail, R.id.tv_totle_money));

        detail.findViewById(R.id.ll_submit).performClick();
        Intent submit = next(detail, SubmitHallMealActivity.class);
        // Submitting from detail passes the total as a double extra and type "2" for the optional
        // meal.
        assertEquals(27.0, submit.getDoubleExtra("totleMoney", 0), 0.001);
        assertEquals("2", submit.getStringExtra("type"));

        ((EditText) detail.findViewById(R.id.tv_acount)).setText("0");   // 红烧肉 leaves the cart
        assertEquals(1, OptionalMealActivity.selectedList.size());
        assertEquals("总计：￥12.00", text(detail, R.id.tv_totle_money));
        detail.findViewById(R.id.clear).performClick();
        assertEquals("总计：￥0.00", text(detail, R.id.tv_totle_money));
        assertEquals(0, OptionalMealActivity.selectedList.size());

        // A sold-out dish opens its detail screen with the overlay shown and the amount controls
        // gone.
        GoodsDetailActivity soldOut = detail(meal, VEG);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.tv_saleover).getVisibility());
        assertEquals(View.GONE, soldOut.findViewById(R.id.ll_control).getVisibility());
    }

    @Test
    public void submitAnOrderWithAChosenAddressOpensPayment() throws InterruptedException {
        OptionalMealActivity meal = optionalMeal("1001");
        add(meal, PORK);
        add(meal, PORK);
        add(meal, EGG);
        SubmitHallMealActivity submit = submit(meal);
        assertEquals("总计：￥42.00", text(submit, R.id.tv_totle_money));
        submit.findViewById(R.id.tv_submit).performClick();
        // With no address chosen, submit stops at a dialog instead of opening payment.
        assertEquals("请选择收货地址", message());

        submit.findViewById(R.id.ll_address).performClick();
        // Opening the address list for a result is recorded twice; the plain record is taken off
        // first so later lookups of started screens do not find this launch.
        shadowOf(submit).getNextStartedActivity();
        Intent choose = shadowOf(submit).getNextStartedActivityForResult().intent;
        MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, choose).setup().get();
        waitUntil(() -> list(addresses).getAdapter().getItemCount() == 2);
        row(list(addresses), 0).performClick();
        // Tapping a row answers with result code 10010, which is handed back to the submit screen
        // to fill in the chosen address.
        assertEquals(10010, shadowOf(addresses).getResultCode());
        shadowOf(submit).receiveResult(choose, 10010, shadowOf(addresses).getResultIntent());
        assertEquals("总部大楼A座1201", text(submit, R.id.tv_address));
        assertEquals("张三    13800000001", text(submit, R.id.tv_namePhone));

        Thread.sleep(1000);   // past the repeat-tap guard (BaseActivity.checkClick)
        submit.findViewById(R.id.tv_submit).performClick();
        Intent pay = next(submit, PaywaysActivity.class);
        assertEquals("42.00", pay.getStringExtra("transPrice"));
        assertEquals("2", pay.getStringExtra("mealType"));
        assertEquals("", pay.getStringExtra("couponId"));
        assertTrue(pay.getStringExtra("orderId").length() > 0);
    }

    @Test
    public void addressesAreAddedEditedAndBackGivesNone() {
        signIn("1001");
        ActivityController<MyAddressActivity> screen = Robolectric.buildActivity(MyAddressActivity.class,
                new Intent().putExtra("userAddId", "99")).setup();
        MyAddressActivity addresses = screen.get();
        waitUntil(() -> list(addresses).getAdapter().getItemCount() == 2);
        // The extra userAddId marks which row is shown as chosen; "99" matches none of the seeded
        // ids, yet the first row shows its marker.
        assertEquals(View.VISIBLE, row(list(addresses), 0).findViewById(R.id.tv_select).getVisibility());

        row(list(addresses), 1).findViewById(R.id.tv_arrow).performClick(); // no location permission yet
        // The location permission is asked through a fragment tagged "XXPermissions"; the test
        // grants the permissions and then hands the result to that fragment itself, which lets the
        // screen go on to the edit form.
        waitUntil(() -> addresses.getFragmentManager().findFragmentByTag("XXPermissions") != null);
        android.app.Fragment asking = addresses.getFragmentManager().findFragmentByTag("XXPermissions");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Editing opens the form with type "1" and the address bean, and the form loads room 305
        // from it.
        Intent edit = next(addresses, AddAddressActivity.class);
        assertEquals("1", edit.getStringExtra("type"));
        assertEquals("研发楼", ((MyAddBean) edit.getSerializableExtra("myAddBean")).getAddName());
        AddAddressActivity editing = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        assertEquals("305", text(editing, R.id.et_roomNo));
        ((EditText) editing.findViewById(R.id.et_roomNo)).setText("306");
        save(editing);

        addresses.findViewById(R.id.tv_addAddress).performClick();
        AddAddressActivity adding = Robolectric.buildActivity(AddAddressActivity.class, next(addresses, AddAddressActivity.class)).setup().get();
        // Saving an empty form stops at a dialog; filling name, person and phone then saves,
        // finishes the form and shows the save toast.
        adding.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写完整的地址信息", message());
        ((EditText) adding.findViewById(R.id.et_addName)).setText("食堂二楼");
        ((EditText) adding.findViewById(R.id.et_userName)).setText("张三");
        ((EditText) adding.findViewById(R.id.et_userMp)).setText("13800000001");
        save(adding);

        // Pausing and resuming makes the list load again, now with the new address and the edited
        // room.
        screen.pause().resume(); // back on the list, which reloads
        waitUntil(() -> list(addresses).getAdapter().getItemCount() == 3);
        assertEquals("研发楼306", text(row(list(addresses), 1), R.id.tv_address));
        addresses.findViewById(R.id.imageViewBack).performClick(); // "99" is none of them
        assertEquals(10010, shadowOf(addresses).getResultCode());
        assertEquals("请选择收货地址", shadowOf(addresses).getResultIntent().getStringExtra("userAdd"));
    }

    @Test
    public void canteenQrOrderIsRefusedWithoutCanteenShowOrForAnUnknownCode() throws Exception {
        signIn("1001");
        // With canteenShow "0" the scanner refuses the order and closes itself, whatever code it
        // sees.
        Activity refused = scan("0", "CANTEEN-001");
        waitUntil(refused::isFinishing);
        assertEquals("您暂无使用权限", ShadowToast.getTextOfLatestToast());

        // An unknown code gets a dialog, and the scanner closes only after its button is tapped.
        Activity unknown = scan("1", "NO-SUCH-CANTEEN");
        assertEquals("无效的食堂码", message());
        confirm();
        waitUntil(unknown::isFinishing);
    }

    @Test
    public void canteenQrOrderIsPaidWithBalanceToTheReceipt() throws Exception {
        signIn("1001");
        Activity scanner = scan("1", "CANTEEN-001");
        Intent pay = next(scanner, PaywaysActivity.class);
        // The seeded canteen code orders a 12.00 meal as type 1, and the receipt shows a meal code
        // starting with "A".
        assertEquals("12.00", pay.getStringExtra("transPrice"));
        assertEquals("1", pay.getStringExtra("mealType"));
        PaySuccessCantee receipt = Robolectric.buildActivity(PaySuccessCantee.class, payWithBalance(pay, PaySuccessCantee.class)).setup().get();
        assertEquals("堂食套餐", text(receipt, R.id.tv_cantingFood));
        assertEquals("￥ 12.00", text(receipt, R.id.tv_payprivice));
        assertTrue(text(receipt, R.id.tv_mealCode).startsWith("A"));
    }

    @Test
    public void mealOrderPaidWithBalanceReachesPaySuccess() {
        // One pork at 15.00 with address 1 is paid from balance; the success screen's order button
        // opens MainActivity on tab 1.
        PaySuccess done = Robolectric.buildActivity(PaySuccess.class, payWithBalance(orderPork(), PaySuccess.class)).setup().get();
        assertEquals("支付成功", text(done, R.id.tv_order_stat1));
        done.findViewById(R.id.look_order).performClick();
        assertEquals(1, next(done, MainActivity.class).getIntExtra("tabIndex", 0));
    }

    @Test
    public void shortBalanceCannotBeChosen() {
        signIn("3001"); // balance 1.00
        OptionalMealActivity hall = Robolectric.buildActivity(HallMealActivity.class, fromHome(4, HallMealActivity.class)).setup().get();
        waitUntil(() -> ((ListView) hall.findViewById(R.id.lv_good)).getAdapter().getCount() > 0);
        add(hall, 0);
        SubmitHallMealActivity submit = submit(hall);
        submit.findViewById(R.id.tv_submit).performClick();
        PaywaysActivity payways = payways(next(submit, PaywaysActivity.class));
        RecyclerView types = payways.findViewById(R.id.recyclerView);
        // The hall meal costs 10.00, more than this user's balance, so the balance row is not
        // preselected and tapping it does not select it.
        assertFalse(row(types, 0).findViewById(R.id.iv_select).isSelected());
        assertTrue(row(types, 1).findViewById(R.id.iv_select).isSelected()); // 支付宝 by default
        row(types, 0).performClick();
        assertFalse(row(types, 0).findViewById(R.id.iv_select).isSelected());
    }

    @Test
    public void alipayAndWechatEndUnpaidAndLeavingReversesTheOrder() {
        OptionalMealActivity meal = optionalMeal("1001");
        // Two fish take the whole stock of 2, which lets the last assertion show the stock coming
        // back once the order is cancelled.
        add(meal, FISH);
        add(meal, FISH);
        SubmitHallMealActivity submit = submit(meal);
        address(submit, "1");
        submit.findViewById(R.id.tv_submit).performClick();
        PaywaysActivity payways = payways(next(submit, PaywaysActivity.class));
        RecyclerView types = payways.findViewById(R.id.recyclerView);
        // Rows 1 and 2 are Alipay and WeChat; neither finishes paying in the test, each ending
        // with its own toast while the pay screen stays open.
        row(types, 1).performClick();
        payways.findViewById(R.id.tv_chargr).performClick();
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        row(types, 2).performClick();
        payways.findViewById(R.id.tv_chargr).performClick();
        waitUntil(() -> "请下载最新版微信后支付".equals(ShadowToast.getTextOfLatestToast()));

        // Leaving the pay screen asks for confirmation, then cancels the order and closes.
        payways.findViewById(R.id.myCardImageViewBack).performClick();
        confirm();
        waitUntil(payways::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        OptionalMealActivity after = optionalMeal("1001");
        assertEquals("已售8剩余2", text(dish(after, FISH), R.id.tv_stoke)); // the stock is back
    }

    // ---- helpers ----

    private MainActivity main;

    private void signIn(String userId) {
        // The home fragment is kept in a static field, so it is cleared to make the new
        // MainActivity build a fresh one; the wait lasts until the home grid has icons to tap.
        HomeFragment.instance = null;
        UserSession s = UserSession.getInstance();
        s.setUserId(userId);
        s.setRoleType("1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid is null until the fragment's view exists, which the wait allows for.
        waitUntil(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getCount() > 0);
    }

    private GridView grid() {
        View home = HomeFragment.getInstance().getView();
        return home == null ? null : (GridView) home.findViewById(R.id.mygridview);
    }

    /** Taps a home icon (seed order: 0 自选餐 ... 4 堂食) and returns the screen it opens. */
    private Intent fromHome(int position, Class<?> screen) {
        // The row view is built from the adapter so the click carries a real view, position and
        // id.
        grid().performItemClick(grid().getAdapter().getView(position, null, grid()), position, position);
        return next(main, screen);
    }

    private OptionalMealActivity optionalMeal(String userId) {
        signIn(userId);
        OptionalMealActivity meal = Robolectric.buildActivity(OptionalMealActivity.class, fromHome(0, OptionalMealActivity.class)).setup().get();
        // The menu holds 4 dishes on every date, so a count of 4 shows it has loaded.
        waitUntil(() -> ((ListView) meal.findViewById(R.id.lv_good)).getAdapter().getCount() == 4);
        return meal;
    }

    private static View dish(OptionalMealActivity meal, int position) {
        ListView lv = meal.findViewById(R.id.lv_good);
        // No convert view is passed, so each call builds a new row from the adapter's current data
        // and the cart counts it shows are never stale.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void add(OptionalMealActivity meal, int position) {
        dish(meal, position).findViewById(R.id.iv_add).performClick();
    }

    private static void type(OptionalMealActivity meal, int position, String count) {
        ((EditText) dish(meal, position).findViewById(R.id.tv_acount)).setText(count);
    }

    private static void pickDate(OptionalMealActivity meal, int position) {
        row(meal.findViewById(R.id.recyclerView), position).performClick();
        // Switching days reloads the menu; the wait ends once the first dish's receive date equals
        // the date label without its first 8 characters.
        waitUntil(() -> ((ListView) meal.findViewById(R.id.lv_good)).getAdapter().getCount() == 4
                && OptionalMealActivity.goodsList.get(0).getReceiveDate().equals(text(meal, R.id.tv_date).substring(8)));
    }

    private static GoodsDetailActivity detail(OptionalMealActivity meal, int position) {
        dish(meal, position).findViewById(R.id.ll_content).performClick();
        // As with the address list, the plain started-activity record is taken off before reading
        // the for-result one.
        shadowOf(meal).getNextStartedActivity();
        Intent intent = shadowOf(meal).getNextStartedActivityForResult().intent;
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        waitUntil(() -> text(detail, R.id.tv_foodname).length() > 0);
        return detail;
    }

    private static SubmitHallMealActivity submit(OptionalMealActivity meal) {
        meal.findViewById(R.id.ll_submit).performClick();
        return Robolectric.buildActivity(SubmitHallMealActivity.class, next(meal, SubmitHallMealActivity.class)).setup().get();
    }

    /** Comes back from MyAddressActivity with the address of that id chosen. */
    private static void address(SubmitHallMealActivity submit, String userAddId) {
        submit.findViewById(R.id.ll_address).performClick();
        shadowOf(submit).getNextStartedActivity();
        // The address list is never built; its answer is faked with result 10010 and an intent
        // that carries only the address id.
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, 10010,
                new Intent().putExtra("userAddId", userAddId));
    }

    private Intent orderPork() {
        OptionalMealActivity meal = optionalMeal("1001");
        add(meal, PORK);
        SubmitHallMealActivity submit = submit(meal);
        address(submit, "1");
        submit.findViewById(R.id.tv_submit).performClick();
        return next(submit, PaywaysActivity.class);
    }

    private static PaywaysActivity payways(Intent pay) {
        PaywaysActivity payways = Robolectric.buildActivity(PaywaysActivity.class, pay).setup().get();
        // The pay screen lists three pay types, balance, Alipay and WeChat, and is ready once all
        // three are in its adapter.
        waitUntil(() -> ((RecyclerView) payways.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
        return payways;
    }

    /** Pays with the default balance after the confirm dialog; returns the success screen's intent. */
    private static Intent payWithBalance(Intent pay, Class<?> success) {
        PaywaysActivity payways = payways(pay);
        // Balance must be the preselected type here; the confirm dialog then stands between the
        // tap and the success screen.
        assertTrue(row(payways.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_select).isSelected());
        payways.findViewById(R.id.tv_chargr).performClick();
        assertEquals("是否确认支付", message());
        confirm();
        return next(payways, success);
    }

    private static void save(AddAddressActivity form) {
        form.findViewById(R.id.tv_save).performClick();
        // Saving finishes the form, and only then is the save toast checked.
        waitUntil(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private static Activity scan(String canteenShow, String code) throws Exception {
        // The camera is fed the code before the scanner is built, so it sees that code when it
        // starts.
        cameraSees(code);
        return Robolectric.buildActivity(com.branevio.activity.CaptureActivity1.class,
                new Intent().putExtra("canteenShow", canteenShow)).setup().get();
    }

    private static RecyclerView list(MyAddressActivity addresses) {
        return ((SuperRecyclerView) addresses.findViewById(R.id.walletfinacinglist_listview)).getRecyclerView();
    }

    /** The message of the latest dialog other than the loading one, once it shows. */
    private static String message() {
        // The loading dialog is also an AlertDialog, so the wait skips ProgressDialog and returns
        // only a message dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    private static void confirm() {
        // Calling message first waits until the dialog to confirm is showing, so the loading
        // dialog is never the one clicked.
        message();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

}
