/*
 * Loads the user's group-buy orders once when the screen opens and shows them in a ListView
 * through a SimpleAdapter. The request sends userId with an MD5 signature. On success the data
 * array becomes rows of display strings stored under KEYS, and an empty result shows the no-data
 * label.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的团购订单
 */
public class GroupOrderActivity extends BaseActivity {

    /**
     * Order matters: the i-th key fills the i-th view id in the int array given to the adapter.
     */
    private static final String[] KEYS = {"orderId", "goodsName", "transPrice", "statName", "date", "selfName"};
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<HashMap<String, String>> orders = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter adapter;
    private TextView tv_noinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_order);
        findViewById(R.id.realNameImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_noinfo = (TextView) findViewById(R.id.tv_noinfo);
        adapter = new SimpleAdapter(this, orders, R.layout.group_order_item, KEYS,
                new int[]{R.id.tv_orderNum, R.id.tv_goodsName, R.id.tv_totalPrice, R.id.tv_state, R.id.tv_date, R.id.tv_cmpsName});
        ((ListView) findViewById(R.id.lv_order)).setAdapter(adapter);

        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[2][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "chkValue";
        // chkValue is the upper-cased md5(userId + key).
        params[1][1] = md5(params[0][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("tgGoods/orderList", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 66, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        LoadingDialog.getInstance().dismiss();
        // On failure the current rows and the label's visibility are left unchanged.
        if (!"200".equals(map.get("code"))) {
            showDialogOK(this, "" + map.get("message"), "提示", 100, "确认");
            return;
        }
        orders.clear();
        try {
            // data holds the array's JSON text. If it is missing or not an array, the exception is
            // caught and logged, the list stays empty, and tv_noinfo is shown.
            JSONArray array = new JSONArray(map.get("data"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                HashMap<String, String> row = new HashMap<String, String>();
                // Labels and the currency sign are built into the values. optString gives "" for a
                // missing field, so a missing orderId shows just the label.
                row.put("orderId", "订单号：" + obj.optString("orderId"));
                row.put("goodsName", obj.optString("goodsName"));
                row.put("transPrice", "￥" + obj.optString("transPrice"));
                row.put("statName", obj.optString("statName"));
                row.put("date", "提货日期：" + obj.optString("date"));
                row.put("selfName", "自提点：" + obj.optString("selfName"));
                orders.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        tv_noinfo.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
