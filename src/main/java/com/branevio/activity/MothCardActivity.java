/*
 * Lists the user's monthly cards ten per page and opens a date detail screen for a tapped card.
 * Loading starts in onResume, which resets paging each time the screen comes to the front, so
 * changes made on the detail screen appear on return. Scrolling to the end and pull-to-refresh
 * share the same pageNum and isEnd state. Requests are tagged 100, and dealWithData reads the
 * reply object: its rows become list entries and its cardRule link is stored for the help icon. A
 * tap turns the card's used-day and asked-day lists into comma-joined strings and passes them to
 * DatePickerActivity along with the card's other fields as strings.
 */
package com.branevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.branevio.adapter.MonthCardAdapter;
import com.branevio.bean.MonthCardBean;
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

public class MothCardActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageViewBack;
    private ArrayList<MonthCardBean> datalist = new ArrayList<>();
    private MonthCardAdapter myExtraMoneryAdapter;
    private SuperRecyclerView fincacingListView;
    private Boolean isEnd = false;
    private LinearLayoutManager lm;
    private int pageNum = 1;

    private TextView mWalletfinacinglist_listviewnoinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No request is made here, because onResume runs after onCreate and issues the first one.
        setContentView(R.layout.activity_monthcard);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume so the list reloads from page 1 instead of appending.
        isEnd = false;
        pageNum = 1;
        queryData();
    }

    private void initView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(this);

        fincacingListView = (SuperRecyclerView) findViewById(R.id.walletfinacinglist_listview);

        myExtraMoneryAdapter = new MonthCardAdapter(this, datalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                // The tapped view's adapter position indexes datalist, the list the adapter was
                // built over.
                int positon = fincacingListView.getRecyclerView().getChildAdapterPosition(view);
                MonthCardBean bean = datalist.get(positon);
                List<String> orderDayArrays = bean.getUseList();
                List<String> askDayArrays = bean.getAskList();

                try {
                    // Each used-day entry contributes only its third dash-separated part. Entries
                    // ending in 07 and 12 give "07,12", and a null or empty list gives "".
                    String orderDays = "";
                    if (orderDayArrays != null) {
                        if (orderDayArrays.size() > 0) {
                            for (int i = 0; i < orderDayArrays.size(); i++) {
                                String[] item = orderDayArrays.get(i).split("-");
                                if (i != orderDayArrays.size() - 1) {
                                    orderDays += item[2] + ",";
                                } else {
                                    orderDays += item[2];
                                }
                            }
                        }
                    }
                    // askDays holds the third parts in the same way as orderDays, while strAskDays
                    // keeps each whole entry. Both are comma-joined with no trailing comma.
                    String askDays = "";
                    String strAskDays = "";
                    if (askDayArrays != null) {
                        if (askDayArrays.size() > 0) {
                            for (int i = 0; i < askDayArrays.size(); i++) {
                                String[] asks = askDayArrays.get(i).split("-");
                                if (i != askDayArrays.size() - 1) {
                                    askDays = askDays + asks[2] + ",";
                                    strAskDays = strAskDays + askDayArrays.get(i) + ",";
                                } else {
                                    askDays = askDays + asks[2];
                                    strAskDays = strAskDays + askDayArrays.get(i);
                                }
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(MothCardActivity.this, DatePickerActivity.class);
                    intent.putExtra("orderDayList", orderDays);
                    intent.putExtra("askDayList", askDays);
                    intent.putExtra("strAskDayList", strAskDays);
                    // Each value is appended to "" so that every extra is sent as a String,
                    // whatever type the getter returns.
                    intent.putExtra("payed", bean.getPayed() + "");
                    intent.putExtra("totalAmt", bean.getTotalAmt() + "");
                    intent.putExtra("askDay", bean.getAskDay() + "");
                    intent.putExtra("askAmt", bean.getAskAmt() + "");
                    intent.putExtra("useDay", bean.getUseDay() + "");
                    intent.putExtra("payType", bean.getPayType() + "");
                    intent.putExtra("payTime", bean.getPayTime() + "");
                    intent.putExtra("price", bean.getPrice() + "");
                    intent.putExtra("monthName", bean.getMonthName() + "");
                    intent.putExtra("cardname", bean.getCardname() + "");
                    intent.putExtra("transNo", bean.getTransNo() + "");
                    intent.putExtra("cardId", bean.getId() + "");
                    startActivity(intent);
                } catch (Exception e) {
                }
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

        mWalletfinacinglist_listviewnoinfo = (TextView) findViewById(R.id.walletfinacinglist_listviewnoinfo);
        fincacingListView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isEnd = false;
                pageNum = 1;
                queryData();
            }
        });
        // Opens the card-rules link from the last successful reply. Until a reply arrives,
        // mMeal_know_url is empty.
        findViewById(R.id.iv_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link ending in "ExternalJump=true" goes to whichever app handles ACTION_VIEW
                // for it. Any other link opens inside ServiceWebViewActivity under the "url"
                // extra.
                if (mMeal_know_url.endsWith("ExternalJump=true")) {
                    //点击跳转外部浏览器
                    Uri url = Uri.parse(mMeal_know_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                } else {
                    //点击跳转webview
                    Intent intent = new Intent();
                    intent.putExtra("url", mMeal_know_url + "");
                    intent.setClass(MothCardActivity.this, ServiceWebViewActivity.class);
                    startActivity(intent);
                }
            }
        });
        TextView textView = (TextView) findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("title") + "";
        textView.setText("" + title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
        }
    }

    /**
     * Set from the reply's cardRule field, or "" when that field is absent, and read by the help
     * icon's click handler.
     */
    private String mMeal_know_url = "";

    private void queryData() {
        // Unlike the message list request, this one carries orgId and no signature.
        String params[][] = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "orgId";
        params[1][1] = UserSession.getInstance().getOrgId();
        params[2][0] = "pageNum";
        params[2][1] = pageNum + "";
        params[3][0] = "pageSize";
        params[3][1] = "10";

        RequestParams httpParams = getHttpParams(params);

        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");

        // Tag 100 is the value onExchange matches to send the reply to dealWithData.
        sendAsyncHttpRequestPayUrl("cardMonth/list", ApiConfig.BASE_URL,
                httpParams, "post", null, 100, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> dataStrMap, int tag) {
        super.onExchange(dataStrMap, tag);
        LoadingDialog.getInstance().dismiss();
        if (tag == 100) {
            dealWithData(dataStrMap);
        }
    }

    private void dealWithData(HashMap<String, String> dataStrMap) {
        fincacingListView.hideMoreProgress();
        fincacingListView.setRefreshing(false);
        LoadingDialog.getInstance().dismiss();
        // Any code other than "200" shows the server's message and leaves the list, paging state
        // and rules link unchanged.
        if (dataStrMap.containsKey("code") && "200".equals(dataStrMap.get("code"))) {
            ArrayList<MonthCardBean> list = new ArrayList<MonthCardBean>();
            if (pageNum == 1) {
                datalist.clear();
            }
            try {
                // data must be a JSON object. cardRule is read before rows, so the link updates
                // even when rows is missing. A parse failure or missing rows leaves list empty,
                // which is then handled as the last page.
                JSONObject resultObject = new JSONObject(dataStrMap.get("data"));
                mMeal_know_url = resultObject.optString("cardRule", "");
                JSONArray resultArray = resultObject.getJSONArray("rows");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<MonthCardBean>>() {
                }.getType();
                list = gson.fromJson(resultArray.toString(), listType);
                datalist.addAll(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Ten rows advance pageNum for the next scroll. Fewer rows, or none, stop further
            // loading, and none also shows a toast.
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
            // The empty-state text depends on all rows held, so an empty later page still leaves
            // earlier cards on screen.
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
        // pageNum and isEnd stay as they were, so the failed page is requested again by the next
        // scroll or refresh.
        super.httpError();
        fincacingListView.hideMoreProgress();
        fincacingListView.setLoadingMore(false);
        fincacingListView.setRefreshing(false);
        LoadingDialog.getInstance().dismiss();
    }
}
