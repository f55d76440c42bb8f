/*
 * Lets the user pick one of their saved delivery addresses and returns it to the caller with
 * result code 10010. The list is fetched from "userAdd/list" under request code 57 each time the
 * screen resumes, so adds and edits made in AddAddressActivity show up on return. dealWithData
 * replaces the whole list with each reply. A row tap returns its id, address text and name and
 * phone. The add button and each row's edit action open AddAddressActivity with type "0" or "1",
 * after making sure the location permissions are held, or else through requestPermission. Leaving
 * by the back button or the back key resets the caller's choice to a placeholder when its current
 * address no longer appears in the list.
 */
package com.branevio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.permissions.XXPermissions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.branevio.adapter.AddressAdapter;
import com.branevio.bean.MyAddBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;
import com.branevio.view.listener.OnItemPositionClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAddressActivity extends BaseActivity implements View.OnClickListener {

    private SuperRecyclerView fincacingListView;

    private LinearLayoutManager lm;

    private AddressAdapter myExtraMoneryAdapter;
    private ArrayList<MyAddBean> datalist = new ArrayList<>();
    /**
     * Holds the row being edited while a permission request is pending, because
     * requestPermission's callback receives only the type, not the row.
     */
    private MyAddBean myAddBean;

    private Boolean isEnd = false;
    private int pageNum = 1;

    private TextView mWalletfinacinglist_listviewnoinfo;

    /**
     * On a failed request, stops the spinners and closes the loading dialog so the screen is not
     * left waiting.
     */
    @Override
    protected void httpError() {
        super.httpError();
        fincacingListView.hideMoreProgress();
        fincacingListView.setRefreshing(false);
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one right after onCreate, so the list
        // reflects changes made on the add/edit screen.
        queryAddList();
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
            // Each successful reply holds the full address list, so the old rows are dropped, not
            // appended to.
            datalist.clear();

            ArrayList<MyAddBean> list = new ArrayList<MyAddBean>();
            try {
                String data = map.get("data");
                // Empty or missing data leaves the list empty, which shows the empty-state text
                // below.
                if (!TextUtils.isEmpty(data)) {
                    JSONArray addListData = new JSONArray(data);
                    Gson gson = new Gson();
                    list = gson.fromJson(addListData.toString(), new TypeToken<List<MyAddBean>>() {
                    }.getType());
                    datalist.addAll(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            myExtraMoneryAdapter.notifyDataSetChanged();
            if (datalist.size() == 0) {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.VISIBLE);
            } else {
                mWalletfinacinglist_listviewnoinfo.setVisibility(View.GONE);
            }
        } else {
            // A non-200 reply shows the server's message in a dialog and leaves the list
            // unchanged.
            showDialogOK(MyAddressActivity.this, "" + map.get("message"), "提示", 100, "确认");
        }
    }

    private void initView() {
        // Sets a white status bar with dark icons and keeps the content clear of the system
        // windows.
        ImmersionBar.with(this).reset().fitsSystemWindows(true).keyboardEnable(true).statusBarColor(R.color.color_white).statusBarDarkFont(true).init();
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        fincacingListView = (SuperRecyclerView) findViewById(R.id.walletfinacinglist_listview);

        myExtraMoneryAdapter = new AddressAdapter(this, datalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {
                // The row index comes from the clicked view's adapter position; the listener's
                // string position argument is not used.
                int adapterPosition = fincacingListView.getRecyclerView().getChildAdapterPosition(view);
                Intent intent = new Intent();
                intent.putExtra("userAddId", "" + datalist.get(adapterPosition).getId());
                // The address text is addName and roomNo joined with no separator; name and phone
                // are joined by four spaces.
                intent.putExtra("userAdd", "" + datalist.get(adapterPosition).getAddName() + datalist.get(adapterPosition).getRoomNo());
                intent.putExtra("userAddNamePhone", "" + datalist.get(adapterPosition).getUserName() + "    " + datalist.get(adapterPosition).getUserMp());
                // 10010 is the result code the caller reads; the back handlers use the same code
                // for the placeholder result.
                setResult(10010, intent);
                finish();
            }
        }, new OnItemPositionClickListener() {
            @Override
            public void onItemClick(int position, String id) {
                //是否有位置权限
                if (XXPermissions.isHasPermission(MyAddressActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Edit path: type "1" plus the row's bean, which putExtra requires to be
                    // Serializable or Parcelable.
                    Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("myAddBean", datalist.get(position));
                    startActivity(intent);
                } else {
                    // Without the permissions, the row is kept here and type 1 tells the
                    // permission callback to open the edit screen once they are granted.
                    myAddBean = datalist.get(position);
                    requestPermission(1);
                }
            }
        });
        //创建RecyclerView的线性布局管理器
        fincacingListView.setAdapter(myExtraMoneryAdapter);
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
                // The whole list arrives in one request, so a load-more request only hides its
                // spinner.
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
                isEnd = false;
                pageNum = 1;
                // Pull-to-refresh reloads the full list the same way onResume does.
                queryAddList();
            }

        });
        findViewById(R.id.tv_addAddress).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewBack:
                // The caller passes its selected address id; for example, if that id is "12" and
                // no loaded row has id "12", or the id is empty, the result becomes an empty id
                // with the placeholder text; if a row matches, no result is set and the caller
                // keeps its choice.
                String userAddId = getIntent().getStringExtra("userAddId");
                Boolean isno = true;
                if (!TextUtils.isEmpty(userAddId)) {
                    for (MyAddBean myAddBean : datalist) {
                        if (myAddBean.getId().equals(userAddId)) {
                            isno = false;
                        }
                    }
                }
                if (datalist.size() == 0 || isno) {
                    Intent intent = new Intent();
                    intent.putExtra("userAddId", "");
                    intent.putExtra("userAdd", "请选择收货地址");
                    intent.putExtra("userAddNamePhone", "");
                    setResult(10010, intent);
                }
                finish();
                break;
            // Add path: opens AddAddressActivity with type "0" and no bean, or asks for the
            // permissions first.
            case R.id.tv_addAddress:
                //是否有位置权限
                if (XXPermissions.isHasPermission(MyAddressActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                } else {
                    requestPermission(0);
                }
                break;
        }
    }


    /**
     * Requests the user's full address list; chkValue is the upper-cased md5 of the user id
     * followed by ApiConfig.SIGN_KEY.
     */
    private void queryAddList() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[2][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "chkValue";
        params[1][1] = md5(params[0][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("userAdd/list", ApiConfig.BASE_URL, getHttpParams(params)
                , "post", null, 57, 20 * 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key sets the same result as the back button, and returning true stops
        // the default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            String userAddId = getIntent().getStringExtra("userAddId");
            Boolean isno = true;
            if (!TextUtils.isEmpty(userAddId)) {
                for (MyAddBean myAddBean : datalist) {
                    if (myAddBean.getId().equals(userAddId)) {
                        isno = false;
                    }
                }
            }
            if (datalist.size() == 0 || isno) {
                Intent intent = new Intent();
                intent.putExtra("userAddId", "");
                intent.putExtra("userAdd", "请选择收货地址");
                intent.putExtra("userAddNamePhone", "");
                setResult(10010, intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for both location permissions and, only when all are granted, opens AddAddressActivity:
     * type 1 edits the row held in myAddBean, any other type adds a new address.
     */
    public void requestPermission(int type) {
        XXPermissions.with(MyAddressActivity.this).permission(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).request(new com.hjq.permissions.OnPermission() {
            //申请的权限是否通过
            @Override
            public void hasPermission(List<String> allPermission, boolean isAllGranted) {
                if (isAllGranted) {
                    if (type == 1) {
                        Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("myAddBean", myAddBean);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
                        intent.putExtra("type", "0");
                        startActivity(intent);
                    }
                } else {
                    // If only some permissions were granted, a toast is shown and no screen opens.
                    showToast(MyAddressActivity.this, "获取权限成功，部分权限未正常授予", Toast.LENGTH_LONG);
                }
            }

            //是否授予了拒绝并且不再询问的权限(这里主要用于提示)
            @Override
            public void noPermission(List<String> refusedPermissions, boolean hasAlwaysDeniedPermission) {
                // Permissions denied permanently get a toast telling the user to grant them by
                // hand; a plain refusal gets a shorter failure toast.
                if (hasAlwaysDeniedPermission) {
                    showToast(MyAddressActivity.this, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG);
                } else {
                    showToast(MyAddressActivity.this, "获取权限失败", Toast.LENGTH_LONG);
                }
            }
        });
    }
}
