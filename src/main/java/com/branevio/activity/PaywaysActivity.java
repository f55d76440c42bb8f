/*
 * Shows the payment methods for an order described by intent extras, lets the user pick one and
 * submits the payment. onCreate registers the WeChat API and requests the method list. The pay
 * button then sends a WeChat, Alipay or balance request to orderInfo/submitPay, and every server
 * reply returns through onExchange, routed by its request code. Alipay results come back on
 * mHandler from a worker thread, while WeChat completion is picked up in onResume, either from the
 * static wxpaysuccess flag or by polling the order status once orderTranSeq is set. Success paths
 * open PaySuccessCantee when mealType is "1" and PaySuccess otherwise, then finish.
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

/**
 * 支付方式
 */
public class PaywaysActivity extends BaseActivity {
	/**
	 * Value the Alipay worker thread puts in Message.what so that handleMessage can recognise the
	 * payment result.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private PaywayAdapter mMyAdapter;
	private RecyclerView mRecyclerView;
	/**
	 * Static, so one value is shared by every instance. onResume reads "1" as a finished WeChat
	 * payment, and this class itself only ever writes "0", each time after it has navigated to a
	 * success screen.
	 */
	public static String wxpaysuccess = "0";
	// 微信
	private IWXAPI api;
	/**
	 * The same list object is handed to PaywayAdapter, so dealWithPayWays refills it in place and
	 * then calls notifyDataSetChanged instead of replacing it.
	 */
	private ArrayList<PaywayListBean> cardInfolist = new ArrayList<PaywayListBean>();
	/**
	 * Copied from the chosen row whenever the selected method is the balance type "3".
	 */
	public String payPwdFlg = "";
	/**
	 * Selected type id: "1" is Alipay, "2" is WeChat and "3" is balance, as the pay button
	 * dispatches them. It stays empty until the list loads, so pressing pay before then does
	 * nothing.
	 */
	private String mPayTypeId = "";
	/**
	 * Adapter row index that is highlighted as selected.
	 */
	int selectposition = 0;

	/**
	 * Order details read from the submitPay response's orderInfo when mealType is "1" and
	 * forwarded to PaySuccessCantee. They remain null until such a response has been parsed.
	 */
	private String userName;
	private String priority;
	private String receiveDate;
	private String orderTime;
	private String goodsName;
	private String goodsPrice;
	private String payType;
	private String orderNo;

	/**
	 * Filled only from the WeChat submit response. When it is non-empty, onResume polls the
	 * payment status with it; the Alipay and balance paths reset it to empty.
	 */
	private String orderTranSeq ="";

	/**
	 * Created during field initialisation on the UI thread, so it is bound to the main looper and
	 * can safely touch views and start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					LoadingDialog.getInstance().dismiss();
					Intent intent ;
					// A meal order ("1") gets the canteen success screen, which needs the order
					// fields parsed in dealWithResulrALI.
					if(getIntent().getStringExtra("mealType").equals("1")){
						intent = new Intent(PaywaysActivity.this, PaySuccessCantee.class);
						intent.putExtra("userName",userName);
						intent.putExtra("priority",priority);
						intent.putExtra("receiveDate",receiveDate);
						intent.putExtra("orderTime",orderTime);
						intent.putExtra("goodsName",goodsName);
						intent.putExtra("goodsPrice",goodsPrice);
						intent.putExtra("payType",payType);
						intent.putExtra("orderNo",orderNo);
					}else {
						intent = new Intent(PaywaysActivity.this, PaySuccess.class);
						intent.putExtra("type", "2");
						intent.putExtra("issuccess", true);
						intent.putExtra("respMsg", "支付成功");
					}
					startActivity(intent);
					finish();
				} else {
					// 该笔订单支付失败
					Toast.makeText(PaywaysActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					// The loading dialog is dismissed on the failure branch as well, so the user
					// can choose a method and pay again.
					LoadingDialog.getInstance().dismiss();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payways);

		api = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID);
		api.registerApp(ApiConfig.WX_APP_ID);
		orderTranSeq = "";
		initView();
		initDate();
	}

	@SuppressWarnings("deprecation")
	private void initDate() {
		LoadingDialog.getInstance().show(this, "加载中，请稍候");
		String[][] params = new String[3][2];
		params[0][0] = "userId";
		params[0][1] = UserSession.getInstance().getUserId();
		params[1][0] = "type";
		if(getIntent().getStringExtra("mealType").equals("1")){
			params[1][1] = "2";
		}else {
			params[1][1] = "1";
		}
		params[2][0] = "chkValue";
		params[2][1] = md5(params[0][1] + ApiConfig.SIGN_KEY).toUpperCase();
		sendAsyncHttpRequestPayUrl("payType/list", ApiConfig.BASE_URL,
				getHttpParams(params), "post", null, 13, 20000);
	}

	private void initView() {
		findViewById(R.id.myCardImageViewBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogOKCancel(PaywaysActivity.this, "确认放弃支付该笔订单吗？", "提示", 10086, "确认", "取消", false);

			}
		});
		((TextView)findViewById(R.id.tv_balance)).setText(getIntent().getStringExtra("transPrice")+"");
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mMyAdapter = new PaywayAdapter(this, cardInfolist, new OnItemClickListener() {

			@Override
			public void onItemClick(View v, String jsoninfo) {
				// The clicked view's adapter position indexes cardInfolist, because the adapter is
				// built from that same list.
				int position = mRecyclerView.getChildAdapterPosition(v);
				PaywayListBean paywayListBean = cardInfolist.get(position);
				//判断余额
				if (!paywayListBean.getPayTypeId().equals("3")
						|| !(Double.valueOf(paywayListBean.getBalance()) < Double.valueOf(getIntent().getStringExtra("transPrice")))) {
					mPayTypeId = paywayListBean.getPayTypeId();
					selectposition = position;
					mMyAdapter.setSelectPosition(selectposition);
					mMyAdapter.notifyDataSetChanged();
				}
				// This checks mPayTypeId rather than the clicked row, so a rejected balance click
				// while balance is already selected still refreshes payPwdFlg.
				if (mPayTypeId.equals("3")) {
					payPwdFlg = "" + paywayListBean.getPayPwdFlg();
				}
			}
		},getIntent().getStringExtra("transPrice"));
		mRecyclerView.setAdapter(mMyAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
		};
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(
				context, R.drawable.itemdivider));

		// Balance payments go through confirmation dialog 22222 first, and dialogOK then calls
		// submitPayBalance; Alipay and WeChat submit straight away.
		findViewById(R.id.tv_chargr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	/**
	 * The signature covers userId + orderId + payType + SIGN_KEY but not userCouponId. Prefixing
	 * "" turns a missing orderId extra into the string "null". The reply returns as code 14.
	 */
	private void submitAliPay() {
		LoadingDialog.getInstance().show(this, "加载中，请稍候");

		String[][] params = new String[5][2];
		params[0][0] = "userId";
		params[0][1] = UserSession.getInstance().getUserId();
		params[1][0] = "orderId";
		params[1][1] = "" +getIntent().getStringExtra("orderId");
		params[2][0] = "payType";
		params[2][1] ="1";
		params[3][0] = "userCouponId";
		params[3][1] = getIntent().getStringExtra("couponId");
		params[4][0] = "chkValue";
		params[4][1] = md5(params[0][1] + params[1][1] + params[2][1]
				+ ApiConfig.SIGN_KEY).toUpperCase();

		// The request is only sent when checkClick(14) returns true.
		if (checkClick(14)) {
			sendAsyncHttpRequestPayUrl("orderInfo/submitPay", ApiConfig.BASE_URL,
					getHttpParams(params), "post", null, 14, 20000);
		}

	}

	/**
	 * Same parameters as the Alipay request but with payType "3". The reply is routed under code
	 * 98 to dealWithResulr.
	 */
	private void submitPayBalance() {
		LoadingDialog.getInstance().show(this, "加载中，请稍候");

		String[][] params = new String[5][2];
		params[0][0] = "userId";
		params[0][1] = UserSession.getInstance().getUserId();
		params[1][0] = "orderId";
		params[1][1] = "" + getIntent().getStringExtra("orderId");
		params[2][0] = "payType";
		params[2][1] = "3";
		params[3][0] = "userCouponId";
		params[3][1] = getIntent().getStringExtra("couponId");
		params[4][0] = "chkValue";
		params[4][1] = md5(params[0][1] + params[1][1] + params[2][1]
				+ ApiConfig.SIGN_KEY).toUpperCase();

		if (checkClick(15)) {
			sendAsyncHttpRequestPayUrl("orderInfo/submitPay", ApiConfig.BASE_URL,
					getHttpParams(params), "post", null, 98, 20000);
		}

	}

	/**
	 * Same parameters with payType "2". The reply is routed under code 15 to dealWithResulrWX.
	 */
	private void submitPayWX() {
		LoadingDialog.getInstance().show(this, "加载中，请稍候");

		String[][] params = new String[5][2];
		params[0][0] = "userId";
		params[0][1] = UserSession.getInstance().getUserId();
		params[1][0] = "orderId";
		params[1][1] = "" +getIntent().getStringExtra("orderId");
		params[2][0] = "payType";
		params[2][1] ="2";
		params[3][0] = "userCouponId";
		params[3][1] = getIntent().getStringExtra("couponId");
		params[4][0] = "chkValue";
		params[4][1] = md5(params[0][1] + params[1][1] + params[2][1]
				+ ApiConfig.SIGN_KEY).toUpperCase();

		if (checkClick(15)) {
			sendAsyncHttpRequestPayUrl("orderInfo/submitPay", ApiConfig.BASE_URL,
					getHttpParams(params), "post", null, 15, 20000);
		}

	}

	@Override
	public void dialogOK(int requestCode) {
		super.dialogOK(requestCode);
		if(requestCode==10086){
			orderReverse();
		}else if (requestCode == 22222) {
			submitPayBalance();
		}
	}

	/**
	 * Cancels the order with type "1", signed over userId + orderId + SIGN_KEY. The reply arrives
	 * as code 8 in cancleData, which shows the message and finishes whatever the code is.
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
		params[3][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();

		sendAsyncHttpRequestPayUrl("orderInfo/reverse", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 8, 20000);
	}

	@Override
	public void onExchange(HashMap<String, String> ret, int requestCode) {
		if (requestCode == 15) {
			dealWithResulrWX(ret);
		}else if (requestCode == 14) {
			dealWithResulrALI(ret);
		} else if (requestCode == 13) {
			LoadingDialog.getInstance().dismiss();
			dealWithPayWays(ret);
		} else if (requestCode == 8) {
			LoadingDialog.getInstance().dismiss();
			cancleData(ret);
		} else if (requestCode == 95) {
			LoadingDialog.getInstance().dismiss();
			checkOrderData(ret);
		} else if (requestCode == 98) {
			dialogDismiss();
			dealWithResulr(ret);
		}
	}

	/**
	 * Reply to the status poll from checkOrders. Code "200" counts as paid, and any other code
	 * shows the server message and leaves the page open, so the next resume polls again.
	 */
	private void checkOrderData(HashMap<String, String> ret) {
		LoadingDialog.getInstance().dismiss();
		if (ret.containsKey("code") && "200".equals(ret.get("code"))) {
			Intent intent ;
			if(getIntent().getStringExtra("mealType").equals("1")){
				intent = new Intent(PaywaysActivity.this, PaySuccessCantee.class);
				intent.putExtra("userName",userName);
				intent.putExtra("priority",priority);
				intent.putExtra("receiveDate",receiveDate);
				intent.putExtra("orderTime",orderTime);
				intent.putExtra("goodsName",goodsName);
				intent.putExtra("goodsPrice",goodsPrice);
				intent.putExtra("payType",payType);
				intent.putExtra("orderNo",orderNo);
			}else {
				intent = new Intent(PaywaysActivity.this, PaySuccess.class);
				intent.putExtra("issuccess", true);
				intent.putExtra("respMsg", "支付成功");
			}
			Toast.makeText(PaywaysActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			wxpaysuccess = "0";
			startActivity(intent);
			finish();
		} else {
			showDialogOK(context, ret.get("message") + "", "提示", 100, "确认");
		}

	}

	private void cancleData(HashMap<String, String> ret) {
		LoadingDialog.getInstance().dismiss();
		showToast(this,ret.get("message")+"",Toast.LENGTH_LONG);
		finish();
	}

	/**
	 * Rebuilds the method list and chooses the default selection. The first row is chosen unless
	 * it is the balance method with a balance below transPrice, in which case the second row is
	 * used.
	 */
	private void dealWithPayWays(HashMap<String, String> ret) {
		LoadingDialog.getInstance().dismiss();
		if (ret.containsKey("code") && "200".equals(ret.get("code"))) {
			cardInfolist.clear();
			List<PaywayListBean> infolist = new ArrayList<PaywayListBean>();
			String data = ret.get("data");
			if (!TextUtils.isEmpty(data)) {
				Gson gson = new Gson();
				try {
					JSONArray array = new JSONArray(data);
					String jsondata = array.toString();
					// Round-tripping through JSONArray makes a malformed data string throw before
					// Gson runs, and the catch below handles that case.
					infolist = gson.fromJson(jsondata, new TypeToken<List<PaywayListBean>>() {}.getType());
					cardInfolist.addAll(infolist);
					// An empty array makes get(0) throw IndexOutOfBoundsException, which the catch
					// swallows. The list stays empty and nothing is selected.
					PaywayListBean listBean = cardInfolist.get(0);
					if(listBean.getPayTypeId().equals("3")) {
						// 余额不足时默认选中第二种支付方式
						if (Double.valueOf(listBean.getBalance())<Double.valueOf(getIntent().getStringExtra("transPrice"))){
							selectposition = 1;
							if (cardInfolist.size()>1){
								listBean = cardInfolist.get(1);
								mPayTypeId = cardInfolist.get(1).getPayTypeId();
							}
						}else {
							selectposition = 0;
							mPayTypeId = cardInfolist.get(0).getPayTypeId();
						}
					}else {
						selectposition = 0;
						mPayTypeId = cardInfolist.get(0).getPayTypeId();
					}
					// At this point listBean is the row whose type was chosen, either index 0 or
					// index 1.
					if (mPayTypeId.equals("3")) {
						payPwdFlg = "" + listBean.getPayPwdFlg();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Called after a parse failure too, so the list view matches whatever is now in
			// cardInfolist.
			mMyAdapter.notifyDataSetChanged();
		} else {
			showDialogOK(context, ret.get("message") + "", "提示", 100, "确认");
		}
	}

	/**
	 * Balance submit result. On "200" the payment is treated as complete and the success screen
	 * opens at once. A missing orderInfo on a meal order throws JSONException, which is shown as a
	 * toast.
	 */
	private void dealWithResulr(HashMap<String, String> ret) {
		if (ret.containsKey("code") && "200".equals(ret.get("code"))) {
			try {
				JSONObject dataJsonObject = new JSONObject(ret.get("data"));
				orderTranSeq = "";
				if(getIntent().getStringExtra("mealType").equals("1")){
					JSONObject order = dataJsonObject.getJSONObject("orderInfo");
					userName = order.optString("userName", "");
					priority = order.optString("priority", "");
					receiveDate = order.optString("receiveDate", "");
					orderTime = order.optString("orderTime", "");
					goodsName = order.optString("goodsName", "");
					goodsPrice = order.optString("goodsPrice", "");
					payType = order.optString("payType", "");
					orderNo = order.optString("orderNo", "");
				}
				Intent intent ;
				if(getIntent().getStringExtra("mealType").equals("1")){
					intent = new Intent(PaywaysActivity.this, PaySuccessCantee.class);
					intent.putExtra("userName",userName);
					intent.putExtra("priority",priority);
					intent.putExtra("receiveDate",receiveDate);
					intent.putExtra("orderTime",orderTime);
					intent.putExtra("goodsName",goodsName);
					intent.putExtra("goodsPrice",goodsPrice);
					intent.putExtra("payType",payType);
					intent.putExtra("orderNo",orderNo);
				}else {
					intent = new Intent(PaywaysActivity.this, PaySuccess.class);
					intent.putExtra("issuccess", true);
					intent.putExtra("respMsg", "支付成功");
				}
				Toast.makeText(PaywaysActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				wxpaysuccess = "0";
				startActivity(intent);
				finish();

			} catch (Exception e) {
				Toast.makeText(PaywaysActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else {
			showDialogOK(context, ret.get("message") + "", "提示", 100, "确认");
		}
	}

	/**
	 * Alipay submit result. The response's "sign" field carries the complete order string that is
	 * passed to payV2.
	 */
	private void dealWithResulrALI(HashMap<String, String> ret) {
		LoadingDialog.getInstance().dismiss();
		orderTranSeq = "";
		if (ret.containsKey("code") && "200".equals(ret.get("code"))) {
			try {
				JSONObject dataJsonObject = new JSONObject(ret.get("data"));
				if(getIntent().getStringExtra("mealType").equals("1")){
					JSONObject order = dataJsonObject.getJSONObject("orderInfo");
					userName = order.optString("userName", "");
					priority = order.optString("priority", "");
					receiveDate = order.optString("receiveDate", "");
					orderTime = order.optString("orderTime", "");
					goodsName = order.optString("goodsName", "");
					goodsPrice = order.optString("goodsPrice", "");
					payType = order.optString("payType", "");
					orderNo = order.optString("orderNo", "");
				}
				final String orderInfo = dataJsonObject.getString("sign");
				// 在子线程中调起支付宝支付，结果交给 mHandler 处理
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						PayTask alipay = new PayTask(PaywaysActivity.this);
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
			showDialogOK(context, ret.get("message") + "", "提示", 100, "确认");
		}
	}

	/**
	 * WeChat submit result. orderTranSeq is stored before WeChat is launched, so that on return
	 * onResume can poll getOrderPayStat with it.
	 */
	private void dealWithResulrWX(HashMap<String, String> ret) {
		if (ret.containsKey("code") && "200".equals(ret.get("code"))) {
			try {
				JSONObject dataJsonObject = new JSONObject(ret.get("data"));
				// Saved even when the WeChat app is too old to pay, which means the next resume
				// will still poll.
				orderTranSeq = dataJsonObject.optString("orderTranSeq", "");

				try {
					if (getIntent().getStringExtra("mealType").equals("1")) {
						JSONObject order = dataJsonObject.getJSONObject("orderInfo");
						userName = order.optString("userName", "");
						priority = order.optString("priority", "");
						receiveDate = order.optString("receiveDate", "");
						orderTime = order.optString("orderTime", "");
						goodsName = order.optString("goodsName", "");
						goodsPrice = order.optString("goodsPrice", "");
						payType = order.optString("payType", "");
						orderNo = order.optString("orderNo", "");
					}

					// 微信支付所需的最低 SDK 版本
					boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
					if(isPaySupported){
						PayReq request = new PayReq();
						request.appId = dataJsonObject.optString("appid", "");
						request.partnerId  = dataJsonObject.optString("partnerid", "");
						request.prepayId  = dataJsonObject.optString("prepayid", "");
						request.nonceStr  = dataJsonObject.optString("noncestr", "");
						request.timeStamp = dataJsonObject.optString("timestamp", "");
						request.sign = dataJsonObject.optString("sign", "");
						// For WeChat app payment, the package value is the fixed string
						// "Sign=WXPay", not a field from the server.
						request.packageValue = "Sign=WXPay";
						request.extData = "app data";
						payTag = "1";
						api.sendReq(request);
					}else{
						Toast.makeText(this, "请下载最新版微信后支付", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(PaywaysActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			showDialogOK(context, ret.get("message") + "", "提示", 100, "确认");
		}
		// Runs after every branch, so the loading dialog closes whether the request to WeChat was
		// sent or not.
		LoadingDialog.getInstance().dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		if (resultCode == RESULT_OK || requestCode == 512) {
			LoadingDialog.getInstance().dismiss();
			Intent intent ;
			if(getIntent().getStringExtra("mealType").equals("1")){
				intent = new Intent(PaywaysActivity.this, PaySuccessCantee.class);
				intent.putExtra("userName",userName);
				intent.putExtra("priority",priority);
				intent.putExtra("receiveDate",receiveDate);
				intent.putExtra("orderTime",orderTime);
				intent.putExtra("goodsName",goodsName);
				intent.putExtra("goodsPrice",goodsPrice);
				intent.putExtra("payType",payType);
				intent.putExtra("orderNo",orderNo);
			}else {
				intent = new Intent(PaywaysActivity.this, PaySuccess.class);
				intent.putExtra("issuccess", true);
				intent.putExtra("respMsg", data.getStringExtra("result"));
			}

			startActivity(intent);
			finish();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showDialogOKCancel(this, "确认放弃支付该笔订单吗？", "提示", 10086, "确认", "取消", false);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Polls the payment status using the WeChat transaction sequence as orderId and the currently
	 * selected type. The signature covers orderId + payType + SIGN_KEY, and the reply returns as
	 * code 95.
	 */
	private void checkOrders() {
		LoadingDialog.getInstance().show(this, "加载中，请稍候");

		String[][] params = new String[4][2];
		params[0][0] = "orderId";
		params[0][1] = orderTranSeq;
		params[1][0] = "payType";
		params[1][1] = mPayTypeId;
		params[3][0] = "chkValue";
		params[3][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();

		sendAsyncHttpRequestPayUrl("orderInfo/getOrderPayStat", ApiConfig.BASE_URL,
				getHttpParams(params), "post", null, 95, 20000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 微信支付成功后回到本页时跳转到支付成功页，否则查询订单支付状态
		if(wxpaysuccess.equals("1")){
			Intent intent ;
			if(getIntent().getStringExtra("mealType").equals("1")){
				intent = new Intent(PaywaysActivity.this, PaySuccessCantee.class);
				intent.putExtra("userName",userName);
				intent.putExtra("priority",priority);
				intent.putExtra("receiveDate",receiveDate);
				intent.putExtra("orderTime",orderTime);
				intent.putExtra("goodsName",goodsName);
				intent.putExtra("goodsPrice",goodsPrice);
				intent.putExtra("payType",payType);
				intent.putExtra("orderNo",orderNo);
			}else {
				intent = new Intent(PaywaysActivity.this, PaySuccess.class);
				intent.putExtra("issuccess", true);
				intent.putExtra("respMsg", "支付成功");
			}
			Toast.makeText(PaywaysActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			wxpaysuccess = "0";
			startActivity(intent);
			finish();
			return;
		}
		// Every resume with a stored orderTranSeq polls again until checkOrderData sees "200" and
		// finishes the activity.
		if (!TextUtils.isEmpty(orderTranSeq))
		{
			checkOrders();
		}

	}

	/**
	 * Shows a six-digit password dialog that is 20dp narrower than the screen on each side and
	 * 190dp tall. When six characters are entered, the dialog is dismissed and submitPayBalance is
	 * called.
	 */
	protected void showPayPasswordDialg() {
		LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.payways_paypasswordinputdialog, null);
		viewDialog = new AlertDialog.Builder(context).create();
		viewDialog.setCancelable(true);
		viewDialog.show();
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM by default, so it is cleared to let the password
		// field receive the soft keyboard.
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(layout);
		viewDialog.setCanceledOnTouchOutside(true);
		ScreenUtils.init(context);
		int windowWidth = ScreenUtils.getInstance().screenWidth - DensityUtils.dp2px(20f) * 2;
		viewDialog.getWindow().setLayout(windowWidth, DensityUtils.dp2px(190f));
		ImageView imageView = (ImageView) layout.findViewById(R.id.pay_close);
		layout.findViewById(R.id.tv_forgetPwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaywaysActivity.this, ResetTranPwdActivity.class);
				startActivityForResult(intent, 10010);
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
			}
		});
		final PasswordInputView inputView = (PasswordInputView) layout.findViewById(R.id.paypassworddialogInputView);
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.requestFocus();
		// The keyboard request runs on a Timer thread 100 ms after the field has requested focus,
		// once the dialog content is in place.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputView, 0);
			}
		}, 100);

		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the exact length of six triggers submission, and a null Editable is
				// ignored.
				if (s != null && s.length() == 6) {
					viewDialog.dismiss();
					submitPayBalance();
				}
			}
		});
	}

	/**
	 * Prompt for a user with no payment password. It is 50dp narrower than the screen on each side
	 * and 130dp tall, and it opens ResetTranPwdActivity with isfrist=true under request code
	 * 10010.
	 */
	protected void showSettingPwd() {
		LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.payways_settingpwd, null);
		viewDialog = new AlertDialog.Builder(context).create();
		viewDialog.setCancelable(true);
		viewDialog.show();
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(layout);
		viewDialog.setCanceledOnTouchOutside(true);
		ScreenUtils.init(context);
		int windowWidth = ScreenUtils.getInstance().screenWidth - DensityUtils.dp2px(50f) * 2;
		viewDialog.getWindow().setLayout(windowWidth, DensityUtils.dp2px(130f));
		((TextView) layout.findViewById(R.id.tv_setpwd)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog.dismiss();
				Intent intent = new Intent(PaywaysActivity.this, ResetTranPwdActivity.class);
				intent.putExtra("isfrist", true);
				startActivityForResult(intent, 10010);
			}
		});

	}
}
