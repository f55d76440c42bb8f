/*
 * Sends a pickup code to "tgGoods/pickCode" as soon as the screen opens and shows the reply.
 * onCreate builds a signed request from the user id, the "getcode" extra and the type. onExchange
 * always shows the server message. On code "200" it also fills in the order details from the
 * "data" object and reveals the order block.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 取货码结果（单品，type "0"）：把码交给后台核销并显示应答
 */
public class SwipCodeResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_result);
        findViewById(R.id.realNameImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a "type" extra the request uses "0", the single-item case.
        String type = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "0";
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "code";
        // A missing code extra is sent as the text "null".
        params[1][1] = "" + getIntent().getStringExtra("getcode");
        params[2][0] = "type";
        params[2][1] = type;
        params[3][0] = "chkValue";
        // chkValue signs userId, code and type in that order with the signing key.
        params[3][1] = md5(params[0][1] + params[1][1] + params[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("tgGoods/pickCode", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 67, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        // The request code is not checked, since this screen sends only request 67.
        LoadingDialog.getInstance().dismiss();
        ((TextView) findViewById(R.id.tv_result)).setText("" + map.get("message"));
        if ("200".equals(map.get("code"))) {
            try {
                JSONObject data = new JSONObject(map.get("data"));
                ((TextView) findViewById(R.id.tv_orderNum)).setText("订单号：" + data.optString("orderId"));
                ((TextView) findViewById(R.id.tv_name)).setText("取货人：" + data.optString("userName"));
                ((TextView) findViewById(R.id.tv_goodsName)).setText("商品：" + data.optString("goodsName"));
                ((TextView) findViewById(R.id.tv_totalPrice)).setText("金额：￥" + data.optString("transPrice"));
                ((TextView) findViewById(R.id.tv_date)).setText("提货日期：" + data.optString("date"));
                // The block becomes visible only after every field is set; if "data" is not a JSON
                // object, the exception skips this and only the message shows.
                findViewById(R.id.ll_order).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
