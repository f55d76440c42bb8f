/*
 * Manager screen that lists orders fetched once at creation from orderInfo/managerList, filtered
 * by the isTg extra. Tapping a phone number in a row opens the dialer with that number. The scan
 * button opens CaptureActivity with the same isTg value as its type. A successful reply replaces
 * the list contents and toggles the empty label.
 */
package com.branevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branevio.adapter.ManagerOrderAdapter;
import com.branevio.bean.ManagerOrderBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理员：订单列表，点电话号码拨号
 */
public class ManagerActivity extends BaseActivity {

    private ArrayList<ManagerOrderBean> datalist = new ArrayList<ManagerOrderBean>();
    private ManagerOrderAdapter adapter;
    private TextView tv_noinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        tv_noinfo = (TextView) findViewById(R.id.tv_noinfo);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new ManagerOrderAdapter(this, datalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                // ACTION_DIAL only fills in the dialer, and the user still places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data)));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.itemdivider));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "" prefix turns a missing isTg into the text "null", which is passed on as
                // the type.
                startActivity(new Intent(ManagerActivity.this, CaptureActivity.class).putExtra("type", "" + getIntent().getStringExtra("isTg")));
            }
        });
        if (getIntent().getBooleanExtra("isShowdialog", false)) {
            showDialogOK(this, "" + getIntent().getStringExtra("message"), "提示", 0, "确定");
        }
        // Loads only once; the list is not refreshed when the user comes back from scanning.
        queryOrders();
    }

    private void queryOrders() {
        String[][] params = new String[3][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "isTg";
        // A missing extra sends "null" here too, and that text is also part of the signature.
        params[1][1] = "" + getIntent().getStringExtra("isTg");
        params[2][0] = "chkValue";
        // chkValue is the upper-cased md5(userId + isTg + key).
        params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        sendAsyncHttpRequestPayUrl("orderInfo/managerList", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 1, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        super.onExchange(map, which);
        LoadingDialog.getInstance().dismiss();
        if ("200".equals(map.get("code"))) {
            // Gson parses the data text, and missing data gives a null list, which leaves the list
            // empty and shows tv_noinfo.
            List<ManagerOrderBean> list = new Gson().fromJson(map.get("data"), new TypeToken<List<ManagerOrderBean>>() {
            }.getType());
            datalist.clear();
            if (list != null) {
                datalist.addAll(list);
            }
            adapter.notifyDataSetChanged();
            tv_noinfo.setVisibility(datalist.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            // On failure the rows already shown stay, and dialog id 100 leads to no further
            // action.
            showDialogOK(this, "" + map.get("message"), "提示", 100, "确认");
        }
    }
}
