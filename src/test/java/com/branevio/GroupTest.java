/*
 * Drives the group-buy screens under Robolectric against the Backend started for each test: the
 * landing page OnLineActivity and its three icons, the shop GroupZSActivity with its goods list
 * and cart, choosing a pickup point in MyCmpsActivity, paying in PaywaysActivity1, the order list
 * GroupOrderActivity, and checking pickup codes by scanner or by hand. Each screen is built from
 * the intent the previous one started, which next captures, so extras pass along as in the app.
 * order and payWithBalance chain together and leave the newest order id in lastOrderId for later
 * checks. Replies arrive on other threads, so every check of loaded data first waits through
 * waitUntil.
 */
package com.branevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.branevio.activity.CaptureActivity;
import com.branevio.activity.GroupActivity;
import com.branevio.activity.GroupOrderActivity;
import com.branevio.activity.GroupResultActivity;
import com.branevio.activity.GroupZSActivity;
import com.branevio.activity.ManagerActivity;
import com.branevio.activity.MyCmpsActivity;
import com.branevio.activity.OnLineActivity;
import com.branevio.activity.PaySuccess1;
import com.branevio.activity.PaywaysActivity1;
import com.branevio.activity.PromotionActivity;
import com.branevio.activity.R;
import com.branevio.activity.SureOrderActivity;
import com.branevio.activity.SwipCodeResultActivity;
import com.branevio.bean.MyCmpsBean;
import com.branevio.session.UserSession;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The group-buy page, group goods and their cart, paying and reversing group orders, pickup codes. */
public class GroupTest extends AppTestBase {

    @Before
    public void signIn() {
        UserSession s = UserSession.getInstance();
        s.setUserId("1001");
        s.setUserName("张三");
        s.setPhone("13800000001");
        // Both display flags are set to "1"; the stock text in tv_stoke that limitedRow and
        // cartStaysWithinTheStock parse is read with these settings in place.
        s.setTgStockShow("1");
        s.setTgSaledShow("1");
        // Screens here are opened directly, so the loader has to be set up before any of them
        // binds an image row.
        imageLoaderUp();
    }

    @Test
    public void landingPageShowsBannerAndIconsOpenTheirScreens() {
        // onLine returns only once the grid holds three icons, so positions 0 to 2 below are safe
        // to click.
        OnLineActivity online = onLine();
        assertEquals("团购", text(online, R.id.tv_title));
        assertEquals("团购优惠进行中", text(online, R.id.tv_memo));
        assertEquals(View.VISIBLE, online.findViewById(R.id.Rl_image).getVisibility());

        // clickIcon returns the intent each tap started; positions 0, 1 and 2 open the promotion,
        // self-pickup and delivery screens in that order.
        Intent promotion = clickIcon(online, 0);
        assertEquals(PromotionActivity.class.getName(), promotion.getComponent().getClassName());
        Intent group = clickIcon(online, 1);
        assertEquals(GroupActivity.class.getName(), group.getComponent().getClassName());
        // The backend's pickup points arrive as a list of two; pickupPointIsChangedThroughMyCmps
        // depends on there being a second one.
        assertEquals(2, group.getParcelableArrayListExtra("cmpsList").size());
        assertEquals("自提", group.getStringExtra("title"));
        Intent groupZs = clickIcon(online, 2);
        assertEquals(GroupZSActivity.class.getName(), groupZs.getComponent().getClassName());
        assertEquals("配送", groupZs.getStringExtra("title"));
    }

    @Test
    public void promotionsShowTheirTitle() {
        // The promotion screen is built from the exact intent the landing page started, so its
        // extras reach it unchanged.
        Activity promotion = Robolectric.buildActivity(PromotionActivity.class, clickIcon(onLine(), 0)).setup().get();
        assertEquals("促销", text(promotion, R.id.tv_title));
        promotion.findViewById(R.id.realNameImageViewBack).performClick();
        assertTrue(promotion.isFinishing());
    }

    @Test
    public void buyGroupGoodsThroughToPayment() {
        GroupZSActivity shop = shop();
        assertEquals("配送", text(shop, R.id.tv_title));
        RecyclerView goods = shop.findViewById(R.id.rv_goods);
        // Two adds on row 0 and one on row 1 make 3 units, but the cart lists goods, not units, so
        // it has 2 lines; one remove on its first line leaves 2 units.
        row(goods, 0).findViewById(R.id.iv_add).performClick();
        row(goods, 0).findViewById(R.id.iv_add).performClick();
        row(goods, 1).findViewById(R.id.iv_add).performClick();
        assertEquals("3", text(shop, R.id.tv_cartNum));
        shop.findViewById(R.id.tv_cartNum).performClick();
        RecyclerView cart = shop.findViewById(R.id.lv_product);
        assertEquals(2, cart.getAdapter().getItemCount());
        row(cart, 0).findViewById(R.id.iv_remove).performClick();
        assertEquals("2", text(shop, R.id.tv_cartNum));

        // The total is read before submitting because submitting empties the cart; it must equal
        // the prefix "总计：￥" plus the transPrice extra.
        String total = text(shop, R.id.tv_totalPrice);
        shop.findViewById(R.id.tv_submit).performClick();
        Intent pay = next(shop);
        assertEquals(PaywaysActivity1.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("orderId").length() > 0);
        assertEquals(total, "总计：￥" + pay.getStringExtra("transPrice"));
        assertEquals("张三", pay.getStringExtra("userName"));
        assertEquals("13800000001", pay.getStringExtra("userMp"));
        // The date extra must be in the four-two-two digit form, e.g. 2024-05-01.
        assertTrue(pay.getStringExtra("date").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("0", text(shop, R.id.tv_cartNum)); // the cart is emptied once the order is made
        waitUntil(() -> goods.getAdapter().getItemCount() > 0); // and the goods are loaded again, less the order's stock
        assertTrue(text(row(goods, 0), R.id.tv_stoke).endsWith("剩余1"));
    }

    @Test
    public void pickupPointIsChangedThroughMyCmps() {
        GroupZSActivity shop = shop();
        String first = text(shop, R.id.tv_cmpsName);
        shop.findViewById(R.id.ll_cmps).performClick();
        // The shop opens MyCmpsActivity for a result; the request carries the current position, 0,
        // and the full list of points.
        Intent choose = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(0, choose.getIntExtra("cmpsPos", -1));
        ArrayList<Parcelable> points = choose.getParcelableArrayListExtra("cmpsList");
        // Only the first point is handed over, so the one-item list below proves the screen shows
        // what it was given until a refresh fetches both points again.
        choose.putParcelableArrayListExtra("cmpsList", new ArrayList<>(points.subList(0, 1)));   // a list gone stale
        MyCmpsActivity cmps = Robolectric.buildActivity(MyCmpsActivity.class, choose).setup().get();
        assertEquals(first, text(cmps, R.id.tv_cmpsName));
        SuperRecyclerView pickup = cmps.findViewById(R.id.walletfinacinglist_listview);
        RecyclerView list = pickup.getRecyclerView();
        assertEquals(1, list.getAdapter().getItemCount());
        // pulling down loads the pickup points again
        pullToRefresh(pickup.getSwipeToRefresh());
        // Both conditions are awaited, since the adapter can already hold two items while the
        // spinner is still on.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && !pickup.getSwipeToRefresh().isRefreshing());
        assertEquals(((MyCmpsBean) points.get(1)).getSelfName(), text(row(list, 1), R.id.tv_cmpsName));
        row(list, 1).performClick();
        // 10086 is the result code the shop is given back below, with the chosen position 1 in the
        // result intent.
        assertEquals(10086, shadowOf(cmps).getResultCode());
        Intent picked = shadowOf(cmps).getResultIntent();
        assertEquals(1, picked.getIntExtra("cmpsPos", -1));

        // Hands the result to the shop as if MyCmpsActivity had finished; the shop must then show
        // a different point's name.
        shadowOf(shop).receiveResult(choose, 10086, picked);
        assertTrue(!first.equals(text(shop, R.id.tv_cmpsName)));
        // The test ends only once the shop's goods list has items again after the switch.
        waitUntil(() -> ((RecyclerView) shop.findViewById(R.id.rv_goods)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void cartStaysWithinTheStock() {
        GroupZSActivity shop = shop();
        RecyclerView goods = shop.findViewById(R.id.rv_goods);
        // limitedRow gives the first row whose stock text contains "剩余"; the digits after it are
        // the stock, e.g. a text ending "剩余3" gives 3 and the loop taps add 4 times.
        int limited = limitedRow(goods);
        int stock = Integer.parseInt(text(row(goods, limited), R.id.tv_stoke).replaceAll(".*剩余", ""));
        for (int i = 0; i < stock + 1; i++) {
            row(goods, limited).findViewById(R.id.iv_add).performClick();
        }
        // The count stops at the stock, and the extra tap shows a toast naming the stock.
        assertEquals("" + stock, text(row(goods, limited), R.id.tv_count));
        assertEquals("该商品库存" + stock + "份", ShadowToast.getTextOfLatestToast());

        // Clearing the toasts makes sure the next check sees a toast raised by the cart's own
        // button, not the shop row's.
        ShadowToast.reset();
        shop.findViewById(R.id.tv_cartNum).performClick();
        RecyclerView cart = shop.findViewById(R.id.lv_product);
        // The cart's add button holds the same limit as the goods row.
        row(cart, 0).findViewById(R.id.iv_add).performClick();
        assertEquals("" + stock, text(row(cart, 0), R.id.tv_count));
        assertEquals("该商品库存" + stock + "份", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payGroupOrderWithBalanceShowsTheDate() {
        // order leaves a two-good order unpaid; payWithBalance pays it with the default method and
        // opens the success screen.
        Intent pay = order();
        PaySuccess1 done = payWithBalance(pay);
        // The success screen shows the date the payment intent carried.
        assertEquals(pay.getStringExtra("date"), text(done, R.id.tv_date));
        assertEquals("支付成功", text(done, R.id.tv_order_stat1));

        done.findViewById(R.id.look_order).performClick();
        Intent orders = next(done);
        assertEquals(GroupOrderActivity.class.getName(), orders.getComponent().getClassName());
        GroupOrderActivity list = Robolectric.buildActivity(GroupOrderActivity.class, orders).setup().get();
        ListView lv = list.findViewById(R.id.lv_order);
        // The list fills after a reply; getView(0, null, lv) inflates row 0 directly, with no
        // layout pass of the ListView needed.
        waitUntil(() -> lv.getAdapter().getCount() > 0);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("订单号：" + pay.getStringExtra("orderId"), text(first, R.id.tv_orderNum));
        assertEquals("待提货", text(first, R.id.tv_state));
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaidAndLeavingReversesIt() {
        Intent pay = order();
        PaywaysActivity1 payways = Robolectric.buildActivity(PaywaysActivity1.class, pay).setup().get();
        RecyclerView types = payways.findViewById(R.id.recyclerView);
        // Three payment types must be loaded before rows 1 and 2 can be tapped.
        waitUntil(() -> types.getAdapter().getItemCount() == 3);
        row(types, 1).performClick(); // 支付宝
        payways.findViewById(R.id.tv_chargr).performClick();
        // Each attempt ends in a toast and leaves the screen open, so the order stays unpaid.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        row(types, 2).performClick(); // 微信
        payways.findViewById(R.id.tv_chargr).performClick();
        waitUntil(() -> "请下载最新版微信后支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!payways.isFinishing());

        // Leaving asks for confirmation; after confirming, the screen finishes, and a fresh order
        // list built with no extras shows the order as cancelled.
        payways.findViewById(R.id.myCardImageViewBack).performClick();
        confirm();
        waitUntil(payways::isFinishing);
        GroupOrderActivity list = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_order);
        waitUntil(() -> lv.getAdapter().getCount() > 0);
        assertEquals("已取消", text(lv.getAdapter().getView(0, null, lv), R.id.tv_state));
    }

    @Test
    public void groupManagerListsPaidOrdersAndScansTheirCode() throws Exception {
        // Two orders are made but only the second is paid, so the manager's list below must hold
        // exactly one.
        order(); // left unpaid: not the manager's to hand over
        payWithBalance(order());
        String orderId = lastOrderId;
        // Signs in with the group manager account and builds ManagerActivity from the intent the
        // login started.
        ManagerActivity manager = LoginTest.open(ManagerActivity.class, next(LoginTest.login(LoginTest.GROUP_MANAGER, LoginTest.PWD)));
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());

        // cameraSees writes a QR picture of the order id for the scanner to read, and the scanner
        // finishes on its own once it decodes it.
        cameraSees(orderId);
        manager.findViewById(R.id.tv_scan).performClick();
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, next(manager, CaptureActivity.class)).setup().get();
        waitUntil(scan::isFinishing);
        Intent result = next(scan, GroupResultActivity.class);
        assertEquals(orderId, result.getStringExtra("getcode"));
        // Type "1" routes the code to GroupResultActivity, the group pickup check.
        assertEquals("1", result.getStringExtra("type"));
        Activity answer = Robolectric.buildActivity(GroupResultActivity.class, result).setup().get();
        waitUntil(() -> text(answer, R.id.tv_result).length() > 0);
        assertEquals("取货成功", text(answer, R.id.tv_result));
        assertEquals("订单号：" + orderId, text(answer, R.id.tv_orderNum));

        // Checking the same code a second time with the same intent gets a different answer, since
        // the order is now marked as collected.
        Activity again = Robolectric.buildActivity(GroupResultActivity.class, result).setup().get();
        waitUntil(() -> text(again, R.id.tv_result).length() > 0);
        assertEquals("该订单已取货", text(again, R.id.tv_result));
    }

    @Test
    public void scannedSingleItemCodeOpensSwipCodeResult() throws Exception {
        // An unknown code scanned with type "0" goes to SwipCodeResultActivity, which reports it
        // invalid and hides the order block.
        cameraSees("NO-SUCH-CODE");
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("type", "0")).setup().get();
        waitUntil(scan::isFinishing);
        Intent result = next(scan);
        assertEquals(SwipCodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("NO-SUCH-CODE", result.getStringExtra("getcode"));
        Activity answer = Robolectric.buildActivity(SwipCodeResultActivity.class, result).setup().get();
        waitUntil(() -> text(answer, R.id.tv_result).length() > 0);
        assertEquals("无效的取货码", text(answer, R.id.tv_result));
        assertEquals(View.GONE, answer.findViewById(R.id.ll_order).getVisibility());
    }

    @Test
    public void pickupCodeEnteredByHandWhileTheCameraSeesNoCode() throws Exception {
        // A paid order provides a valid pickup code in lastOrderId.
        payWithBalance(order());
        // A blank picture holds no code, so the scanner keeps running instead of finishing.
        cameraSees(null);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("type", "1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scan.isFinishing()); // the scanner keeps looking
        scan.findViewById(R.id.tv_writeorderId).performClick();
        Intent manual = next(scan);
        assertEquals(SureOrderActivity.class.getName(), manual.getComponent().getClassName());
        SureOrderActivity sure = Robolectric.buildActivity(SureOrderActivity.class, manual).setup().get();
        // Submitting with an empty field only shows a toast and starts nothing.
        sure.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入取货码", ShadowToast.getTextOfLatestToast());
        ((EditText) sure.findViewById(R.id.et_code)).setText(" " + lastOrderId + " ");
        // The code is typed with spaces around it; the intent must carry the bare id, so the
        // screen trims the input.
        sure.findViewById(R.id.tv_sure).performClick();
        Intent result = next(sure);
        assertEquals(GroupResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(lastOrderId, result.getStringExtra("getcode"));
        Activity answer = Robolectric.buildActivity(GroupResultActivity.class, result).setup().get();
        waitUntil(() -> text(answer, R.id.tv_result).length() > 0);
        assertEquals("取货成功", text(answer, R.id.tv_result));
    }

    // ---- helpers ----

    private String lastOrderId;

    private OnLineActivity onLine() {
        // The title extra is the one the landing page shows as its title.
        OnLineActivity online = Robolectric.buildActivity(OnLineActivity.class, new Intent().putExtra("title", "团购")).setup().get();
        GridView grid = online.findViewById(R.id.mygridview);
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        return online;
    }

    private Intent clickIcon(OnLineActivity online, int position) {
        GridView grid = online.findViewById(R.id.mygridview);
        // getView builds the cell for the position, and performItemClick passes the position as
        // both position and id, as a real tap on the cell would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next(online);
    }

    /** The group-buy shop as the landing page's icon (type 10) opens it, on pickup point 0 with its goods. */
    private GroupZSActivity shop() {
        // Position 2 is the delivery icon; waiting for more than one good ensures order and the
        // tests have two distinct rows to tap.
        GroupZSActivity shop = Robolectric.buildActivity(GroupZSActivity.class, clickIcon(onLine(), 2)).setup().get();
        RecyclerView goods = shop.findViewById(R.id.rv_goods);
        waitUntil(() -> goods.getAdapter().getItemCount() > 1);
        return shop;
    }

    /** Orders one of the stock-limited good and one other; returns PaywaysActivity1's intent. */
    private Intent order() {
        GroupZSActivity shop = shop();
        RecyclerView goods = shop.findViewById(R.id.rv_goods);
        // One unit of the stock-limited good plus one of another row: row 1 when the limited good
        // is row 0, otherwise row 0.
        int limited = limitedRow(goods);
        row(goods, limited).findViewById(R.id.iv_add).performClick();
        row(goods, limited == 0 ? 1 : 0).findViewById(R.id.iv_add).performClick();
        shop.findViewById(R.id.tv_submit).performClick();
        Intent pay = next(shop);
        // Kept so tests can refer to the order after its pay intent has been used up.
        lastOrderId = pay.getStringExtra("orderId");
        return pay;
    }

    private PaySuccess1 payWithBalance(Intent pay) {
        PaywaysActivity1 payways = Robolectric.buildActivity(PaywaysActivity1.class, pay).setup().get();
        RecyclerView types = payways.findViewById(R.id.recyclerView);
        // The payment types must be loaded before submitting, since balance is only the default
        // once the list exists.
        waitUntil(() -> types.getAdapter().getItemCount() > 0);
        payways.findViewById(R.id.tv_chargr).performClick(); // balance is the default
        // Paying with balance asks for confirmation before the success screen is started.
        confirm();
        Intent success = next(payways);
        assertEquals(PaySuccess1.class.getName(), success.getComponent().getClassName());
        return Robolectric.buildActivity(PaySuccess1.class, success).setup().get();
    }

    private static int limitedRow(RecyclerView goods) {
        // Each row is laid out through row to read its stock text; without such a row the search
        // fails the test rather than returning a bad index.
        for (int i = 0; i < goods.getAdapter().getItemCount(); i++) {
            if (text(row(goods, i), R.id.tv_stoke).contains("剩余")) return i;
        }
        throw new AssertionError("no stock-limited good");
    }

    private static void confirm() {
        // Takes the most recent dialog, which must be an AlertDialog, and presses its positive
        // button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

}
