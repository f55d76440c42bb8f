/*
 * Shows the user's account: name and region from the session, balance and bound card from the
 * server, and a paged list of transactions ten at a time. onResume resets paging and requests page
 * 1, so the balance and card refresh each time the screen returns, for example after binding a
 * card or charging. Pull-to-refresh is disabled, so scrolling to the end is the only way to load
 * further pages. Each reply tagged 101 updates the header fields and appends transList rows.
 * mCardNo is set from each reply and decides whether the card action opens binding or changing.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.branevio.adapter.AccountAdapter;
import com.branevio.bean.AccountBean;
import com.branevio.session.UserSession;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.view.LoadingDialog;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * purpose: 我的账户页面
 */

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    private ImageView aboutImageViewBack;
    private ArrayList<AccountBean> datalist = new ArrayList<>();
    private AccountAdapter myExtraMoneryAdapter;
    private SuperRecyclerView fincacingListView;
    private Boolean isEnd = false;
    private LinearLayoutManager lm;
    private int pageNum = 1;

    private TextView mWalletfinacinglist_listviewnoinfo;
    private TextView tv_cardNo;
    private TextView tv_changeNum;
    private TextView tv_balance;
    /**
     * Empty until a reply carries a card number. When empty, the card action opens
     * BindCardActivity; otherwise it opens ChangeCardActivity and passes this value.
     */
    private String mCardNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        aboutImageViewBack = (ImageView) findViewById(R.id.aboutImageViewBack);
        aboutImageViewBack.setOnClickListener(this);
        initView();
    }

    private void initView() {
        fincacingListView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        myExtraMoneryAdapter = new AccountAdapter(this, datalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
            }

        });

        fincacingListView.setAdapter(myExtraMoneryAdapter);
        lm = new LinearLayoutManager(this);
        fincacingListView.getSwipeToRefresh().setColorSchemeResources(    //set the refresh colors
                R.color.Mybase_color);

        fincacingListView.setLayoutManager(lm);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, R.drawable.itemdivider);
        fincacingListView.addItemDecoration(itemDecoration);
        fincacingListView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if (!isEnd)
                    queryData();
                else
                    fincacingListView.hideMoreProgress();
            }
        }, 1);
        // Swipe refresh is turned off, and onResume reloads page 1 instead.
        fincacingListView.getSwipeToRefresh().setEnabled(false);
        mWalletfinacinglist_listviewnoinfo = (TextView) findViewById(R.id.walletfinacinglist_listviewnoinfo);

        tv_cardNo = (TextView) findViewById(R.id.tv_cardNo);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_adrress = (TextView) findViewById(R.id.tv_addAddress);
        tv_name.setText("" + UserSession.getInstance().getUserName());
        tv_adrress.setText(UserSession.getInstance().getProvince() + " " + UserSession.getInstance().getCity());
        tv_changeNum = (TextView) findViewById(R.id.tv_changeNum);
        tv_changeNum.setOnClickListener(this);


        //判断是否允许充值
        TextView tv_charge = (TextView) findViewById(R.id.tv_charge);
        // Appending "" turns the session value into a string, so the charge entry is hidden only
        // when it reads exactly "0". Any other value, including null, shows it.
        String allowCharge = UserSession.getInstance().getRechargeShow() + "";
        if ((allowCharge).equals("0")) {
            tv_charge.setVisibility(View.GONE);
        } else {
            tv_charge.setVisibility(View.VISIBLE);
        }

        tv_charge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutImageViewBack:
                finish();
                break;
            case R.id.tv_changeNum:
                Intent intent = new Intent();
                if (TextUtils.isEmpty(mCardNo)) {
                    intent.setClass(MyAccountActivity.this, BindCardActivity.class);
                } else {
                    intent.setClass(MyAccountActivity.this, ChangeCardActivity.class);
                    intent.putExtra("cardNo", mCardNo);
                }
                startActivity(intent);
                break;
            case R.id.tv_charge:
                // Reuses the variable declared in the case above, since all cases share the scope
                // of the switch block.
                intent = new Intent();
                intent.setClass(MyAccountActivity.this, ChargeActivity.class);
                intent.putExtra("mealType", "0");
                intent.putExtra("transPrice", "0");
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume so that the header and list are rebuilt from page 1 after
        // returning from binding, changing or charging.
        isEnd = false;
        pageNum = 1;
        queryData();
    }

    private void queryData() {
        String params[][] = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId() + "";
        params[1][0] = "type";
        // type is sent with an empty value on every request.
        params[1][1] = "";
        params[2][0] = "pageNum";
        params[2][1] = pageNum + "";
        params[3][0] = "pageSize";
        params[3][1] = "10";

        RequestParams httpParams = getHttpParams(params);

        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");

        // Tag 101 is the value onExchange matches to send the reply to dealWithData.
        sendAsyncHttpRequestPayUrl("userInfo/apBalDetailQuery", ApiConfig.BASE_URL,
                httpParams, "post", null, 101, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> dataStrMap, int tag) {
        super.onExchange(dataStrMap, tag);
        LoadingDialog.getInstance().dismiss();
        if (tag == 101) {
            dealWithData(dataStrMap);
        }
    }

    private void dealWithData(HashMap<String, String> dataStrMap) {
        fincacingListView.hideMoreProgress();
        fincacingListView.setRefreshing(false);
        LoadingDialog.getInstance().dismiss();
        // Any code other than "200" shows the server's message and leaves the header, card state
        // and list unchanged.
        if (dataStrMap.containsKey("code") && "200".equals(dataStrMap.get("code"))) {
            ArrayList<AccountBean> list = new ArrayList<AccountBean>();
            if (pageNum == 1) {
                datalist.clear();
            }
            try {
                JSONObject resultObject = new JSONObject(dataStrMap.get("data"));
                // Balance and card number are rewritten from every reply, including later pages. A
                // missing balance shows as "".
                tv_balance.setText(resultObject.optString("balance", ""));
                mCardNo = resultObject.optString("cardNo", "") + "";
                if (TextUtils.isEmpty(mCardNo)) {
                    tv_cardNo.setText("");
                    tv_changeNum.setText("去绑卡 >");
                } else {
                    // A space is added after every four characters, so "ABCDEFGHIJ" shows as "ABCD
                    // EFGH IJ", and a length that is an exact multiple of four ends with a space.
                    String cardNo = mCardNo.replaceAll("(.{4})", "$1 ");
                    tv_changeNum.setText("更换绑定 >");
                    tv_cardNo.setText(cardNo);
                }

                // transList is read after the header fields, so a reply without it still updates
                // balance and card but adds no rows and ends paging.
                JSONArray resultArray = resultObject.getJSONArray("transList");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<AccountBean>>() {
                }.getType();
                list = gson.fromJson(resultArray.toString(), listType);
                datalist.addAll(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A full page of ten rows advances pageNum. A shorter page ends loading, and an empty
            // one also shows a toast that differs for page 1.
            if (list.size() == 0) {
                showToast(this, pageNum == 1 ? "暂无数据" : "加载完毕", 2000);
                isEnd = true;
            } else if (list.size() > 9) {
                isEnd = false;
                pageNum++;
            } else {
                isEnd = true;
            }
            myExtraMoneryAdapter.notifyDataSetChanged();
            // The empty-state text depends on all rows held, not only on this page.
            if (datalist.size() == 0) {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.VISIBLE);
            } else {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.GONE);
            }
        } else {
            showDialogOK(this, "" + dataStrMap.get("message"), "提示", 0, "确定");
        }
    }

    @Override
    protected void httpError() {
        super.httpError();
        // A failed page ends the load-more state, so scrolling to the end asks for it again.
        fincacingListView.hideMoreProgress();
        fincacingListView.setLoadingMore(false);
        LoadingDialog.getInstance().dismiss();
    }

}
