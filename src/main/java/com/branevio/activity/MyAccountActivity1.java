/*
 * Shows the user's balance and a paged list of account transactions, fetched from
 * "userInfo/apBalDetailQuery" ten rows at a time under request code 101. onCreate builds the views
 * and asks for the first page. Each reply reaches onExchange, which passes code-101 replies to
 * dealWithData. dealWithData appends the parsed rows to datalist, the list given to the adapter,
 * and uses the page's size to set isEnd and advance pageNum. The load-more listener reads isEnd to
 * either request the next page or only hide the spinner, and httpError clears the spinner and
 * dialog when a request fails.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import org.json.JSONObject;

public class MyAccountActivity1 extends BaseActivity implements View.OnClickListener {

    private ImageView aboutImageViewBack;

    private SuperRecyclerView fincacingListView;
    private TextView mWalletfinacinglist_listviewnoinfo;
    private TextView tv_balance;
    private LinearLayoutManager lm;

    private AccountAdapter myExtraMoneryAdapter;
    private ArrayList<AccountBean> datalist = new ArrayList<>();

    /**
     * Becomes true once a reply brings back fewer than ten rows, which stops further page requests
     * from the load-more listener.
     */
    private Boolean isEnd = false;
    /**
     * One-based number of the page queryData asks for next; it advances only after a full page
     * arrives.
     */
    private int pageNum = 1;


    @Override
    protected void httpError() {
        super.httpError();
        // A failed page ends the load-more state, so scrolling to the end asks for it again.
        fincacingListView.hideMoreProgress();
        fincacingListView.setLoadingMore(false);
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount1);
        getVersion();
        aboutImageViewBack = (ImageView) findViewById(R.id.aboutImageViewBack);
        aboutImageViewBack.setOnClickListener(this);
        initView();
        queryData();
    }


    @Override
    public void onExchange(HashMap<String, String> map, int exchangeType) {
        super.onExchange(map, exchangeType);
        LoadingDialog.getInstance().dismiss();
        // 101 is the request code queryData sends, so replies to other requests are ignored here.
        if (exchangeType == 101) {
            dealWithData(map);
        }
    }

    private void dealWithData(HashMap<String, String> map) {
        fincacingListView.hideMoreProgress();//加载数据结束，隐藏SuperRecyclerView的自带进度条
        fincacingListView.setRefreshing(false);//加载数据结束，停止SuperRecyclerView的刷新控件
        LoadingDialog.getInstance().dismiss();
        if (map.containsKey("code") && "200".equals(map.get("code"))) {
            // A first-page reply replaces the list instead of appending to it, so rows shown
            // earlier are not repeated.
            if (pageNum == 1) {
                datalist.clear();
            }
             // Starts empty, so if parsing throws, the size check below treats the reply as an
             // empty page and ends paging.
             ArrayList<AccountBean> list = new ArrayList<AccountBean>();
            try {
            JSONObject data = new JSONObject(map.get("data"));
            tv_balance.setText(data.optString("balance", ""));

                String cardNo = data.optString("cardNo", "");
                cardNo = cardNo.replaceAll("(.{4})", "$1 ");
                JSONArray jsonArray = data.getJSONArray("transList");
                Gson gson = new Gson();
                // Gson maps each element of "transList" to an AccountBean, which datalist then
                // collects page after page.
                list = gson.fromJson(jsonArray.toString(), new TypeToken<List<AccountBean>>() {
                }.getType());
                datalist.addAll(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty page ends paging; the toast differs between an empty first page ("no data")
            // and an empty later page ("all loaded").
            if (list.size() == 0) {  //是不是结束了
                if (pageNum == 1) {
                    showToast(this, "暂无数据", 2000);
                } else {
                    showToast(this, "加载完毕", 2000);
                }
                isEnd = true;
            } else {
                // With a page size of ten, a full page means more may follow: ten rows on page 1
                // set pageNum to 2 and keep isEnd false, while seven rows set isEnd true and leave
                // pageNum at 1.
                if (list.size() > 9) {
                    isEnd = false;
                    pageNum++;
                } else {
                    isEnd = true;
                }
            }
            myExtraMoneryAdapter.notifyDataSetChanged();
            // The empty-state text depends on all rows loaded so far, not only on this page.
            if (datalist.size() == 0) {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.VISIBLE);
            } else {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.GONE);
            }
        } else {
            // A non-200 reply shows the server's message and leaves the list as it was.
            showDialogOK(MyAccountActivity1.this, "" + map.get("message"), "提示", 0, "确定");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aboutImageViewBack:// 返回
                finish();
                break;
        }
    }

    private void initView() {
        fincacingListView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        myExtraMoneryAdapter = new AccountAdapter(this, datalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {

            }
        });
        fincacingListView.setAdapter(myExtraMoneryAdapter);
        //创建RecyclerView的线性布局管理器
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
                // While isEnd is false, reaching the list's end requests page pageNum; after the
                // last page it only hides the spinner.
                if (!isEnd) {
                    queryData();
                } else {
                    fincacingListView.hideMoreProgress();//加载数据结束，隐藏SuperRecyclerView的自带进度条
                }
            }
        }, 1);
        // Pull-to-refresh is off, so new data arrives only by scrolling to the end.
        fincacingListView.getSwipeToRefresh().setEnabled(false);

        mWalletfinacinglist_listviewnoinfo = (TextView) findViewById(R.id.walletfinacinglist_listviewnoinfo);
        tv_balance = (TextView) findViewById(R.id.tv_balance);


        TextView tv_name= (TextView) findViewById(R.id.tv_name);
        TextView tv_addAddress=(TextView)findViewById(R.id.tv_addAddress);
        tv_name.setText(""+ UserSession.getInstance().getUserName());
        tv_addAddress.setText(""+UserSession.getInstance().getUserName()+" "+UserSession.getInstance().getPhone());
    }


    /**
     * Sends the user id, an empty type, the current pageNum and a page size of ten, and shows a
     * loading dialog that onExchange or httpError dismisses.
     */
    private void queryData() {
        String[][] params = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = "" + UserSession.getInstance().getUserId();
        params[1][0] = "type";
        params[1][1] = "";
        params[2][0] = "pageNum";
        params[2][1] = "" + pageNum;
        params[3][0] = "pageSize";
        // Must stay in step with the "more than nine rows" test in dealWithData, which decides
        // whether another page exists.
        params[3][1] = "" + 10;

        RequestParams httpParams = getHttpParams(params);
        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");
        sendAsyncHttpRequestPayUrl("userInfo/apBalDetailQuery", ApiConfig.BASE_URL, httpParams
                , "post", null, 101, 20 * 1000);
    }

}
