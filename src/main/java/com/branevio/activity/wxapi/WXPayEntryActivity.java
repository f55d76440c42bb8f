/*
 * Receives the WeChat SDK callback after a payment. onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls onResp, and the screen closes if the SDK does not handle the
 * intent. A successful pay response sets the success flag of the screen chosen by
 * BaseActivity.payTag. The screen closes whatever the result.
 */
package com.branevio.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branevio.activity.BaseActivity;
import com.branevio.activity.ChargeActivity;
import com.branevio.activity.PaywaysActivity;
import com.branevio.activity.PaywaysActivity1;
import com.branevio.activity.PaywaysMonthCardActivity;
import com.branevio.common.http.config.ApiConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a payment. A successful payment sets the paying screen's flag
 * (chosen by BaseActivity.payTag), which that screen reads when it resumes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate with the app id and reused by onNewIntent.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery when this instance is
        // reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or failed payments set no flag, so the paying screen sees no success.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Each payTag value from "1" to "4" maps to one screen's flag; any other value sets
            // nothing.
            if ("1".equals(BaseActivity.payTag)) {
                PaywaysActivity.wxpaysuccess = "1";
            } else if ("2".equals(BaseActivity.payTag)) {
                PaywaysActivity1.wxPaySuccess1 = "1";
            } else if ("3".equals(BaseActivity.payTag)) {
                PaywaysMonthCardActivity.wxPaySuccess2 = "1";
            } else if ("4".equals(BaseActivity.payTag)) {
                ChargeActivity.wxpaysuccess3 = "1";
            }
        }
        finish();
    }
}
