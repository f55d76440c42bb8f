/*
 * Lets the user top up an account balance by picking a pay method from a server-supplied list and
 * entering an amount. onCreate registers the WeChat API and requests the pay-method list; tapping
 * a row sets mPayTypeId, and the charge button uses that id to choose WeChat ("2"), Alipay ("1")
 * or balance ("3", after a confirm dialog). Every server reply returns through onExchange, keyed
 * by the integer tag passed to sendAsyncHttpRequestPayUrl, and each handler either opens
 * PaySuccessBanlance and finishes or shows the server message. WeChat results come back outside
 * this activity, so onResume checks the static wxpaysuccess3 flag and the saved orderTranSeq, and
 * may query the order status. Alipay runs on a worker thread and posts its result to mHandler on
 * the main thread.
 */
package com.branevio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.branevio.R;
import com.branevio.adapter.PaywayAdapter;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.bean.PaywayListBean;
import com.branevio.session.UserSession;
import com.branevio.utils.PayResult;
import com.branevio.view.LoadingDialog;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户余额充值
 */

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message.what value the Alipay worker thread sets and mHandler matches, so the handler knows
     * msg.obj holds the pay result map.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Public and static, so it can be set without a reference to this activity; onResume treats
     * "1" as a finished WeChat payment and resets it to "0" so the success screen is not opened
     * twice.
     */
    public static String wxpaysuccess3 = "0";
    /**
     * Backing list shared with the adapter; dealWithPayWays refills this same instance, so
     * notifyDataSetChanged is enough to refresh the view.
     */
    private ArrayList<PaywayListBean> cardInfolist = new ArrayList<PaywayListBean>();
    private EditText et_chargePrice;
    /**
     * Stays empty until the pay-method list loads; while empty, the charge button matches none of
     * its branches and does nothing beyond the amount check.
     */
    private String mPayTypeId = "";
    int selectposition = 0;
    private PaywayAdapter mMyAdapter;
    private RecyclerView mRecyclerView;
    private IWXAPI api;
    /**
     * Holds the WeChat order sequence returned by the recharge call; while non-empty, onResume
     * asks the server for that order's pay status.
     */
    private String orderTranSeq = "";
    /**
     * Pay-password flag of the chosen balance entry, turned into a string by concatenation with
     * "".
     */
    public String payPwdFlg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        // The API must be created and registered before dealWithResulrWX calls getWXAppSupportAPI
        // or sendReq on it.
        api = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID);
        api.registerApp(ApiConfig.WX_APP_ID);
        orderTranSeq = "";
        initView();
        // Starts the pay-method list request; the adapter is already attached, so the reply only
        // needs to fill cardInfolist.
        initDate();
    }

    private void initView() {
        findViewById(R.id.aboutImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mMyAdapter = new PaywayAdapter(this, cardInfolist, new OnItemClickListener() {
            @Override
            public void onItemClick(View updateView, String type) {
                // 获取position
                int position = mRecyclerView.getChildAdapterPosition(updateView);
                // The position comes from the tapped row view, so it indexes cardInfolist
                // directly.
                PaywayListBean mPaywayListBean = cardInfolist.get(position);// 点击列表取出的支付方式bean
                // 余额不足时不能选择余额支付
                if (!mPaywayListBean.getPayTypeId().equals("3") || !(Double.valueOf(mPaywayListBean.getBalance()) < Double.valueOf(getIntent().getStringExtra("transPrice")))) {
                    mPayTypeId = mPaywayListBean.getPayTypeId();
                    selectposition = position;
                    mMyAdapter.setSelectPosition(position);
                    mMyAdapter.notifyDataSetChanged();
                }
                // Tests the current mPayTypeId, which keeps its earlier value when the tap above
                // was rejected.
                if (mPayTypeId.equals("3")) {
                    payPwdFlg = mPaywayListBean.getPayPwdFlg() + "";
                }
            }

        }, getIntent().getStringExtra("transPrice"));
        mRecyclerView.setAdapter(mMyAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.itemdivider));
        et_chargePrice = (EditText) findViewById(R.id.et_chargePrice);
        findViewById(R.id.tv_chargr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is only checked for being non-blank here; its trimmed text goes to
                // the server as transPrice unparsed.
                if (!TextUtils.isEmpty(ChargeActivity.this.et_chargePrice.getText().toString().trim())) {
                    if (mPayTypeId.equals("2")) {//微信支付
                        submitPayWX();
                    } else if (mPayTypeId.equals("1")) {//支付宝
                        submitAliPay();
                    } else if (mPayTypeId.equals("3")) {//余额支付
                        // Dialog id 22222 is what dialogOK matches before it submits the balance
                        // payment, so the charge goes out only after the user confirms.
                        showDialogOKCancel(context, "是否确认支付", "提示", 22222, "确认", "取消", false);
                    }
                } else {
                    Toast.makeText(ChargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A WeChat payment reported done takes priority over polling, so no status query is sent
        // in that case.
        if (wxpaysuccess3.equals("1")) {
            Intent intent = new Intent(this, PaySuccessBanlance.class);
            intent.putExtra("issuccess", true);
            intent.putExtra("respMsg", "支付成功");
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            wxpaysuccess3 = "0";
            startActivity(intent);
            finish();
        } else if (!TextUtils.isEmpty(orderTranSeq)) {
            checkOrders();
        }
    }

    @Override
    public void dialogOK(int DialogID) {
        super.dialogOK(DialogID);
        // Other dialog ids, such as 100 from the error dialogs, reach only the base handling.
        if (DialogID == 22222) {
            submitPayBalance();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data nothing happens, even for request code 512.
        if (null == data) {
            return;
        }

        // Either an OK result or request code 512 alone opens the success screen, with the message
        // taken from the "result" extra.
        if (resultCode == RESULT_OK || requestCode == 512) {
            LoadingDialog.getInstance().dismiss();
            Intent intentMainInfo = new Intent(this, PaySuccessBanlance.class);
            intentMainInfo.putExtra("issuccess", true);
            intentMainInfo.putExtra("respMsg", data.getStringExtra("result"));
            startActivity(intentMainInfo);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aboutImageViewBack) {
            finish();
        }
    }

    @Override
    public void onExchange(HashMap<String, String> result, int type) {
        // Tags match the ones passed when each request was sent: 13 list, 14 Alipay, 15 WeChat, 98
        // balance, 95 status query, 8 reverse.
        if (type == 15) {
            dealWithResulrWX(result);
        } else if (type == 14) {
            dealWithResulrALI(result);
        } else if (type == 13) {// 获取支付方式列表
            LoadingDialog.getInstance().dismiss();
            dealWithPayWays(result);
        } else if (type == 8) {
            LoadingDialog.getInstance().dismiss();
            cancleData(result);
        } else if (type == 95) {
            LoadingDialog.getInstance().dismiss();
            checkOrderData(result);
        } else if (type == 98) {
            dialogDismiss();
            dealWithResulr(result);
        }
    }

    /**
     * Reply to orderReverse; the message is shown and the activity closes whatever code came back.
     */
    private void cancleData(HashMap<String, String> result) {
        LoadingDialog.getInstance().dismiss();
        showToast(this, "" + result.get("message"), Toast.LENGTH_LONG);
        finish();
    }

    private void checkOrderData(HashMap<String, String> result) {
        LoadingDialog.getInstance().dismiss();
        // Success needs code exactly "200"; any other or missing code shows the server message in
        // dialog 100 and keeps the user on this screen.
        if (result.containsKey("code") && ("200".equals(result.get("code")))) {// 充值成功
            Intent it = new Intent(this, PaySuccessBanlance.class);
            it.putExtra("issuccess", true);
            it.putExtra("respMsg", "支付成功");
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            wxpaysuccess3 = "0";
            startActivity(it);
            finish();
        } else {
            showDialogOK(context, "" + result.get("message"), "提示", 100, "确认");
        }
    }

    /**
     * Reply to the balance recharge; same success test as checkOrderData, but reached only after
     * the confirm dialog.
     */
    private void dealWithResulr(HashMap<String, String> result) {
        if (result.containsKey("code") && ("200".equals(result.get("code")))) {
            Intent it = new Intent(this, PaySuccessBanlance.class);
            it.putExtra("issuccess", true);
            it.putExtra("respMsg", "支付成功");
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            wxpaysuccess3 = "0";
            startActivity(it);
            finish();
        } else {
            showDialogOK(context, "" + result.get("message"), "提示", 100, "确认");
        }
    }

    private void dealWithResulrALI(HashMap<String, String> result) {
        LoadingDialog.getInstance().dismiss();
        // Cleared so that coming back from the Alipay screen does not make onResume poll an order
        // status.
        orderTranSeq = "";
        if (result.containsKey("code") && ("200".equals(result.get("code")))) {
            JSONObject json = null;
            try {
                // "data" must hold a JSON object; a parse failure or missing "sign" is only
                // printed, and no payment starts.
                json = new JSONObject(result.get("data"));
                if (getIntent().getStringExtra("mealType").equals("1")) {
                    json.getJSONObject("orderInfo");
                }
                // The "sign" field carries the full order string passed to payV2.
                final String orderInfo = json.getString("sign");// 订单信息

                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask aliPay = new PayTask(ChargeActivity.this);
                        Map<String, String> result = aliPay.payV2(orderInfo, true);

                        // The result is handed to mHandler because this runs off the main thread
                        // and cannot start activities or show toasts itself.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // 支付宝支付需在子线程中调用
                new Thread(payRunnable).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LoadingDialog.getInstance().dismiss();
            showDialogOK(context, "" + result.get("message"), "提示", 100, "确认");
        }
    }

    private void dealWithResulrWX(HashMap<String, String> result) {
        if (result.containsKey("code") && ("200".equals(result.get("code")))) {
            try {
                JSONObject json = new JSONObject(result.get("data"));
                // Saved before WeChat opens, so onResume can poll this order if no success flag
                // has been set by then.
                orderTranSeq = json.optString("orderTranSeq", "");
                try {
                    if (getIntent().getStringExtra("mealType").equals("1")) {
                        json.getJSONObject("orderInfo");
                    }
                    // 微信版本是否支持支付
                    boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                    // On an older or missing WeChat app, only a toast is shown and orderTranSeq
                    // stays set.
                    if (isPaySupported) {
                        PayReq req = new PayReq();
                        req.appId = json.optString("appid", "");
                        req.partnerId = json.optString("partnerid", "");
                        req.prepayId = json.optString("prepayid", "");
                        req.nonceStr = json.optString("noncestr", "");
                        req.timeStamp = json.optString("timestamp", "");
                        req.sign = json.optString("sign", "");
                        // Fixed package value the WeChat SDK uses for app payments; the other
                        // fields come from the server's signed order.
                        req.packageValue = "Sign=WXPay";
                        req.extData = "app data"; // optional
                        payTag = "4";
                        // sendReq hands control to WeChat; this activity learns the outcome only
                        // through wxpaysuccess3 or checkOrders in onResume.
                        api.sendReq(req);
                    } else {
                        Toast.makeText(this, "请下载最新版微信后支付", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showDialogOK(context, "" + result.get("message"), "提示", 100, "确认");
        }
        // Runs after every branch, including caught exceptions, so the loading dialog never stays
        // up after this reply.
        LoadingDialog.getInstance().dismiss();
    }

    private void initDate() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        // Requests use n×2 name/value pairs; chkValue is the upper-case md5 of chosen values plus
        // SIGN_KEY, here md5(userId + SIGN_KEY).
        String[][] params = new String[3][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "type";
        params[1][1] = "5";
        params[2][0] = "chkValue";
        params[2][1] = md5(params[0][1] + ApiConfig.SIGN_KEY).toUpperCase();

        sendAsyncHttpRequestPayUrl("payType/list", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 13, 20000);
    }

    private void dealWithPayWays(HashMap<String, String> result) {
        LoadingDialog.getInstance().dismiss();
        if (result.containsKey("code") && ("200".equals(result.get("code")))) {
            // Cleared before parsing, so a failed parse leaves an empty list on screen.
            cardInfolist.clear();
            ArrayList<PaywayListBean> totalList = new ArrayList<PaywayListBean>();
            String newsJasonData = result.get("data");
            if (!TextUtils.isEmpty(newsJasonData)) {
                Gson gson = new Gson();
                try {
                    JSONArray jsonArray = new JSONArray(newsJasonData);
                    // The data must be a JSON array; it is re-serialised and mapped by Gson into
                    // PaywayListBean objects.
                    List<PaywayListBean> aList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<PaywayListBean>>() {
                            }.getType());
                    cardInfolist.addAll(aList);//选取第一个为默认
                    // An empty array throws here and is caught, leaving mPayTypeId at its previous
                    // value.
                    PaywayListBean mPaywayListBean = cardInfolist.get(0);
                    selectposition = 0;
                    mPayTypeId = cardInfolist.get(0).getPayTypeId();
                    if (mPayTypeId.equals("3")) {
                        payPwdFlg = mPaywayListBean.getPayPwdFlg() + "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mMyAdapter.notifyDataSetChanged();
        } else {
            showDialogOK(context, "" + result.get("message"), "提示", 100, "确认");
        }
    }

    /**
     * Reverse request for the orderId extra; its reply (tag 8) goes to cancleData, which closes
     * the screen.
     */
    private void orderReverse() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "orderId";
        params[1][1] = getIntent().getStringExtra("orderId");
        params[2][0] = "type";
        params[2][1] = "1";
        params[3][0] = "chkValue";
        // Signature covers userId then orderId, in the same order as the parameters.
        params[3][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("orderInfo/reverse", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 8, 20000);
    }

    private void submitAliPay() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "payType";
        params[1][1] = "1";
        params[2][0] = "transPrice";
        params[2][1] = et_chargePrice.getText().toString().trim();
        params[3][0] = "chkValue";
        params[3][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        // The request is sent only when checkClick(14) returns true; otherwise the loading dialog
        // shown above stays up.
        if (checkClick(14)) {
            sendAsyncHttpRequestPayUrl("userInfo/recharge", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 14, 20000);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LoadingDialog.getInstance().dismiss();
                        Intent it = new Intent(ChargeActivity.this, PaySuccessBanlance.class);
                        it.putExtra("issuccess", true);
                        it.putExtra("respMsg", "支付成功");
                        startActivity(it);
                        finish();
                    } else {
                        Toast.makeText(ChargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        LoadingDialog.getInstance().dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void submitPayWX() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "payType";
        params[1][1] = "2";
        params[2][0] = "transPrice";
        params[2][1] = et_chargePrice.getText().toString().trim();
        params[3][0] = "chkValue";
        // WeChat's chkValue covers userId, payType and transPrice, in that order.
        params[3][1] = md5(params[0][1] + params[1][1] + params[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        if (checkClick(15)) {
            sendAsyncHttpRequestPayUrl("userInfo/recharge", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 15, 20000);
        }
    }


    private void submitPayBalance() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "payType";
        params[1][1] = "3";
        params[2][0] = "transPrice";
        params[2][1] = et_chargePrice.getText().toString().trim();

        params[3][0] = "chkValue";
        params[3][1] = md5(params[0][1] + params[1][1] + params[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        if (checkClick(15)) {
            // Reply tag 98 routes to dealWithResulr, though checkClick is asked with 15.
            sendAsyncHttpRequestPayUrl("userInfo/recharge", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 98, 20000);
        }
    }

    // 查询订单支付状态
    private void checkOrders() {
        // Polls using the saved orderTranSeq as orderId and the currently selected pay type, with
        // the reply handled by checkOrderData under tag 95.
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[4][2];
        params[0][0] = "orderId";
        params[0][1] = orderTranSeq;
        params[1][0] = "payType";
        params[1][1] = mPayTypeId;
        params[3][0] = "chkValue";
        // Signature covers orderId then payType.
        params[3][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("orderInfo/getOrderPayStat", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 95, 20000);
    }
}
