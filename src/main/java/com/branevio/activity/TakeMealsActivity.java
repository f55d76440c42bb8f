/*
 * Lists the user's meal orders and lets one be refunded. onCreate sets up the RecyclerView over
 * datalist and queries "orderInfo/orderList" with request code 70. Tapping an item's refund action
 * stores its order id in refundOrderId and asks for confirmation with dialog id 10010. dialogOK
 * then posts "orderInfo/refund" with request code 71, and a successful refund reloads the list.
 * onExchange first checks for code "200", then routes the reply by request code.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branevio.adapter.OrderBillAdapter;
import com.branevio.bean.OrderBillBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;
import com.branevio.view.listener.OnItemPositionClickListener;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


/**
 * 取餐：用户的订单，已支付（状态2）的订单可以退款
 */
public class TakeMealsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared with OrderBillAdapter, so it is cleared and refilled in place and the adapter
     * notified, rather than replaced by a new list.
     */
    private ArrayList<OrderBillBean> datalist = new ArrayList<OrderBillBean>();
    private OrderBillAdapter orderBillAdapter;
    private TextView mNoInfo;
    /**
     * Set by the refund tap and read later by orderRefund once the user confirms; a second tap
     * before confirming overwrites it.
     */
    private String refundOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_meals);
        initView();
        queryOrderList();
    }

    private void initView() {
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        mNoInfo = (TextView) findViewById(R.id.walletfinacinglist_listviewnoinfo);

        RecyclerView rl_list = (RecyclerView) findViewById(R.id.rl_list);
        // The first listener ignores plain item clicks; the second one receives positions for the
        // refund action.
        orderBillAdapter = new OrderBillAdapter(this, datalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
            }
        }, new OnItemPositionClickListener() {
            @Override
            public void onItemClick(int position, String id) {
                // The id argument is not used; the order id is looked up in datalist by position.
                refundOrderId = datalist.get(position).getOrderId();
                // Confirming returns dialog id 10010 to dialogOK, which starts the refund; the
                // last argument is passed through to the dialog helper.
                showDialogOKCancel(TakeMealsActivity.this, "确认退款该笔订单吗？", "提示", 10010, "确认", "取消", false);
            }
        });
        rl_list.setLayoutManager(new LinearLayoutManager(this));
        rl_list.addItemDecoration(new DividerItemDecoration(this, R.drawable.itemdivider));
        rl_list.setAdapter(orderBillAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
        }
    }

    private void queryOrderList() {
        String[][] params = new String[2][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "chkValue";
        params[1][1] = md5(params[0][1] + ApiConfig.SIGN_KEY).toUpperCase();
        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");
        sendAsyncHttpRequestPayUrl("orderInfo/orderList", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 70, 20000);
    }

    private void orderRefund() {
        String[][] params = new String[3][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "orderId";
        params[1][1] = refundOrderId;
        params[2][0] = "chkValue";
        // chkValue signs userId then orderId with the signing key.
        params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        sendAsyncHttpRequestPayUrl("orderInfo/refund", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 71, 20000);
    }

    @Override
    public void dialogOK(int dialogId) {
        super.dialogOK(dialogId);
        if (dialogId == 10010) {
            orderRefund();
        }
    }

    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        super.onExchange(map, which);
        LoadingDialog.getInstance().dismiss();
        // A non-"200" reply to either request shows the message and leaves the list unchanged.
        if (!"200".equals(map.get("code"))) {
            showDialogOK(this, "" + map.get("message"), "提示", 0, "确定");
        } else if (which == 70) {
            datalist.clear();
            String data = map.get("data");
            // An empty or missing "data" leaves datalist empty, so the no-info text is shown.
            if (!TextUtils.isEmpty(data)) {
                List<OrderBillBean> list = new Gson().fromJson(data, new TypeToken<List<OrderBillBean>>() {
                }.getType());
                datalist.addAll(list);
            }
            orderBillAdapter.notifyDataSetChanged();
            mNoInfo.setVisibility(datalist.size() == 0 ? View.VISIBLE : View.GONE);
        } else if (which == 71) {
            showToast(this, "" + map.get("message"), 2000);
            // After a successful refund the list is reloaded, so the refunded order's new state
            // comes from the server.
            queryOrderList();
        }
    }
}
