/*
 * Lets the user choose a pickup point from a list passed in by the caller and returns the chosen
 * index with result code 10086. initView copies the "cmpsList" extra into datalist and shows the
 * point at index "cmpsPos" in the header, or a not-open notice when that index is -1. Tapping a
 * row returns that row's index; the back button and the back key both return the index the screen
 * was opened with. Pull-to-refresh is the only path that fetches "tgGoods/cmpsList" under request
 * code 57, and dealWithData then replaces datalist with the reply.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.branevio.adapter.CmpsAdapter;
import com.branevio.bean.MyCmpsBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCmpsActivity extends BaseActivity implements View.OnClickListener {

    private SuperRecyclerView fincacingListView;
    private LinearLayoutManager lm;

    private CmpsAdapter myCmpsAdapter;
    private ArrayList<MyCmpsBean> datalist = new ArrayList<>();
    /**
     * The list exactly as received from the intent, before it is copied into datalist.
     */
    private ArrayList<MyCmpsBean> cmpsList;
    private MyCmpsBean MyCmpsBean;

    private Boolean isEnd = false;
    private int pageNum = 1;

    private TextView mWalletfinacinglist_listviewnoinfo;
    private TextView tv_cmpsName;
    private TextView tv_cmpsAddress;
    /**
     * Index into datalist of the caller's current pickup point; -1 means it is not open, and a
     * missing extra defaults to 0.
     */
    private int cmpsPos = 0;

    @Override
    protected void httpError() {
        super.httpError();
        // On a failed request, stops the spinners and closes the loading dialog.
        fincacingListView.hideMoreProgress();
        fincacingListView.setRefreshing(false);
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cmps);
        initView();
    }

    @Override
    public void onExchange(HashMap<String, String> map, int exchangeType) {
        super.onExchange(map, exchangeType);
        LoadingDialog.getInstance().dismiss();
        // 57 matches the request code queryAddList sends.
        if (exchangeType == 57) {
            dealWithData(map);
        }
    }

    private void dealWithData(HashMap<String, String> map) {
        fincacingListView.hideMoreProgress();//加载数据结束，隐藏SuperRecyclerView的自带进度条
        fincacingListView.setRefreshing(false);//加载数据结束，停止SuperRecyclerView的刷新控件
        LoadingDialog.getInstance().dismiss();
        if (map.containsKey("code") && "200".equals(map.get("code"))) {
            // A successful reply replaces the list taken from the intent with the server's current
            // list.
            datalist.clear();

            ArrayList<MyCmpsBean> list = new ArrayList<MyCmpsBean>();
            try {
                String data = map.get("data");
                // Empty or missing data leaves the list empty, which shows the empty-state text.
                if (!TextUtils.isEmpty(data)) {
                    JSONArray addListData = new JSONArray(data);
                    Gson gson = new Gson();
                    list = gson.fromJson(addListData.toString(), new TypeToken<List<MyCmpsBean>>() {
                    }.getType());
                    datalist.addAll(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            myCmpsAdapter.notifyDataSetChanged();
            if (datalist.size() == 0) {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.VISIBLE);
            } else {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.GONE);
            }
        }else {
            // A non-200 reply shows the server's message and keeps the current rows.
            showDialogOK(MyCmpsActivity.this, "" + map.get("message"), "提示", 100, "确认");
        }
    }

    private void initView() {
        cmpsList = getIntent().getParcelableArrayListExtra("cmpsList");
        // The caller must supply "cmpsList"; ArrayList.addAll throws NullPointerException on a
        // null list.
        datalist.addAll(cmpsList);

        tv_cmpsName = (TextView) findViewById(R.id.tv_cmpsName);
        tv_cmpsAddress = (TextView) findViewById(R.id.tv_cmpsAddress);
        cmpsPos = getIntent().getIntExtra("cmpsPos", 0);
        // -1 shows a not-open message instead of indexing, since datalist.get(-1) would throw; any
        // other value must be below the list's size.
        if (cmpsPos == -1) {
            tv_cmpsName.setText("该自提点暂未开放，可切换其他自提点购买");
            tv_cmpsAddress.setText("该自提点暂未开放，可切换其他自提点购买");
        } else {
            tv_cmpsName.setText("" + datalist.get(cmpsPos).getSelfName());
            tv_cmpsAddress.setText("" + datalist.get(cmpsPos).getAddress());
        }

        findViewById(R.id.imageViewBack).setOnClickListener(this);
        fincacingListView = (SuperRecyclerView) findViewById(R.id.walletfinacinglist_listview);

        myCmpsAdapter = new CmpsAdapter(this, datalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {
                // The chosen row's adapter position is returned as the new cmpsPos.
                int adapterPosition = fincacingListView.getRecyclerView().getChildAdapterPosition(view);
                Intent intent = new Intent();
                intent.putExtra("cmpsPos", adapterPosition);
                setResult(10086, intent);
                finish();
            }
        });
        //创建RecyclerView的线性布局管理器
        fincacingListView.setAdapter(myCmpsAdapter);
        lm = new LinearLayoutManager(this);
        fincacingListView.getSwipeToRefresh().setColorSchemeResources(R.color.Mybase_color);
        //设置RecyclerView的布局管理器
        fincacingListView.setLayoutManager(lm);
        //设置虚拟布局之间的间隔
        fincacingListView.addItemDecoration(new DividerItemDecoration(
                this, R.drawable.itemdivider));


        fincacingListView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // All points arrive in one list, so a load-more request only hides its spinner.
                fincacingListView.hideMoreProgress();//加载数据结束，隐藏SuperRecyclerView的自带进度条
            }
        }, 1);

        mWalletfinacinglist_listviewnoinfo = (TextView) findViewById(R.id.walletfinacinglist_listviewnoinfo);
        /**
         * 设置下拉刷新监听
         */
        fincacingListView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no request made in onCreate or onResume, pulling to refresh is the only way
                // to load from the server.
                isEnd = false;
                pageNum = 1;
                queryAddList();
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewBack:
                Intent intentBack = new Intent();
                // Returns the position the screen was opened with, so going back leaves the
                // caller's choice as it was.
                intentBack.putExtra("cmpsPos", cmpsPos);
                setResult(10086, intentBack);
                finish();
                break;
        }
    }


    /**
     * Signs the request with chkValue, the upper-cased md5 of the user id followed by
     * ApiConfig.SIGN_KEY.
     */
    private void queryAddList() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[2][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "chkValue";
        params[1][1] = md5(params[0][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("tgGoods/cmpsList", ApiConfig.BASE_URL, getHttpParams(params)
                , "post", null, 57, 20 * 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same original position as the back button, and
        // returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            Intent intent = new Intent();
            intent.putExtra("cmpsPos", cmpsPos);
            setResult(10086, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
