/*
 * Lets the user pick a payment method for an order described by the launching Intent's extras,
 * then pay by WeChat, Alipay or account balance. initDate loads the method list into cardInfolist,
 * the pay button dispatches on mPayTypeId to a submit method, and onExchange routes each reply by
 * the integer id given to sendAsyncHttpRequestPayUrl (13 list, 14 Alipay, 15 WeChat, 65 reversal,
 * 95 status query, 98 balance). Every success branch starts PaySuccess1 with the "date" extra and
 * finishes. A WeChat result is picked up in onResume, either from the static wxPaySuccess1 flag or
 * by querying the server with orderTranSeq. Backing out asks for confirmation and then reverses
 * the order on the server.
 */
package com.branevio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.branevio.adapter.PaywayAdapter;
import com.branevio.bean.PaywayListBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.utils.DensityUtils;
import com.branevio.utils.PayResult;
import com.branevio.utils.ScreenUtils;
import com.branevio.view.LoadingDialog;
import com.branevio.view.PasswordInputView;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaywaysActivity1 extends BaseActivity {

    /**
     * Created and registered in onCreate; dealWithResulrWX uses it to check the installed WeChat
     * version and to send the PayReq.
     */
    private IWXAPI api;
    /**
     * Passed to PaywayAdapter in initView and refilled in place by dealWithPayWays, which then
     * calls notifyDataSetChanged; item clicks index into it by adapter position.
     */
    private ArrayList<PaywayListBean> cardInfolist = new ArrayList<>();
    /**
     * Selected method id as the pay button reads it: "1" Alipay, "2" WeChat, "3" balance. It stays
     * empty until the list loads or an item is clicked, and while empty the pay button does
     * nothing.
     */
    private String mPayTypeId = "";
    /**
     * The what value the Alipay pay thread posts, so handleMessage can tell that result apart from
     * other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set from the WeChat submit reply before the WeChat app opens, so a later onResume can query
     * the payment status. The Alipay reply clears it so that flow never triggers that query.
     */
    private String orderTranSeq = "";
    /**
     * Static, so a value of "1" written while this screen is in the background is still seen by
     * onResume. It is reset to "0" when consumed there and in the balance and status-check success
     * paths.
     */
    public static String wxPaySuccess1 = "0";
    /**
     * Holds the clicked or preselected balance item's flag as a string, filled only when the
     * balance method is the current selection.
     */
    public String payPwdFlg = "";

    /**
     * 支付宝----------------------
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the main thread, so the pay thread posts its result here instead of touching
        // views itself.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the Map returned by PayTask.payV2 in dealWithResulrALI.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();//订单状态码
                    // Only status "9000" leads to the success screen; any other value, including a
                    // missing one, shows a failure toast and leaves the user on this screen to try
                    // again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LoadingDialog.getInstance().dismiss();
                        Intent intent = new Intent(PaywaysActivity1.this, PaySuccess1.class);
                        intent.putExtra("issuccess", true);
                        intent.putExtra("respMsg", "支付成功");
                        intent.putExtra("date", getIntent().getStringExtra("date"));
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(PaywaysActivity1.this, "支付失败", Toast.LENGTH_SHORT).show();
                        LoadingDialog.getInstance().dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Index into cardInfolist of the selected item; set by item clicks and by the default choice
     * in dealWithPayWays.
     */
    int selectposition = 0;
    private PaywayAdapter mMyAdapter;
    private RecyclerView mRecyclerView;


    /**
     * activity生命周期-------------------------
     * --------------------------------------
     * --------------------------------------
     * --------------------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payways1);
        // The app id must be registered before any sendReq in dealWithResulrWX.
        api = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID);  //第2个参数是指应用的appid
        api.registerApp(ApiConfig.WX_APP_ID);   //将应用的appid注册到微信
        // Starting empty means the first onResume after creation runs no status query.
        orderTranSeq = "";
        initView();
        initDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached when coming back from the WeChat app as well as on a normal resume.
        if (wxPaySuccess1.equals("1")) {
            Intent intent = new Intent(PaywaysActivity1.this, PaySuccess1.class);
            intent.putExtra("issuccess", true);
            intent.putExtra("respMsg", "支付成功");
            intent.putExtra("date", getIntent().getStringExtra("date"));
            Toast.makeText(PaywaysActivity1.this, "支付成功", Toast.LENGTH_SHORT).show();
            wxPaySuccess1 = "0";
            startActivity(intent);
            finish();
        } else {
            //微信支付回调失败 再次手动调用支付结果接口
            if (!TextUtils.isEmpty(orderTranSeq)) {
                // Runs only after a WeChat submit reply stored a sequence; a failed query keeps
                // the sequence, so each later resume queries again.
                checkOrders();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by a confirm dialog with id 10086; confirming it
        // reaches dialogOK, which calls orderReverse2.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogOKCancel(PaywaysActivity1.this, "确认放弃支付该笔订单吗？", "提示", 10086, "确认", "取消", false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化---------------------------------
     * ---------------------------------------
     * ---------------------------------------
     * ---------------------------------------
     */

    private void initView() {
        // The header back button shares the back key's confirm dialog and reversal path.
        findViewById(R.id.myCardImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogOKCancel(PaywaysActivity1.this, "确认放弃支付该笔订单吗？", "提示", 10086, "确认", "取消", false);
            }
        });

        ((TextView) findViewById(R.id.tv_balance)).setText("" + getIntent().getStringExtra("transPrice"));
        // The adapter receives the list, a click listener and the order price from the
        // "transPrice" extra.
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mMyAdapter = new PaywayAdapter(this, cardInfolist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String type) {
                //更新被选中项索引...
                int itemposition = mRecyclerView.getChildAdapterPosition(view);
                // getChildAdapterPosition gives a negative value for a view no longer bound to an
                // item; such clicks are ignored.
                if (itemposition >= 0) {
                    PaywayListBean bean = cardInfolist.get(itemposition);

                    // A balance item whose balance is below the order price cannot be selected.
                    // With balance "50.00" and price "80.00", 50.0 < 80.0, so mPayTypeId and the
                    // highlight keep their previous values. Double.valueOf throws if either string
                    // is null or not numeric.
                    if (bean.getPayTypeId().equals("3") && (Double.valueOf(bean.getBalance()) < Double.valueOf(getIntent().getStringExtra("transPrice")))) {
                        //余额不足
                    } else {
                        mPayTypeId = bean.getPayTypeId();
                        selectposition = itemposition;
                        mMyAdapter.setSelectPosition(itemposition);
                        mMyAdapter.notifyDataSetChanged();
                    }

                    // Checks the current selection, not the clicked bean's type, before copying
                    // the clicked bean's password flag.
                    if (mPayTypeId.equals("3")) {
                        payPwdFlg = "" + bean.getPayPwdFlg();
                    }
                }
            }
        }, getIntent().getStringExtra("transPrice"));
        mRecyclerView.setAdapter(mMyAdapter);
        // The empty anonymous subclass behaves exactly like a plain vertical, non-reversed
        // LinearLayoutManager.
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
        };
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.itemdivider));

        findViewById(R.id.tv_chargr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance payment is not sent at once: it opens a confirm dialog with id 22222,
                // and dialogOK calls submitPayBalance when it is confirmed.
                if (mPayTypeId.equals("2")) {
                    //微信
                    submitPayWX2();

                } else if (mPayTypeId.equals("1")) {
                    //支付宝
                    submitAliPay2();

                } else if (mPayTypeId.equals("3")) {
                    showDialogOKCancel(context, "是否确认支付", "提示", 22222, "确认", "取消", false);
                }
            }
        });

    }

    /**
     * 网络请求---------------------------------
     * ---------------------------------------
     * ---------------------------------------
     * ---------------------------------------
     */

    private void initDate() {
        // Requests the method list with type "4"; the reply arrives in onExchange with id 13,
        // which closes this loading dialog.
        LoadingDialog.getInstance().show(PaywaysActivity1.this, "加载中，请稍候");

        String[][] body = new String[3][2];
        body[0][0] = "userId";
        body[0][1] = UserSession.getInstance().getUserId();
        body[1][0] = "type";
        body[1][1] = "4";
        body[2][0] = "chkValue";
        // The check value is the upper-cased MD5 of userId followed by SIGN_KEY, so type is not
        // covered by it.
        body[2][1] = md5(body[0][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl(
                "payType/list", ApiConfig.BASE_URL,
                getHttpParams(body), "post", null, 13, 20000);
    }

    //微信支付
    private void submitPayWX() {
        // Builds the same six-field WeChat submit body as submitPayWX2; the reply is routed by id
        // 15.
        LoadingDialog.getInstance().show(PaywaysActivity1.this, "加载中，请稍候");

        String[][] body = new String[6][2];
        body[0][0] = "userId";
        body[0][1] = UserSession.getInstance().getUserId();
        body[1][0] = "orderId";
        // Prefixing "" turns a missing extra into the text "null" instead of a null value.
        body[1][1] = "" + getIntent().getStringExtra("orderId");
        body[2][0] = "payType";
        body[2][1] = "2";
        body[3][0] = "userName";
        body[3][1] = "" + getIntent().getStringExtra("userName");
        body[4][0] = "userMp";
        body[4][1] = "" + getIntent().getStringExtra("userMp");
        body[5][0] = "chkValue";
        // Signed over userId + orderId + payType + SIGN_KEY; userName and userMp are sent but left
        // out of the signature.
        body[5][1] = md5(body[0][1] + body[1][1] + body[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        if (checkClick(15)) {
            sendAsyncHttpRequestPayUrl(
                    "tgGoods/submitPay", ApiConfig.BASE_URL,
                    getHttpParams(body), "post", null, 15, 20000);
        }

    }

    //微信支付
    private void submitPayWX2() {
        // The pay button's WeChat path. The loading dialog is shown before checkClick, so when
        // checkClick(15) returns false nothing is sent and the dialog stays up.
        LoadingDialog.getInstance().show(PaywaysActivity1.this, "加载中，请稍候");

        String[][] body = new String[6][2];
        body[0][0] = "userId";
        body[0][1] = UserSession.getInstance().getUserId();
        body[1][0] = "orderId";
        body[1][1] = "" + getIntent().getStringExtra("orderId");
        body[2][0] = "payType";
        body[2][1] = "2";
        body[3][0] = "userName";
        body[3][1] = "" + getIntent().getStringExtra("userName");
        body[4][0] = "userMp";
        body[4][1] = "" + getIntent().getStringExtra("userMp");
        body[5][0] = "chkValue";
        body[5][1] = md5(body[0][1] + body[1][1] + body[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        if (checkClick(15)) {
            sendAsyncHttpRequestPayUrl(
                    "tgGoods/submitPay", ApiConfig.BASE_URL,
                    getHttpParams(body), "post", null, 15, 20000);
        }
    }

    //支付宝支付
    private void submitAliPay() {
        // Alipay variant of the submit body with payType "1"; the reply is routed by id 14 to
        // dealWithResulrALI.
        LoadingDialog.getInstance().show(PaywaysActivity1.this, "加载中，请稍候");

        String[][] body = new String[6][2];
        body[0][0] = "userId";
        body[0][1] = UserSession.getInstance().getUserId();
        body[1][0] = "orderId";
        // Appending "" after the extra gives the same "null" text for a missing value as the
        // prefix form does.
        body[1][1] = getIntent().getStringExtra("orderId") + "";
        body[2][0] = "payType";
        body[2][1] = "1";
        body[3][0] = "userName";
        body[3][1] = getIntent().getStringExtra("userName") + "";
        body[4][0] = "userMp";
        body[4][1] = getIntent().getStringExtra("userMp") + "";
        body[5][0] = "chkValue";
        body[5][1] = md5(body[0][1] + body[1][1] + body[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        if (checkClick(14)) {
            sendAsyncHttpRequestPayUrl(
                    "tgGoods/submitPay", ApiConfig.BASE_URL,
                    getHttpParams(body), "post", null, 14, 20000);
        }
    }

    //支付宝支付
    private void submitAliPay2() {
        // The pay button's Alipay path, reached when mPayTypeId is "1".
        LoadingDialog.getInstance().show(PaywaysActivity1.this, "加载中，请稍候");

        String[][] body = new String[6][2];
        body[0][0] = "userId";
        body[0][1] = UserSession.getInstance().getUserId();
        body[1][0] = "orderId";
        body[1][1] = getIntent().getStringExtra("orderId") + "";
        body[2][0] = "payType";
        body[2][1] = "1";
        body[3][0] = "userName";
        body[3][1] = getIntent().getStringExtra("userName") + "";
        body[4][0] = "userMp";
        body[4][1] = getIntent().getStringExtra("userMp") + "";
        body[5][0] = "chkValue";
        body[5][1] = md5(body[0][1] + body[1][1] + body[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        if (checkClick(14)) {
            sendAsyncHttpRequestPayUrl(
                    "tgGoods/submitPay", ApiConfig.BASE_URL,
                    getHttpParams(body), "post", null, 14, 20000);
        }
    }

    //余额支付
    private void submitPayBalance() {
        // Balance submit with payType "3", started from dialogOK or from the password dialog; its
        // reply id is 98, so dealWithResulr handles it.
        LoadingDialog.getInstance().show(PaywaysActivity1.this, "加载中，请稍候");

        String[][] body = new String[6][2];
        body[0][0] = "userId";
        body[0][1] = UserSession.getInstance().getUserId();
        body[1][0] = "orderId";
        body[1][1] = "" + getIntent().getStringExtra("orderId");
        body[2][0] = "payType";
        body[2][1] = "3";
        body[3][0] = "userName";
        body[3][1] = "" + getIntent().getStringExtra("userName");
        body[4][0] = "userMp";
        body[4][1] = "" + getIntent().getStringExtra("userMp");
        body[5][0] = "chkValue";
        body[5][1] = md5(body[0][1] + body[1][1] + body[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        if (checkClick(14)) {
            sendAsyncHttpRequestPayUrl(
                    "tgGoods/submitPay", ApiConfig.BASE_URL,
                    getHttpParams(body), "post", null, 98, 20000);
        }
    }


    /**
     * Dispatches each reply on the id given when its request was sent; ids not listed here are
     * ignored.
     */
    @Override
    public void onExchange(HashMap<String, String> value, int id) {
        if (id == 15) {
            //微信支付返回
            dealWithResulrWX(value);

        } else if (id == 14) {
            //支付宝支付接口返回
            dealWithResulrALI(value);

        } else if (id == 13) {
            //获取支付方式接口
            LoadingDialog.getInstance().dismiss();
            dealWithPayWays(value);

        } else if (id == 65) {
            //订单反转返回
            LoadingDialog.getInstance().dismiss();
            cancleData(value);

        } else if (id == 95) {
            //查询订单支付状态返回
            LoadingDialog.getInstance().dismiss();
            checkOrderData(value);

        } else if (id == 98) {
            //余额支付
            dialogDismiss();
            dealWithResulr(value);

        }
    }

    /**
     * Code "200" opens the success screen; any other reply shows the server message and keeps the
     * user here. A missing message shows as "null" because of the appended "".
     */
    private void dealWithResulr(HashMap<String, String> value) {
        if (value.containsKey("code") && "200".equals(value.get("code"))) {
            Intent intent = new Intent(PaywaysActivity1.this, PaySuccess1.class);
            intent.putExtra("issuccess", true);
            intent.putExtra("respMsg", "支付成功");
            intent.putExtra("date", getIntent().getStringExtra("date"));
            Toast.makeText(PaywaysActivity1.this, "支付成功", Toast.LENGTH_SHORT).show();
            wxPaySuccess1 = "0";
            startActivity(intent);
            finish();
        } else {
            // Dialog id 100 has no branch in dialogOK, so confirming it only closes the dialog.
            showDialogOK(context, value.get("message") + "", "提示", 100, "确认");
        }
    }


    /**
     * The screen closes after showing the server message whatever the reply code.
     */
    private void cancleData(HashMap<String, String> value) {
        LoadingDialog.getInstance().dismiss();
        showToast(this, value.get("message") + "", Toast.LENGTH_LONG);
        finish();
    }

    /**
     * On code "200" the list is rebuilt and a default method chosen; otherwise the server message
     * is shown and the list stays as it was.
     */
    private void dealWithPayWays(HashMap<String, String> value) {
        LoadingDialog.getInstance().dismiss();
        if (value.containsKey("code") && "200".equals(value.get("code"))) {
            cardInfolist.clear();
            ArrayList<PaywayListBean> datas = new ArrayList<>();
            String jsons = value.get("data");
            if (!TextUtils.isEmpty(jsons)) {
                Gson gson = new Gson();
                List<PaywayListBean> schemeBeanList;
                try {
                    // Parsing through JSONArray first makes a non-array payload throw into the
                    // catch before Gson runs.
                    JSONArray Array = new JSONArray(jsons);
                    schemeBeanList = gson.fromJson(Array.toString(), new TypeToken<List<PaywayListBean>>() {
                    }.getType());

                    cardInfolist.addAll(schemeBeanList);

                    // Picks the default method. With [balance 10, WeChat] and price 20, 10 < 20,
                    // so selectposition becomes 1 and mPayTypeId "2". An empty array makes get(0)
                    // throw; the catch logs it and the adapter is refreshed with an empty list.
                    PaywayListBean listBean = cardInfolist.get(0);
                    if (cardInfolist.get(0).getPayTypeId().equals("3") && Double.valueOf(listBean.getBalance()) < Double.valueOf(getIntent().getStringExtra("transPrice"))) {
                        selectposition = 1;

                        if (cardInfolist.size() > 1) {
                            listBean = cardInfolist.get(1);
                            mPayTypeId = cardInfolist.get(1).getPayTypeId();
                        }
                    } else {
                        selectposition = 0;
                        mPayTypeId = cardInfolist.get(0).getPayTypeId();
                    }

                    if (mPayTypeId.equals("3")) {
                        payPwdFlg = "" + listBean.getPayPwdFlg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Runs even when parsing failed, so the list shows whatever was added before the
            // exception.
            mMyAdapter.notifyDataSetChanged();
        } else {
            showDialogOK(context, value.get("message") + "", "提示", 100, "确认");
        }
    }

    /**
     * Code "200" carries the prepay fields in "data"; any other reply shows the server message.
     */
    private void dealWithResulrWX(HashMap<String, String> value) {
        if (value.containsKey("code") && "200".equals(value.get("code"))) {
            try {
                JSONObject json_data = new JSONObject(value.get("data"));
                // Stored before the WeChat app opens, so onResume can query the status even if the
                // static flag is never set.
                orderTranSeq = json_data.optString("orderTranSeq", "");
                PayReq request = new PayReq();
                try {
                    // 微信版本是否支持支付
                    boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;

                    if (isPaySupported) {
                        request.appId = json_data.optString("appid", "");
                        request.partnerId = json_data.optString("partnerid", "");
                        request.prepayId = json_data.optString("prepayid", "");
                        request.nonceStr = json_data.optString("noncestr", "");
                        request.timeStamp = json_data.optString("timestamp", "");
                        request.sign = json_data.optString("sign", "");
                        // The package value is fixed and is not read from the reply.
                        request.packageValue = "Sign=WXPay";
                        request.extData = "app data"; // optional
                        payTag = "2";

                        // sendReq returns without a payment result; the outcome is picked up later
                        // in onResume.
                        api.sendReq(request);

                    } else {
                        Toast.makeText(PaywaysActivity1.this, "请下载最新版微信后支付", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(PaywaysActivity1.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showDialogOK(context, value.get("message") + "", "提示", 100, "确认");
        }
        // Closes the loading dialog on every branch, including the parse failure caught above.
        LoadingDialog.getInstance().dismiss();
    }

    private void dealWithResulrALI(HashMap<String, String> value) {
        // Dismissed up front because the SDK shows its own screens; the repeated dismiss in the
        // else branch has no further effect.
        LoadingDialog.getInstance().dismiss();
        if (value.containsKey("code") && "200".equals(value.get("code"))) {
            // Clearing the WeChat sequence stops onResume from running a WeChat status query while
            // the Alipay flow is running.
            orderTranSeq = "";
            try {
                JSONObject json_data = new JSONObject(value.get("data"));
                // The reply's "sign" field holds the whole signed order string passed to payV2; a
                // missing field throws into the catch and no payment starts.
                final String orderInfo = json_data.getString("sign");

                // payV2 blocks until the user finishes in the Alipay UI, so it runs on a new
                // thread and hands its result Map to mHandler.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PaywaysActivity1.this);
                        // The second argument true asks the SDK to show its own loading indicator.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LoadingDialog.getInstance().dismiss();
            showDialogOK(context, value.get("message") + "", "提示", 100, "确认");
        }
    }

    //===========================================================================

    /**
     * dialog------------------------------------
     * ---------------------------------------
     * ---------------------------------------
     * ---------------------------------------
     */

    @Override
    public void dialogOK(int id) {
        // 10086 comes from the give-up dialogs and 22222 from the balance confirm dialog.
        super.dialogOK(id);
        if (id == 10086) {
            //放弃支付点击确认按钮
            orderReverse2();

        } else if (id == 22222) {
            //余额支付
            submitPayBalance();
        }
    }


    /**
     * Reached when activities started for a result return, such as the password screens started
     * with request 10010.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Any RESULT_OK with data, or request 512 with data, leads to the success screen, using
        // the returned "result" extra as the message.
        if (resultCode == RESULT_OK || requestCode == 512) {
            LoadingDialog.getInstance().dismiss();
            Intent intent = new Intent(this, PaySuccess1.class);
            intent.putExtra("issuccess", true);
            intent.putExtra("respMsg", data.getStringExtra("result"));
            intent.putExtra("date", getIntent().getStringExtra("date"));
            startActivity(intent);
            finish();
        }
    }


    /**
     * 订单反转----------------------
     */
    private void orderReverse2() {
        // Asks the server to reverse the order; the reply id 65 goes to cancleData, which closes
        // this screen.
        LoadingDialog.getInstance().show(PaywaysActivity1.this, "加载中，请稍候");

        String[][] body = new String[4][2];
        body[0][0] = "userId";
        body[0][1] = UserSession.getInstance().getUserId();
        body[1][0] = "orderId";
        body[1][1] = getIntent().getStringExtra("orderId");
        body[3][0] = "chkValue";
        // Signed over userId + SIGN_KEY only; orderId is sent but left out of the signature.
        body[3][1] = md5(body[0][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl(
                "tgGoods/orderReverse", ApiConfig.BASE_URL,
                getHttpParams(body), "post", null, 65, 20000);
    }

//===========================================================================

    /**
     * 查询交易状态否-（微信支付）----------------------
     */
    private void checkOrders() {
        // Looks up the WeChat payment by orderTranSeq and the current mPayTypeId; the reply id 95
        // goes to checkOrderData.
        LoadingDialog.getInstance().show(PaywaysActivity1.this, "加载中，请稍候");

        String[][] body = new String[4][2];
        body[0][0] = "orderId";
        body[0][1] = orderTranSeq;
        body[1][0] = "payType";
        body[1][1] = mPayTypeId;
        body[3][0] = "chkValue";
        body[3][1] = md5(body[0][1] + body[1][1] + ApiConfig.SIGN_KEY).toUpperCase();

        sendAsyncHttpRequestPayUrl(
                "orderInfo/getOrderPayStat", ApiConfig.BASE_URL,
                getHttpParams(body), "post", null, 95, 20000);
    }

    private void checkOrderData(HashMap<String, String> value) {
        LoadingDialog.getInstance().dismiss();
        // Code "200" counts as paid. Otherwise the message is shown and orderTranSeq is kept, so
        // the next onResume queries again.
        if (value.containsKey("code") && "200".equals(value.get("code"))) {

            Intent intent = new Intent(PaywaysActivity1.this, PaySuccess1.class);
            intent.putExtra("issuccess", true);
            intent.putExtra("respMsg", "支付成功");
            intent.putExtra("date", getIntent().getStringExtra("date"));
            Toast.makeText(PaywaysActivity1.this, "支付成功", Toast.LENGTH_SHORT).show();
            wxPaySuccess1 = "0";
            startActivity(intent);
            finish();
        } else {
            showDialogOK(context, value.get("message") + "", "提示", 100, "确认");
        }
    }


    /**
     * 输入支付密码dialog-------------------------
     * ---------------------------------------
     * ---------------------------------------
     * ---------------------------------------
     */
    protected void showPayPasswordDialg() {
        // Builds the six-digit payment password dialog; it shares the viewDialog field with
        // showSettingPwd, so opening one replaces the other's reference.
        LinearLayout view = (LinearLayout) View.inflate(context, R.layout.payways_paypasswordinputdialog, null);
        viewDialog = new AlertDialog.Builder(context).create();
        viewDialog.setCancelable(true);
        viewDialog.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM after show lets the dialog's input view raise the soft
        // keyboard.
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        viewDialog.getWindow().setContentView(view);
        viewDialog.setCanceledOnTouchOutside(true);

        ScreenUtils.init(context);
        // Screen width minus 20dp on each side, and a fixed 190dp height.
        viewDialog.getWindow().setLayout(ScreenUtils.getInstance().screenWidth - DensityUtils.dp2px(20) * 2, DensityUtils.dp2px(190));

        ImageView exitDialog = (ImageView) view.findViewById(R.id.pay_close);
        view.findViewById(R.id.tv_forgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaywaysActivity1.this, ResetTranPwdActivity.class);
                // Opens the reset screen with request 10010; its result reaches onActivityResult.
                startActivityForResult(intent, 10010);
            }
        });
        exitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
        final PasswordInputView paypassworddialogInputView = (PasswordInputView) view.findViewById(R.id.paypassworddialogInputView);
        paypassworddialogInputView.setFocusable(true);
        paypassworddialogInputView.setFocusableInTouchMode(true);
        paypassworddialogInputView.requestFocus();
        // Shows the keyboard 100 ms later on the Timer thread, after the dialog's window has
        // focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) paypassworddialogInputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(paypassworddialogInputView, 0);
            }
        }, 100);
        paypassworddialogInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // At exactly six characters the dialog closes and the balance payment is sent;
                    // shorter input does nothing.
                    if (s.length() == 6) {
                        viewDialog.dismiss();
                        //余额支付
                        submitPayBalance();
                    }
                }
            }
        });
    }

    /**
     * 设置支付密码dialog-------------------------
     * ---------------------------------------
     * ---------------------------------------
     * ---------------------------------------
     */
    protected void showSettingPwd() {
        // Prompts to set a payment password first, with the same dialog setup as the password
        // input dialog.
        LinearLayout view = (LinearLayout) View.inflate(context, R.layout.payways_settingpwd, null);
        viewDialog = new AlertDialog.Builder(context).create();
        viewDialog.setCancelable(true);
        viewDialog.show();
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        viewDialog.getWindow().setContentView(view);
        viewDialog.setCanceledOnTouchOutside(true);

        ScreenUtils.init(context);
        // Screen width minus 50dp on each side, and a fixed 130dp height.
        viewDialog.getWindow().setLayout(ScreenUtils.getInstance().screenWidth - DensityUtils.dp2px(50) * 2, DensityUtils.dp2px(130));

        ((TextView) view.findViewById(R.id.tv_setpwd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
                Intent intent = new Intent(PaywaysActivity1.this, ResetTranPwdActivity.class);
                // The "isfrist" extra marks the reset screen as a first-time setup; the result
                // comes back with request 10010.
                intent.putExtra("isfrist", true);
                startActivityForResult(intent, 10010);
            }
        });

    }


}
