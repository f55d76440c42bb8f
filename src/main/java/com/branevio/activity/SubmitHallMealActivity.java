/*
 * Confirms a meal order. onCreate reads the order type, the chosen dishes and the total from the
 * intent and draws one row per dish. The address row is hidden for type "1"; otherwise it opens
 * MyAddressActivity, and the chosen address comes back through onActivityResult into userAddId.
 * Submitting builds the goods JSON and a signed request to "orderInfo/createOrder" with request
 * code 20. On success, onExchange opens PaywaysActivity with the new order id and the formatted
 * server total, then closes this screen.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevio.bean.GoodInfoListEntity;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 确认订单：所选菜品、合计、收货地址，下单后去支付
 */
public class SubmitHallMealActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The dishes chosen on the previous screen; read in onCreate and again in createOrder, so it
     * must be non-null for both loops.
     */
    private ArrayList<GoodInfoListEntity> selectlist;
    private String type;
    /**
     * Starts empty and is sent as-is when no address was picked, as with type "1", where the
     * address row is hidden.
     */
    private String userAddId = "";
    private TextView tv_address;
    private TextView tv_namePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_hall_meal);
        type = getIntent().getStringExtra("type");
        selectlist = getIntent().getParcelableArrayListExtra("selectlist");
        // Used only for display, formatted with "0.00", so 12.5 shows as "总计：￥12.50". The amount
        // passed on to payment is the server's totalPrice instead.
        double totleMoney = getIntent().getDoubleExtra("totleMoney", 0);

        findViewById(R.id.imageViewBack).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        if ("1".equals(type)) {
            findViewById(R.id.ll_address).setVisibility(View.GONE);   // a hall meal is eaten in the hall
        }
        findViewById(R.id.tv_submit).setOnClickListener(this);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_namePhone = (TextView) findViewById(R.id.tv_namePhone);
        ((TextView) findViewById(R.id.tv_totle_money)).setText("总计：￥" + new DecimalFormat("0.00").format(totleMoney));

        LinearLayout ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        for (GoodInfoListEntity goods : selectlist) {
            // Inflating against ll_goods with attachToRoot false applies that parent's layout
            // params; addView below does the actual attaching.
            View row = LayoutInflater.from(this).inflate(R.layout.submit_goods_item, ll_goods, false);
            ((TextView) row.findViewById(R.id.tv_date)).setText(goods.getReceiveDate() + " " + goods.getWeek());
            ((TextView) row.findViewById(R.id.tv_name)).setText("" + goods.getGoodsName());
            ((TextView) row.findViewById(R.id.tv_count)).setText("x" + goods.getNum());
            ((TextView) row.findViewById(R.id.tv_price)).setText("￥" + goods.getGoodsPrice());
            ll_goods.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.ll_address:
                Intent intent = new Intent(this, MyAddressActivity.class);
                intent.putExtra("userAddId", userAddId);
                // The current userAddId is passed along so the address screen can know the present
                // choice.
                startActivityForResult(intent, 10010);
                break;
            case R.id.tv_submit:
                createOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is matched on resultCode 10010, not requestCode, so the address screen must
        // finish with result code 10010 for its choice to be taken.
        if (resultCode == 10010 && data != null) {
            userAddId = data.getStringExtra("userAddId");
            tv_address.setText(data.getStringExtra("userAdd"));
            tv_namePhone.setText(data.getStringExtra("userAddNamePhone"));
        }
    }

    private void createOrder() {
        JSONArray goodsList = new JSONArray();
        try {
            for (GoodInfoListEntity goods : selectlist) {
                // Each entry carries only goodsNumId and num. A JSON error stops the loop, and
                // whatever list was built so far is still sent.
                goodsList.put(new JSONObject().put("goodsNumId", goods.getGoodsNumId()).put("num", goods.getNum()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[][] params = new String[5][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "type";
        params[1][1] = type;
        params[2][0] = "userAddId";
        params[2][1] = userAddId;
        params[3][0] = "goodsList";
        params[3][1] = goodsList.toString();
        params[4][0] = "chkValue";
        // chkValue signs userId, type and userAddId in that order; goodsList is not part of it.
        params[4][1] = md5(params[0][1] + params[1][1] + params[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        // checkClick(20) gates the request; when it returns false, nothing is sent and no loading
        // dialog appears.
        if (checkClick(20)) {
            LoadingDialog.getInstance().show(this, "加载中，请稍候");
            sendAsyncHttpRequestPayUrl("orderInfo/createOrder", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 20, 20000);
        }
    }

    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        // The dialog is dismissed for every reply, but only request code 20 is handled;
        // super.onExchange is not called here.
        LoadingDialog.getInstance().dismiss();
        if (which != 20) {
            return;
        }
        if ("200".equals(map.get("code"))) {
            try {
                JSONObject data = new JSONObject(map.get("data"));
                Intent intent = new Intent(this, PaywaysActivity.class);
                intent.putExtra("orderId", data.optString("orderId"));
                // getDouble throws if totalPrice is missing or not numeric, and the catch then
                // leaves the user on this screen. A value of 25 is passed as "25.00".
                intent.putExtra("transPrice", new DecimalFormat("0.00").format(data.getDouble("totalPrice")));
                // The payment screen always gets an empty couponId from here.
                intent.putExtra("couponId", "");
                intent.putExtra("mealType", type);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showDialogOK(this, "" + map.get("message"), "提示", 100, "确认");
        }
    }
}
