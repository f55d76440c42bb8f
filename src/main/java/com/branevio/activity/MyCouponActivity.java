/*
 * Shows the signed-in user's coupons in a list. onCreate wires the back view and sends a signed
 * post to "userCoupon/list" with request code 1, showing a loading dialog while it waits. The
 * inherited onExchange callback gets the response map and dismisses the dialog. It then either
 * shows the server message or turns each coupon in the "data" JSON array into a row for a
 * SimpleAdapter. The empty-state text is shown whenever no row was built.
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
import java.util.Map;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity {

    private ListView lv_coupon;
    private TextView tv_noinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        lv_coupon = (ListView) findViewById(R.id.lv_coupon);
        tv_noinfo = (TextView) findViewById(R.id.tv_noinfo);
        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String userId = UserSession.getInstance().getUserId();
        // chkValue is the uppercase MD5 of the user id followed by the signing key, so the server
        // can check that the id was not altered.
        String[][] params = {{"userId", userId}, {"chkValue", md5(userId + ApiConfig.SIGN_KEY).toUpperCase()}};
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        // Request code 1 with a 20000 ms timeout; the reply arrives in onExchange, which does not
        // look at the request code.
        sendAsyncHttpRequestPayUrl("userCoupon/list", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 1, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        super.onExchange(map, which);
        LoadingDialog.getInstance().dismiss();
        // Any code other than "200", including a missing one, shows the message in a dialog and
        // leaves the list as it was.
        if (!"200".equals(map.get("code"))) {
            showDialogOK(this, "" + map.get("message"), "提示", 100, "确认");
            return;
        }
        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // If "data" is not a JSON array, the exception is caught here and the rows built so far,
        // possibly none, are still shown.
        try {
            JSONArray coupons = new JSONArray("" + map.get("data"));
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject coupon = coupons.getJSONObject(i);
                Map<String, String> row = new HashMap<String, String>();
                row.put("name", coupon.optString("couponName"));
                // optString gives an empty string for a missing key, so a coupon without an amount
                // shows just "￥".
                row.put("amt", "￥" + coupon.optString("couponAmt"));
                row.put("date", "有效期至 " + coupon.optString("endDate"));
                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_coupon.setAdapter(new SimpleAdapter(this, rows, R.layout.coupon_item, new String[]{"name", "amt", "date"},
                new int[]{R.id.tv_name, R.id.tv_price, R.id.tv_date}));
        tv_noinfo.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
