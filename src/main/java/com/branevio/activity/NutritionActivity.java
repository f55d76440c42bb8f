/*
 * Shows a paged list of nutrition items fetched from the server and opens an item's link when it
 * is tapped. onCreate builds the views and asks for the first page. queryData posts a signed
 * request, and the base class answers through onExchange, which passes request 99 to dealWithData.
 * pageNum and isEnd are shared by the load-more listener, the pull-to-refresh listener and
 * dealWithData: a refresh resets both to page one, a full page advances pageNum, and a short or
 * empty page sets isEnd so that further load-more requests stop.
 */
package com.branevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.branevio.adapter.NutritionAdapter;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.bean.NutritionBean;
import com.branevio.session.UserSession;
import com.branevio.utils.DeviceUtils;
import com.branevio.view.LoadingDialog;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NutritionActivity extends BaseActivity implements View.OnClickListener {


    private ImageView imageViewBack;
    private SuperRecyclerView fincacingListView;
    /**
     * Filled in place by dealWithData and cleared only when a page-one reply arrives, so a refresh
     * replaces the rows while later pages append to them.
     */
    private ArrayList<NutritionBean> datalist = new ArrayList<NutritionBean>();
    private NutritionAdapter myExtraMoneryAdapter;
    private LinearLayoutManager lm;
    /**
     * Becomes true once a reply holds fewer than ten items; while it is true, scrolling to the end
     * sends no request.
     */
    private Boolean isEnd = false;
    /**
     * Next page to ask for; it starts at 1, only dealWithData advances it after a full page, and
     * only a refresh sets it back to 1.
     */
    private int pageNum = 1;

    private TextView mWalletfinacinglist_listviewnoinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutrition);
        initView();
        queryData();
    }

    private void initView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(this);

        fincacingListView = (SuperRecyclerView) this.findViewById(R.id.walletfinacinglist_listview);
        myExtraMoneryAdapter = new NutritionAdapter(this, datalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {
                // The listener's String argument is not used; the row index comes from the clicked
                // view's adapter position and indexes datalist directly.
                int itemPosition = fincacingListView.getRecyclerView().getChildAdapterPosition(view);
                String clickUri = NutritionActivity.this.datalist.get(itemPosition).getUrl().trim();
                Intent it = null;
                // A URL ending in this marker goes to the system through ACTION_VIEW; any other
                // URL opens in WebviewActivity1 under the "url" extra.
                if (clickUri.endsWith("ExternalJump=true")){//跳转到外部浏览器
                    Uri uri = Uri.parse(clickUri);
                    it = new Intent(Intent.ACTION_VIEW, uri);
                }else{
                    it = new Intent();
                    it.setClass(NutritionActivity.this, WebviewActivity1.class);
                    it.putExtra("url", clickUri);
                }
                startActivity(it);
            }
        });
        fincacingListView.setAdapter(myExtraMoneryAdapter);
        //设置相关属性
        lm = new LinearLayoutManager(this);
        fincacingListView.getSwipeToRefresh().setColorSchemeResources(R.color.Mybase_color);
        fincacingListView.setLayoutManager(lm);
        fincacingListView.addItemDecoration(new DividerItemDecoration(this, R.drawable.itemdivider));
        fincacingListView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // While isEnd is false, reaching the end fetches the current pageNum; once it is
                // true, the spinner is only hidden.
                if (!isEnd) {
                    queryData();
                } else {
                    fincacingListView.hideMoreProgress();
                }
            }
        }, 1);

        mWalletfinacinglist_listviewnoinfo = (TextView) findViewById(R.id.walletfinacinglist_listviewnoinfo);

        fincacingListView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both are reset before queryData so that the request asks for page one and
                // dealWithData clears the old rows.
                isEnd = false;
                pageNum = 1;
                queryData();
            }
        });

        TextView tv_title =(TextView)findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title")+"");
    }

    private void queryData() {
        // Five name/value pairs; the signature covers only userId and bannerWidth plus the sign
        // key, so pageNum and pageSize are sent outside it.
        String[][] params = new String[5][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();

        params[1][0] = "bannerWidth";
        params[1][1] = DeviceUtils.getScreenInfo(this).get("screenWidth").toString();

        params[2][0] = "pageNum";
        params[2][1] = pageNum + "";

        params[3][0] = "pageSize";
        // Tied to the dates.size() > 9 test in dealWithData; changing the page size means changing
        // that test too.
        params[3][1] = "10";//每页10条数据;

        String md5_value = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY);
        params[4][0] = "chkValue";
        params[4][1] = md5_value.toUpperCase();
        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");
        // Request id 99 is how onExchange routes the reply back to dealWithData.
        this.sendAsyncHttpRequestPayUrl("home/yygj",
                ApiConfig.BASE_URL, getHttpParams(params), "post", null, 99, 20000);
    }

    private void dealWithData(HashMap<String, String> map) {
        // The load-more spinner, refresh spinner and dialog are stopped before the code is
        // checked, whatever the outcome.
        fincacingListView.hideMoreProgress();
        fincacingListView.setRefreshing(false);
        LoadingDialog.getInstance().dismiss();
        if (map.containsKey("code") && "200".equals(map.get("code"))) {
            if (pageNum == 1) {
                datalist.clear();
            }
            ArrayList<NutritionBean> dates = new ArrayList<>();
            try {
                String datestr = map.get("data");
                if (!TextUtils.isEmpty(datestr)) {
                    JSONArray jsarry = new JSONArray(datestr);
                    dates = new Gson().fromJson(jsarry.toString(), new TypeToken<List<NutritionBean>>() {
                    }.getType());
                    datalist.addAll(dates);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example with pageNum 1: a reply of ten items appends them, keeps isEnd false and
            // moves pageNum to 2; a reply of seven appends them and sets isEnd; an empty reply, or
            // one whose data failed to parse, shows a toast and also sets isEnd.
            if (dates.size() == 0) {
                showToast(this, pageNum == 1 ? "暂无数据" : "加载完毕", 2000);
                isEnd = true;
            } else {
                if (dates.size() > 9) {
                    isEnd = false;
                    pageNum++;
                } else {
                    isEnd = true;
                }
            }
            myExtraMoneryAdapter.notifyDataSetChanged();

            // The empty-state text depends on the whole list and not on the last page, so an empty
            // later page keeps the earlier rows shown.
            if (datalist.size() == 0) {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.VISIBLE);
            } else {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.GONE);
            }

        } else {
            // On a non-200 code the server message is shown and the paging state is left as it
            // was.
            showDialogOK(this, "" + map.get("message"), "提示", 0, "确定");
        }
    }
    @Override
    protected void httpError() {
        super.httpError();
        // On a network failure the loading indicators and the load-more state stop, so the user can
        // refresh or scroll to the end again. Paging state is kept.
        fincacingListView.hideMoreProgress();
        fincacingListView.setLoadingMore(false);
        fincacingListView.setRefreshing(false);
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onExchange(HashMap<String, String> map, int requestId) {
        super.onExchange(map, requestId);
        // The dialog is dismissed here as well as in dealWithData, so replies with other ids also
        // close it.
        LoadingDialog.getInstance().dismiss();
        if (requestId == 99) {
            dealWithData(map);
        }
    }
}
