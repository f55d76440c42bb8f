/*
 * Lists the saved login accounts other than the active one and lets the user switch to one of
 * them. initView reads the current id from the "login_user_id" preferences and copies each entry
 * of userDatalist with a different userId into datalist, which backs a LoginUserAdapter. Tapping a
 * row copies that account into the UserSession singleton, stores its id as currentUserId, sets
 * AppManager's needRefresh flag and closes the screen. reqLogin builds a signed login request
 * under code 5. Replies and errors here only close the loading dialog.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.branevio.R;
import com.branevio.adapter.LoginUserAdapter;
import com.branevio.bean.LoginBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.utils.AppManager;
import com.branevio.utils.SharedPrefs;
import com.branevio.view.LoadingDialog;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangeLoginNumAct extends BaseActivity implements View.OnClickListener {

    /**
     * This is the filtered copy of the accounts. Adapter positions index into it directly, so its
     * order must match the rows.
     */
    private ArrayList<LoginBean> datalist;
    private int currentPosition;
    private RecyclerView recyclerView;
    private LoginUserAdapter myAdapter;
    private SharedPrefs sp;
    private String mPassword;
    private String mTelphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_login_num);

        initView();
    }


    private void initView() {

        //状态栏样式
        com.gyf.barlibrary.ImmersionBar barConfig = com.gyf.barlibrary.ImmersionBar.with(this);
        // The status bar is coloured Mybase_color with dark icons, and fitsSystemWindows keeps the
        // layout below the bar.
        barConfig.reset().fitsSystemWindows(true)
                .statusBarColor(R.color.Mybase_color)
                .statusBarDarkFont(true)
                .init();

        //点击返回的按钮
        findViewById(R.id.imageViewBack).setOnClickListener(this);

        sp = new SharedPrefs(_activity, "login_user_id");

        TextView userName = (TextView) findViewById(R.id.login_userName);
        TextView tv_address = (TextView) findViewById(R.id.tv_address);
        userName.setText("" + UserSession.getInstance().getUserName());
        tv_address.setText("" + UserSession.getInstance().getOrgName() + UserSession.getInstance().getCmpsName());


        datalist = new ArrayList<>();

        //去掉当前角色
        String userId = sp.getString("currentUserId");
        // With no stored currentUserId the filter loop is skipped, so datalist stays empty and no
        // accounts are listed.
        if (!TextUtils.isEmpty(userId)) {
            for (LoginBean loginBean : userDatalist) {
                // The stored id is compared with equals, so an entry whose userId is null is kept.
                if (!userId.equals(loginBean.getUserId())) {


                    //重新添加到该页面里面
                    datalist.add(loginBean);

                }

            }
        }


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        myAdapter = new LoginUserAdapter(this, datalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                // The position is read from the tapped view. NO_POSITION comes back when the view
                // is no longer bound, and such taps are ignored.
                int position = recyclerView.getChildAdapterPosition(view);

                if (position == RecyclerView.NO_POSITION)
                    return;

                // Guards the datalist.get calls below against a position past the end of the list.
                if (position < datalist.size()) {

                    UserSession session = UserSession.getInstance();
                    // The "" prefixes turn null fields into the text "null". userName is copied
                    // without a prefix, so it can stay null.
                    session.setUserId("" + datalist.get(position).getUserId());
                    session.setRoleType("" + datalist.get(position).getRoleType());
                    session.setUserName(datalist.get(position).getUserName());
                    session.setOrgName("" + datalist.get(position).getOrgName());
                    session.setCmpsName("" + datalist.get(position).getCmpsName());
                    session.setOrgId("" + datalist.get(position).getOrgId());
                    session.setCmpsId("" + datalist.get(position).getCmpsId());


                    // Saving the new id means the next visit filters out this account as the
                    // current one.
                    sp.putString("currentUserId", "" + datalist.get(position).getUserId());

                    // Raises the shared refresh flag before closing; code that reads needRefresh
                    // decides what to reload for the new account.
                    AppManager.getInstance().needRefresh = true;
                    finish();
                }


            }
        });
        recyclerView.setAdapter(myAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.itemdivider));
    }

    //重新登录
    private void reqLogin() {
        // Five name/value rows; chkValue comes last because it is computed from the four rows
        // above it.
        String[][] params = new String[5][2];
        params[0][0] = "userMp";
        params[0][1] = mTelphone;
        params[1][0] = "loginPwd";
        // The password is never sent as typed: it goes as the uppercase MD5 of the password
        // followed by the shared key.
        params[1][1] = md5((mPassword + ApiConfig.SIGN_KEY)).toUpperCase();
        params[2][0] = "appPlatform";
        params[2][1] = "01";
        params[3][0] = "appVersion";
        // getVersion's return value becomes the appVersion parameter and is also part of the
        // signature below.
        params[3][1] = getVersion();
        params[4][0] = "chkValue";
        // Signs userMp, the hashed password, platform "01" and the version in row order, followed
        // by the key. Changing the row order would change the hash.
        params[4][1] = md5((params[0][1] + params[1][1] + params[2][1] + params[3][1]) + ApiConfig.SIGN_KEY).toUpperCase();

        RequestParams httpParams = getHttpParams(params);
        LoadingDialog.getInstance().show(this, "正在登录，请稍候");
        sendAsyncHttpRequestPayUrl("operInfo/login", ApiConfig.BASE_URL, httpParams,
                "post", null, 5, 20 * 1000);
    }


    @Override
    protected void httpError() {
        super.httpError();
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    public void onExchange(HashMap<String, String> map, int requestCode) {
        super.onExchange(map, requestCode);
        // The reply is not dispatched by request code, so the login answer only closes the loading
        // dialog.
        LoadingDialog.getInstance().dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
        }


    }


}
