// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask, alipaysdk-android). The served SDK reaches
// Alipay's servers from payV2, and Alipay is a billing service that can't be had here, so this one never pays:
// it answers as a payment the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
