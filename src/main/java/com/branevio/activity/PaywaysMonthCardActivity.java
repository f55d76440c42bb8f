/*
 * Lets the user pick a payment channel for a month-card purchase and carries the payment through
 * to a success screen. onCreate registers the WeChat API and requests the channel list. Each
 * response arrives in onExchange, keyed by the integer tag passed to sendAsyncHttpRequestPayUrl,
 * and goes to the handler for that tag. The chosen channel lives in mPayTypeId, which the charge
 * button reads to pick the Alipay, WeChat or balance path. Alipay results come back on mHandler
 * from a worker thread, while WeChat completion is caught in onResume through the static
 * wxPaySuccess2 flag or a status query keyed by orderTranSeq.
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
import com.branevio.R;
import com.branevio.adapter.PaywayAdapter;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.bean.PaywayListBean;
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

/**
 * The request helpers, md5, dialog helpers, checkClick, context, viewDialog and payTag are not
 * declared here and come from BaseActivity.
 */
public class PaywaysMonthCardActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private PaywayAdapter mMyAdapter;
    /**
     * The same list instance is handed to PaywayAdapter, so dealWithPayWays clears and refills it
     * in place and then calls notifyDataSetChanged instead of building a new adapter.
     */
    private ArrayList<PaywayListBean> cardInfolist = new ArrayList<>();
    /**
     * Stays empty until the channel list loads; while it is empty or holds an id other than "1",
     * "2" or "3", the charge button does nothing.
     */
    private String mPayTypeId = "";
    int selectposition = 0;
    private static final int SDK_PAY_FLAG = 1;


    /**
     * Non-empty only after a WeChat order is created; onResume then queries the order status. It
     * is reset in onCreate and on a successful Alipay order response.
     */
    private String orderTranSeq = "";

    private IWXAPI api;

    /**
     * Static, so its value outlives this activity instance; onResume treats "1" as a finished
     * WeChat payment, and every success path here sets it back to "0".
     */
    public static String wxPaySuccess2 = "0";
    /**
     * Copied as text from the selected balance row, so a null value becomes the string "null".
     */
    public String payPwdFlg = "";
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The cast relies on msg.obj being the map returned by PayTask.payV2;
                    // SDK_PAY_FLAG is the only what value sent here.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LoadingDialog.getInstance().dismiss();
                        Intent intent = new Intent(PaywaysMonthCardActivity.this, PaySuccess2.class);
                        intent.putExtra("issuccess", true);
                        intent.putExtra("respMsg", "支付成功");
                        startActivity(intent);
                        // Finishing removes this page, so going back from the success screen does
                        // not land on the payment page again.
                        finish();
                    } else {
                        Toast.makeText(PaywaysMonthCardActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        // On failure the activity stays open with the current selection, so the
                        // user can retry or pick another channel.
                        LoadingDialog.getInstance().dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywaysmonthcard);
        api = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID);
        // The app must be registered before dealWithResulrWX calls api.sendReq.
        api.registerApp(ApiConfig.WX_APP_ID);
        orderTranSeq = "";
        initView();
        initDate();
    }

    /**
     * Requests the channel list with type "3"; chkValue is the uppercase MD5 of userId followed by
     * SIGN_KEY, and tag 13 routes the reply through onExchange to dealWithPayWays.
     */
    private void initDate() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] datas = new String[3][2];
        datas[0][0] = "userId";
        datas[0][1] = UserSession.getInstance().getUserId();

        datas[1][0] = "type";
        datas[1][1] = "3";

        datas[2][0] = "chkValue";
        datas[2][1] = md5(datas[0][1] + ApiConfig.SIGN_KEY).toUpperCase();

        sendAsyncHttpRequestPayUrl("payType/list", ApiConfig.BASE_URL, getHttpParams(datas), "post", null, 13, 20000);
    }

    private void initView() {
        this.findViewById(R.id.myCardImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_balance)).setText(getIntent().getStringExtra("transPrice") + "");


        mRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        mMyAdapter = new PaywayAdapter(PaywaysMonthCardActivity.this, cardInfolist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                // getChildAdapterPosition returns a negative value for a view no longer bound to
                // the adapter, which the check below filters out.
                int itemPosition = mRecyclerView.getChildAdapterPosition(view);
                if (itemPosition >= 0) {
                    PaywayListBean bean = cardInfolist.get(itemPosition);
                    //判断余额是不是满足
                    if (!bean.getPayTypeId().equals("3") || !(Double.valueOf(bean.getBalance()) < Double.valueOf(getIntent().getStringExtra("transPrice")))) {
                        mPayTypeId = bean.getPayTypeId();
                        selectposition = itemPosition;
                        mMyAdapter.setSelectPosition(itemPosition);
                        mMyAdapter.notifyDataSetChanged();
                    }
                    // Runs whether or not the tap was accepted, so it tests the current mPayTypeId
                    // rather than the tapped row's id.
                    if (mPayTypeId.equals("3")) { //余额支付
                        payPwdFlg = bean.getPayPwdFlg() + "";
                    }
                }
            }
        }, getIntent().getStringExtra("transPrice"));

        mRecyclerView.setAdapter(mMyAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
        };
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.itemdivider));

        // Routes by mPayTypeId. Alipay and WeChat send their requests at once, while balance first
        // shows a confirm dialog whose code 22222 is handled in dialogOK.
        findViewById(R.id.tv_chargr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPayTypeId.equals("2")) {
                    submitPayWX();
                } else if (mPayTypeId.equals("1")) {
                    submitAliPay();
                } else if (mPayTypeId.equals("3")) {
                    showDialogOKCancel(context, "是否确认支付", "提示", 22222, "确认", "取消", false);
                }
            }
        });


    }


    @Override
    public void onExchange(HashMap<String, String> dics, int type) {
        if (type == 15) {
            dealWithResulrWX(dics);
        } else if (type == 14) {
            dealWithResulrALI(dics);
        } else if (type == 13) {
            LoadingDialog.getInstance().dismiss();
            dealWithPayWays(dics);
        } else if (type == 65) {
            LoadingDialog.getInstance().dismiss();
            cancleData(dics);
        } else if (type == 95) {
            LoadingDialog.getInstance().dismiss();
            checkOrderData(dics);
        } else if (type == 98) {
            // The balance path closes any open dialog rather than the loading dialog before
            // reading the result.
            dialogDismiss();
            dealWithResulr(dics);
        }
    }

    /**
     * 查询订单支付状态
     */
    private void checkOrders() {
        // Queries the order from orderTranSeq and the current mPayTypeId; chkValue hashes orderId
        // + payType + SIGN_KEY, and tag 95 routes the reply to checkOrderData.
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] datas = new String[4][2];
        datas[0][0] = "orderId";
        datas[0][1] = orderTranSeq;

        datas[1][0] = "payType";
        datas[1][1] = mPayTypeId;

        datas[3][0] = "chkValue";
        datas[3][1] = md5(datas[0][1] + datas[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("orderInfo/getOrderPayStat", ApiConfig.BASE_URL, getHttpParams(datas), "post", null, 95, 20000);
    }

    /**
     * 查询订单支付状态
     */
    private void checkOrderData(HashMap<String, String> dics) {
        LoadingDialog.getInstance().dismiss();
        // orderTranSeq is not cleared on failure, so each later onResume repeats the status query
        // until the activity finishes.
        if (dics.containsKey("code") && "200".equals(dics.get("code"))) {
            Intent intent = new Intent(this, PaySuccess2.class);
            intent.putExtra("issuccess", true);
            intent.putExtra("respMsg", "支付成功");
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            wxPaySuccess2 = "0";
            startActivity(intent);
            finish();
        } else {
            showDialogOK(context, dics.get("message") + "", "提示",
                    100, "确认");
        }
    }

    /**
     * Shows the server message and closes the page whatever code the reverse request returned.
     */
    private void cancleData(HashMap<String, String> dics) {
        LoadingDialog.getInstance().dismiss();
        showToast(this, dics.get("message") + "", Toast.LENGTH_LONG);
        finish();
    }
    /**
     * 取消订单
     */
    private void orderReverse() {
        // The orderId comes from the launching intent, but chkValue signs only userId + SIGN_KEY;
        // tag 65 routes the reply to cancleData.
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] datas = new String[4][2];
        datas[0][0] = "userId";
        datas[0][1] = UserSession.getInstance().getUserId();

        datas[1][0] = "orderId";
        datas[1][1] = getIntent().getStringExtra("orderId");

        datas[3][0] = "chkValue";
        datas[3][1] = md5(datas[0][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("tgGoods/orderReverse", ApiConfig.BASE_URL, getHttpParams(datas), "post", null, 65, 20000);
    }


    /**
     * 购买月卡接口 调起支付宝
     */
    private void submitAliPay() {
        // chkValue hashes userId + cardId + "1" + SIGN_KEY, in the same order as the fields. A
        // missing cardId extra is sent as the text "null".
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] datas = new String[4][2];
        datas[0][0] = "userId";
        datas[0][1] = UserSession.getInstance().getUserId();

        datas[1][0] = "cardId";
        datas[1][1] = getIntent().getStringExtra("cardId") + "";
        //传入1为支付宝，2为微信，3为余额支付
        datas[2][0] = "payType";
        datas[2][1] = "1";

        datas[3][0] = "chkValue";
        datas[3][1] = md5(datas[0][1] + datas[1][1] + datas[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        // checkClick gates the send with this tag; when it returns false, no request goes out.
        if (!checkClick(14)) {
            return;
        }
        sendAsyncHttpRequestPayUrl("cardMonth/submitPay", ApiConfig.BASE_URL, getHttpParams(datas), "post", null, 14, 20000);
    }

    /**
     * 购买月卡接口 调起余额支付
     */
    private void submitPayBalance() {
        // Builds the same request as the Alipay path with payType "3", but is sent with tag 98 so
        // onExchange routes it to dealWithResulr.
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] datas = new String[4][2];
        datas[0][0] = "userId";
        datas[0][1] = UserSession.getInstance().getUserId();

        datas[1][0] = "cardId";
        datas[1][1] = getIntent().getStringExtra("cardId") + "";
        //传入1为支付宝，2为微信，3为余额支付
        datas[2][0] = "payType";
        datas[2][1] = "3";

        datas[3][0] = "chkValue";
        datas[3][1] = md5(datas[0][1] + datas[1][1] + datas[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        // Uses checkClick id 15, the same id submitPayWX uses.
        if (!checkClick(15)) {
            return;
        }
        sendAsyncHttpRequestPayUrl("cardMonth/submitPay", ApiConfig.BASE_URL, getHttpParams(datas), "post", null, 98, 20000);
    }

    /**
     * 购买月卡接口 调起微信
     */
    private void submitPayWX() {
        // Same request with payType "2"; tag 15 routes the reply to dealWithResulrWX, which
        // launches WeChat.
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] datas = new String[4][2];
        datas[0][0] = "userId";
        datas[0][1] = UserSession.getInstance().getUserId();

        datas[1][0] = "cardId";
        datas[1][1] = getIntent().getStringExtra("cardId") + "";
        //传入1为支付宝，2为微信，3为余额支付
        datas[2][0] = "payType";
        datas[2][1] = "2";

        datas[3][0] = "chkValue";
        datas[3][1] = md5(datas[0][1] + datas[1][1] + datas[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        if (!checkClick(15)) {
            return;
        }
        sendAsyncHttpRequestPayUrl("cardMonth/submitPay", ApiConfig.BASE_URL, getHttpParams(datas), "post", null, 15, 20000);
    }

    /**
     * 处理阿里支付
     */
    private void dealWithResulrALI(HashMap<String, String> dics) {
        LoadingDialog.getInstance().dismiss();
        if (dics.containsKey("code") && "200".equals(dics.get("code"))) {
            //成功
            orderTranSeq = "";
            try {
                JSONObject object = new JSONObject(dics.get("data"));
                // The server's "sign" field is passed to payV2 as the full order string.
                final String sign = object
                        .getString("sign");
                //传递给支付宝参数
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PaywaysMonthCardActivity.this);
                        // payV2 blocks until the Alipay flow ends, which is why it runs on its own
                        // thread; true asks the SDK to show its own loading view.
                        Map<String, String> result = alipay.payV2(sign, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } catch (Exception e) {
                // A malformed data payload is only logged; the loading dialog has already been
                // dismissed, so the page just stays idle.
                e.printStackTrace();
            }
        } else {
            //失败
            LoadingDialog.getInstance().dismiss();
            showDialogOK(context, dics.get("message") + "", "提示",
                    100, "确认");
        }

    }

    /**
     * 处理接口
     */
    private void dealWithResulr(HashMap<String, String> dics) {
        // Success depends only on the server code; the message is fixed text rather than taken
        // from the reply.
        if (dics.containsKey("code") && "200".equals(dics.get("code"))) {
            Intent intent = new Intent(this, PaySuccess2.class);
            intent.putExtra("issuccess", true);
            intent.putExtra("respMsg", "支付成功");
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            wxPaySuccess2 = "0";
            startActivity(intent);
            finish();
        } else {
            //失败
            showDialogOK(context, dics.get("message") + "", "提示",
                    100, "确认");
        }
    }

    /**
     * 处理微信支付
     */
    private void dealWithResulrWX(HashMap<String, String> dics) {
        if (dics.containsKey("code") && "200".equals(dics.get("code"))) {
            //成功
            try {
                JSONObject object = new JSONObject(dics.get("data"));
                // Saved before WeChat opens, so when the user returns, onResume can query the
                // order status unless wxPaySuccess2 is already "1".
                orderTranSeq = object.optString("orderTranSeq", "");
                try {

                    // Payment is attempted only when the installed WeChat reports an API level at
                    // least Build.PAY_SUPPORTED_SDK_INT; otherwise a toast asks for an update.
                    boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                    if (isPaySupported) {
                        PayReq payRequest = new PayReq();
                        payRequest.appId = object.optString("appid", "");
                        payRequest.partnerId = object.optString("partnerid", "");
                        payRequest.prepayId = object.optString("prepayid", "");
                        payRequest.nonceStr = object.optString("noncestr", "");
                        payRequest.timeStamp = object.optString("timestamp", "");
                        payRequest.sign = object.optString("sign", "");
                        // WeChat app payments take this fixed package value; the other fields are
                        // copied from the server reply, defaulting to empty strings.
                        payRequest.packageValue = "Sign=WXPay";
                        payRequest.extData = "app data";
                        payTag = "3";
                        api.sendReq(payRequest);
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
            //失败
            showDialogOK(context, dics.get("message") + "", "提示",
                    100, "确认");
        }
        // Placed after both branches, so the loading dialog closes whether the order succeeded,
        // failed or failed to parse.
        LoadingDialog.getInstance().dismiss();
    }

    /**
     * 获取支付方式
     */
    private void dealWithPayWays(HashMap<String, String> dics) {
        // Sets the default channel: the first row, unless it is balance with less than transPrice,
        // in which case the second row. Example: rows [balance 5.0, Alipay] with price 10 give
        // selectposition 1 and mPayTypeId "1".
        LoadingDialog.getInstance().dismiss();
        if (dics.containsKey("code") && "200".equals(dics.get("code"))) {
            cardInfolist.clear();
            //成功
            ArrayList<PaywayListBean> list = new ArrayList<>();
            String result = dics.get("data");
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Parsing through JSONArray first makes a non-array payload throw, which the
                    // catch below only logs.
                    List<PaywayListBean> payways = gson.fromJson(jsonArray.toString(), new TypeToken<List<PaywayListBean>>() {
                    }.getType());
                    cardInfolist.addAll(payways);


                    // An empty array makes get(0) throw; the catch absorbs it and the list stays
                    // empty.
                    PaywayListBean bean = cardInfolist.get(0);
                    if (bean.getPayTypeId().equals("3") && (Double.valueOf(bean.getBalance()) < Double.valueOf(getIntent().getStringExtra("transPrice")))) {
                        selectposition = 1;
                        // With a single underfunded balance row, selectposition becomes 1 but
                        // mPayTypeId keeps its previous value.
                        if (cardInfolist.size() > 1) {  //支付方式的数量必须大于1
                            bean = cardInfolist.get(1);
                            mPayTypeId = cardInfolist.get(1).getPayTypeId();
                        }
                    } else {
                        selectposition = 0;
                        mPayTypeId = cardInfolist.get(0).getPayTypeId();
                    }

                    if (mPayTypeId.equals("3")) {
                        payPwdFlg = bean.getPayPwdFlg() + "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called even after a parse failure, so the cleared list is redrawn as empty.
            mMyAdapter.notifyDataSetChanged();
        } else {
            //失败

            showDialogOK(context, dics.get("message") + "", "提示",
                    100, "确认");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without an Intent are ignored, whatever their codes.
        if (data == null) {
            return;
        }
        // Any child returning RESULT_OK with data, or request code 512, leads to the success
        // screen using the child's "result" extra as the message.
        if (resultCode == RESULT_OK||requestCode==512) {
            LoadingDialog.getInstance().dismiss();
            Intent intent = new Intent(this, PaySuccess2.class);
            intent.putExtra("issuccess", true);
            intent.putExtra("respMsg", data.getStringExtra("result"));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page directly, without cancelling any order.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dialog确认
     */
    @Override
    public void dialogOK(int code) {
        super.dialogOK(code);

        // 22222 is the code of the balance confirm dialog shown from the charge button.
        if (code == 22222) {
            submitPayBalance();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WeChat results are picked up here because the activity resumes when the user returns
        // from WeChat. The static flag wins; otherwise a saved orderTranSeq triggers a server
        // status query.
        if (wxPaySuccess2.equals("1")) {
            Intent intent = new Intent(this, PaySuccess2.class);
            intent.putExtra("issuccess", true);
            intent.putExtra("respMsg", "支付成功");
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            wxPaySuccess2 = "0";
            startActivity(intent);
            finish();
        } else {
            if (!TextUtils.isEmpty(orderTranSeq)) {
                checkOrders();
            }
        }
    }

    /**
     * Shows a six-digit payment password dialog; the forgot link opens ResetTranPwdActivity with
     * request code 10010.
     */
    protected void showPayPasswordDialg() {
        LinearLayout view = (LinearLayout) View.inflate(context, R.layout.payways_paypasswordinputdialog, null);
        viewDialog = new AlertDialog.Builder(context).create();
        viewDialog.setCancelable(true);
        viewDialog.show();
        // AlertDialog blocks the soft keyboard by default when it has no text editor, so the flag
        // is cleared to let the password view receive input.
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        viewDialog.getWindow().setContentView(view);
        viewDialog.setCanceledOnTouchOutside(true);

        ScreenUtils.init(context);
        // The dialog spans the screen width minus a 20 dp margin on each side and is 190 dp tall.
        viewDialog.getWindow().setLayout(ScreenUtils.getInstance().screenWidth - DensityUtils.dp2px(20.0F) * 2, DensityUtils.dp2px(190.0F));

        ImageView ivClose = (ImageView) view.findViewById(R.id.pay_close);
        view.findViewById(R.id.tv_forgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置密码
                Intent intent = new Intent(PaywaysMonthCardActivity.this, ResetTranPwdActivity.class);
                startActivityForResult(intent, 10010);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog.dismiss();
            }
        });
        final PasswordInputView paypassworddialogInputView = (PasswordInputView) view.findViewById(R.id.paypassworddialogInputView);
        paypassworddialogInputView.setFocusable(true);
        paypassworddialogInputView.setFocusableInTouchMode(true);
        paypassworddialogInputView.requestFocus();
        // The keyboard request runs after 100 ms on a Timer thread, once the dialog has finished
        // showing and the view holds focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) paypassworddialogInputView.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(paypassworddialogInputView, 0);
            }
        }, 100);

        paypassworddialogInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reaching six characters closes the dialog and submits; submitPayBalance takes no
                // arguments, so the typed password is not part of the request.
                if (editable != null && editable.length() == 6) {
                    viewDialog.dismiss();
                    submitPayBalance();
                }
            }
        });
    }

    /**
     * Prompts for a payment password when none is set. The button opens ResetTranPwdActivity with
     * isfrist true and request code 10010; the dialog spans the screen width minus 50 dp per side
     * and is 130 dp tall.
     */
    protected void showSettingPwd() {
        LinearLayout view = (LinearLayout) View.inflate(context, R.layout.payways_settingpwd, null);
        viewDialog = new AlertDialog.Builder(context).create();
        viewDialog.setCancelable(true);
        viewDialog.show();
        viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        viewDialog.getWindow().setContentView(view);
        viewDialog.setCanceledOnTouchOutside(true);

        ScreenUtils.init(context);
        viewDialog.getWindow().setLayout(ScreenUtils.getInstance().screenWidth - DensityUtils.dp2px(50.0F) * 2, DensityUtils.dp2px(130.0F));

        TextView textView = (TextView) view.findViewById(R.id.tv_setpwd);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialog.dismiss();
                //设置密码
                Intent intent = new Intent(PaywaysMonthCardActivity.this, ResetTranPwdActivity.class);
                intent.putExtra("isfrist", true);
                startActivityForResult(intent, 10010);
            }
        });
    }
}
