/*
 * Shows the signed-in user's messages as a paged list that loads ten entries per request. onCreate
 * builds the list and fetches page 1. Scrolling to the end asks for the next page unless isEnd is
 * set, and pull-to-refresh resets pageNum and isEnd before fetching again. Each request is tagged
 * 17, and onExchange passes replies with that tag to dealWithMessage, which clears the list on
 * page 1, appends the parsed rows and decides whether more pages exist. pageNum and isEnd are the
 * paging state that the request, the reply handler and both listeners read and write.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.branevio.adapter.MessageAdapter;
import com.branevio.bean.MessageBean;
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

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageViewBack;
    private ArrayList<MessageBean> datalist = new ArrayList<MessageBean>();
    private MessageAdapter myExtraMoneryAdapter;
    private SuperRecyclerView fincacingListView;
    /**
     * Set once a reply returns fewer than ten rows. While it is true, load-more requests are
     * skipped and only the progress indicator is hidden.
     */
    private Boolean isEnd = false;
    private LinearLayoutManager lm;
    /**
     * One-based number of the next page to request. It advances only after a full page arrives.
     */
    private int pageNum = 1;
    private TextView mWalletfinacinglist_listviewnoinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        queryMessCenterList();
    }

    private void initView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(this);

        fincacingListView = (SuperRecyclerView) findViewById(R.id.walletfinacinglist_listview);

        // Item taps do nothing on this screen.
        myExtraMoneryAdapter = new MessageAdapter(this, datalist, new OnItemClickListener() {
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
                    queryMessCenterList();
                else
                    fincacingListView.hideMoreProgress();
            }
        }, 1);

        mWalletfinacinglist_listviewnoinfo = (TextView) findViewById(R.id.walletfinacinglist_listviewnoinfo);
        fincacingListView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Both are reset before the request so that the reply clears the old rows and
                // paging starts again from the first page.
                isEnd = false;
                pageNum = 1;
                queryMessCenterList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
        }
    }

    private void queryMessCenterList() {
        // Holds four name/value pairs. The fourth slot holds the signature and is filled only
        // after the first three values are set, because they feed the digest.
        String params[][] = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "pageNum";
        params[1][1] = pageNum + "";
        params[2][0] = "pageSize";
        params[2][1] = "10";

        // chkValue is the MD5 of the userId, pageNum and pageSize values joined in this order,
        // then ApiConfig.SIGN_KEY, uppercased. For page 2 of size 10 the digest input ends with
        // "210" before the key. Changing any value or the order changes the digest.
        String md5Ps = md5(params[0][1] + params[1][1] + params[2][1] + ApiConfig.SIGN_KEY);
        params[3][0] = "chkValue";
        params[3][1] = md5Ps.toUpperCase();
        RequestParams httpParams = getHttpParams(params);

        // The dialog is dismissed in onExchange, dealWithMessage or httpError, whichever runs.
        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");

        // Tag 17 is the value onExchange matches to send the reply to dealWithMessage.
        sendAsyncHttpRequestPayUrl("message/list", ApiConfig.BASE_URL,
                httpParams, "post", null, 17, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> dataStrMap, int tag) {
        super.onExchange(dataStrMap, tag);
        LoadingDialog.getInstance().dismiss();
        // Replies with other tags get only the base handling above.
        if (tag == 17) {
            dealWithMessage(dataStrMap);
        }
    }

    private void dealWithMessage(HashMap<String, String> dataStrMap) {
        fincacingListView.hideMoreProgress();
        fincacingListView.setRefreshing(false);
        LoadingDialog.getInstance().dismiss();
        // A missing code, or any value other than "200", shows the server's message in a dialog
        // and leaves the list and paging state unchanged.
        if (dataStrMap.containsKey("code") && "200".equals(dataStrMap.get("code"))) {
            ArrayList<MessageBean> list = new ArrayList<MessageBean>();
            // Page 1 replaces the list, and later pages append to it.
            if (pageNum == 1) {
                datalist.clear();
            }
            try {
                String resultStr = dataStrMap.get("data");
                // An empty or missing data field leaves list empty, which the checks below treat
                // as the last page.
                if (!TextUtils.isEmpty(resultStr)) {
                    JSONArray resultArray = new JSONArray(resultStr);
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<MessageBean>>() {
                    }.getType();
                    list = gson.fromJson(resultArray.toString(), listType);
                    datalist.addAll(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With a page size of ten, a full page of 10 rows moves pageNum from 1 to 2 and keeps
            // loading enabled. A page of 1 to 9 rows marks the end without advancing. A page of 0
            // rows also marks the end and shows a toast whose text depends on whether it was page
            // 1.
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
            // The empty-state text depends on all rows held, not on this page, so an empty later
            // page leaves the earlier rows on screen.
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
        fincacingListView.hideMoreProgress();
        fincacingListView.setLoadingMore(false);
        fincacingListView.setRefreshing(false);
        LoadingDialog.getInstance().dismiss();
    }
}
