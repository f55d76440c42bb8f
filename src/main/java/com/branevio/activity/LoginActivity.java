/*
 * Runs the Android login screen: it restores the saved phone and password, styles the status bar,
 * and on first launch shows the privacy protocol dialog and clears the agreement checkbox. Tapping
 * login validates input, signs the fields with MD5 and sends them asynchronously through the base
 * class. The reply reaches onExchange, which passes it to checkUpdate1 to decide whether an update
 * prompt comes before toMain. toMain saves credentials according to the remember flag, fills the
 * UserSession singleton from the returned user list and opens the screen for the role type.
 * updateUrl is shared state: checkUpdate1 sets it and dialogOK opens it when the user accepts an
 * update.
 */
package com.branevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.bean.LoginBean;
import com.branevio.session.UserSession;
import com.branevio.utils.AppManager;
import com.branevio.utils.DensityUtils;
import com.branevio.utils.ScreenUtils;
import com.branevio.utils.SharedPrefs;
import com.branevio.view.LoadingDialog;
import com.branevio.view.UpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText login_useridEdittext;//用户名
    private EditText login_passwordEdittext;//密码
    private TextView login_forgetpassword;//忘记密码
    private TextView login_loginbt;//登录按钮
    /**
     * Set by the text watchers in init on every edit; true when the field holds at least one
     * character.
     */
    private boolean login_useridEdittextBoolean;//用户名是否为空
    private boolean login_passwordBoolean;//密码是否为空
    private Intent intent;//跳转
    /**
     * Trimmed phone captured in reqLogin and reused after the reply by saveloginphone and
     * setAccountInfo, so it holds the value at send time, not at reply time.
     */
    private String mTelphone;//电话号码

    private SharedPrefs sp;
    /**
     * Trimmed password captured in reqLogin at send time; toMain folds it into the account info
     * string.
     */
    private String mPassword;//密码
    /**
     * 是否保存密码
     */
    private boolean checkbox = true;
    /**
     * Image that acts as the remember-password checkbox; checkbox() swaps its drawable to match
     * the flag.
     */
    private ImageView register_mobileverify_checkedimg;
    private ImageView iv_readfile;
    /**
     * Agreement flag; reqLogin refuses to send while it is false. It starts true, but on first
     * launch init turns it off through performClick.
     */
    private boolean checkboxXieYi = true;

    /**
     * Points at the UserSession singleton once toMain succeeds; null before that.
     */
    public UserSession userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //把当前的activity放在自己的队列里
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);

        // init looks views up with findViewById, so it must run after setContentView.
        init();
    }

    /**
     * Routes a login reply: with code 200 it reads data.versionInfo and shows a blocking
     * UpdateDialog that later calls toMain, or shows an OK/Cancel prompt with task 10 and returns
     * without toMain, or calls toMain directly. Type 2 with a version different from the stored
     * latestVersion always prompts; type 2 with the same version prompts only when appUpdateStadus
     * is not 1. Any other code shows data.message. Parse errors are printed and swallowed.
     */
    private void checkUpdate1(final HashMap<String, String> map) {
        String cod = "";
        try {

            if (map.containsKey("code")) {
                // Concatenation turns a null value into the text null, which fails the 200 check
                // instead of throwing.
                cod = "" + map.get("code");
            }
            if (cod.equals("200")) {
                JSONObject data = new JSONObject(map.get("data"));
                JSONObject versionInfo = data.optJSONObject("versionInfo");
                String updateFlg = data.optString("updateFlg");
                // Only an updateFlg of exactly 0 skips the version checks; a missing flag makes
                // optString return empty text, which is not 0, so the checks still run.
                if (updateFlg == null || !updateFlg.equals("0")) {
                    if (versionInfo != null) {
                        //版本类型
                        String type = "" + versionInfo.optInt("type", 0);
                        //下载链接
                        updateUrl = versionInfo.optString("url", "");
                        String latestVersion = versionInfo.optString("verssion", "");
                        //需要更新的版本号
                        String description = versionInfo.optString("description", "");//消息描述
                        // The server may send the literal text null; that or an empty value falls
                        // back to the default prompt.
                        if (TextUtils.isEmpty(description) || description.equals("null")) {
                            description = "发现新版本，建议升级！";
                        }
                        // Version bookkeeping lives in the PUBLIC_PARAMS store, separate from the
                        // login_user_id store used for credentials.
                        SharedPrefs mySp = new SharedPrefs(LoginActivity.this, "PUBLIC_PARAMS");
                        // Example: type 2, latestVersion 3.1, stored 3.0 shows the dialog; stored
                        // 3.1 with appUpdateStadus 0 shows it too; stored 3.1 with status 1 falls
                        // through to toMain.
                        if ("2".equals(type) && !latestVersion.equals(mySp.getString("latestVersion"))) {
                            // The tomain callback carries the same reply map, so login finishes
                            // after the dialog; the return keeps toMain from also running now.
                            final UpdateDialog upDialog = UpdateDialog.create(LoginActivity.this, updateUrl, description, latestVersion, false, new UpdateDialog.UpdateDialogListener() {
                                @Override
                                public void tomain() {
                                    toMain(map);
                                }
                            });
                            upDialog.show();
                            return;
                        } else if ("2".equals(type) && latestVersion.equals(mySp.getString("latestVersion"))) {
                            if (mySp.getInt("appUpdateStadus", 0) != 1) {
                                final UpdateDialog upDialog = UpdateDialog.create(LoginActivity.this, updateUrl, description, latestVersion, false, new UpdateDialog.UpdateDialogListener() {
                                    @Override
                                    public void tomain() {
                                        toMain(map);
                                    }
                                });
                                upDialog.show();
                                return;
                            }
                        } else if ("1".equals(type)) {
                            // Task id 10 is handled in dialogOK, which opens updateUrl in a
                            // viewer.
                            showDialogOKCancel(LoginActivity.this._activity, description, "更新", 10, "马上升级", "取消", false);
                            return;
                        }
                    }
                }
                // Reached when no prompt applies: updateFlg 0, no versionInfo, or a matching
                // version whose appUpdateStadus is 1.
                toMain(map);

            } else {
                //错误处理
                JSONObject data = new JSONObject(map.get("data"));
                String message = "" + data.optString("message");
                //提示信息
                showDialogOK(context, message, "提示", 100, "确认");
            }
        } catch (Exception e) {
            // Failures such as a non-JSON data string end here with no message; onExchange has
            // already dismissed the loading dialog.
            e.printStackTrace();
        }
    }

    /**
     * Flips the remember-password flag and its image; toMain reads the flag to decide whether to
     * keep the password.
     */
    private void checkbox() {
        //判断复选框的状态
        if (checkbox) {
            checkbox = false;
            register_mobileverify_checkedimg.setImageResource(R.drawable.login_rempasswordnone);
        } else {
            checkbox = true;
            register_mobileverify_checkedimg.setImageResource(R.drawable.login_rempassword);
        }
    }

    /**
     * Same toggle for the agreement flag that reqLogin checks.
     */
    private void checkboxXieYi() {
        if (checkboxXieYi) {
            checkboxXieYi = false;
            iv_readfile.setImageResource(R.drawable.login_readnone);
        } else {
            checkboxXieYi = true;
            iv_readfile.setImageResource(R.drawable.login_read);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // Status bar styling is applied before any views are looked up.
        com.gyf.barlibrary.ImmersionBar.with(this)
                .reset()
                .fitsSystemWindows(true)
                .statusBarColor(R.color.Mybase_color)
                .statusBarDarkFont(true)
                .init();

        // Credentials and the first-run flag share the login_user_id store; toMain writes
        // login_name, password and currentUserId back to it.
        sp = new SharedPrefs(LoginActivity.this._activity, "login_user_id");
        login_useridEdittext = (EditText) findViewById(R.id.login_useridEdittext);
        login_passwordEdittext = (EditText) findViewById(R.id.login_passwordEdittext);
        login_forgetpassword = (TextView) findViewById(R.id.login_forgetpassword);
        login_loginbt = (TextView) findViewById(R.id.login_loginbt);
        login_useridEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only emptiness matters here; reqLogin reads the text again when sending.
                if (TextUtils.isEmpty(s)) {
                    login_useridEdittextBoolean = false;
                } else {
                    login_useridEdittextBoolean = true;
                }
                changeLoginBtBg();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        login_passwordEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    login_passwordBoolean = false;
                } else {
                    login_passwordBoolean = true;
                }
                changeLoginBtBg();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        register_mobileverify_checkedimg = (ImageView) findViewById(R.id.register_mobileverify_checkedimg);
        iv_readfile = (ImageView) findViewById(R.id.iv_readfile);

        register_mobileverify_checkedimg.setOnClickListener(this);
        iv_readfile.setOnClickListener(this);
        login_forgetpassword.setOnClickListener(this);
        login_loginbt.setOnClickListener(this);

        // Restores the phone from the last successful login; the empty default leaves the field
        // blank.
        String phone = sp.getString("login_name", "");
        login_useridEdittext.setText(phone);

        // A non-empty value exists only if remember was on at the last success, since toMain
        // otherwise stores empty text.
        String password = sp.getString("password", "");

        if (!TextUtils.isEmpty(password)) {
            login_passwordEdittext.setText("" + password);
        }

        // Remember is set on at every launch whatever was chosen before, so the first image branch
        // below is the one taken.
        checkbox = true;
        //判断复选框的状态
        if (checkbox) {
            register_mobileverify_checkedimg.setImageResource(R.drawable.login_rempassword);
        } else {
            register_mobileverify_checkedimg
                    .setImageResource(R.drawable.login_rempasswordnone);
        }

        findViewById(R.id.tv_protocol).setOnClickListener(this);

        // isShowProto defaults to true, so the first launch shows the dialog; storing false right
        // after makes later launches skip it.
        boolean showProto = sp.getBoolean("isShowProto", true);
        if(showProto){
            showProtocolDialog();

            // Must follow the setOnClickListener calls above, otherwise the simulated click would
            // reach no listener.
            iv_readfile.performClick();//首次显示协议时取消勾选，需用户重新同意
            sp.putBoolean("isShowProto", false);

        }
    }

    private void changeLoginBtBg() {
    }

    /**
     * 登录请求
     */
    private void reqLogin() {
        // Checks run in order: agreement first, then password length.
        if (!checkboxXieYi) {
            showToast(this, "请同意用户隐私协议", Toast.LENGTH_SHORT);
            return;
        }
        mTelphone = login_useridEdittext.getText().toString().trim();
        mPassword = login_passwordEdittext.getText().toString().trim();
        // Length is measured after trim; for example "  abc12 " counts as 5 and is rejected.
        if (mPassword.length() > 18 || mPassword.length() < 6) {
            showToast(this, "密码长度必须在6到18位", Toast.LENGTH_SHORT);
            return;
        }

        // Five name/value pairs for getHttpParams.
        String[][] paramArray = new String[5][2];
        paramArray[0][0] = "userMp";
        paramArray[0][1] = mTelphone;
        paramArray[1][0] = "loginPwd";
        // The password is sent as the upper-case MD5 of the password followed by SIGN_KEY, not as
        // typed.
        paramArray[1][1] = md5(mPassword + ApiConfig.SIGN_KEY).toUpperCase();
        paramArray[2][0] = "appPlatform";
        paramArray[2][1] = "01";
        paramArray[3][0] = "appVersion";
        paramArray[3][1] = getVersion();
        paramArray[4][0] = "chkValue";
        // chkValue hashes the four values above in order userMp, loginPwd, appPlatform,
        // appVersion, then SIGN_KEY; changing any value or that order changes the signature.
        paramArray[4][1] = md5(paramArray[0][1] + paramArray[1][1] + paramArray[2][1] + paramArray[3][1] + ApiConfig.SIGN_KEY).toUpperCase();

        RequestParams params = getHttpParams(paramArray);
        // Dismissed again in onExchange or httpError, whichever the base class calls.
        LoadingDialog.getInstance().show(LoginActivity.this, "正在登录，请稍候");
        // The reply comes back through onExchange, which forwards it to checkUpdate1.
        sendAsyncHttpRequestPayUrl("operInfo/login", ApiConfig.BASE_URL, params, "post", null, 5, 20000);
    }

    /**
     * 登录跳转
     *
     * @param map
     */
    private void toMain(final HashMap<String, String> map) {
        // The code is checked again because the update dialog path calls this with the same map.
        String code = "" + map.get("code");
        try {
            // Parsed before the code check so the failure branch can show data.message.
            JSONObject data = new JSONObject(map.get("data"));
            if (code.equals("200")) {

                // login_name is saved on every success; the password is kept only with remember
                // on, otherwise cleared so init will not refill it.
                sp.putString("login_name", login_useridEdittext.getText().toString().trim());
                if (checkbox) {
                    sp.putString("password", login_passwordEdittext.getText().toString().trim());
                    // Login history is updated only when remembering.
                    saveloginphone();
                } else {
                    sp.putString("password", "");
                }
                ArrayList<LoginBean> userList = new ArrayList<>();
                // getJSONArray throws when userList is absent, which lands in the catch and stops
                // navigation.
                JSONArray listUser = data.getJSONArray("userList");

                // userDatalist is replaced only when the reply carries at least one user.
                if (listUser != null && listUser.length() > 0) {
                    userDatalist.clear();
                    Gson gson = new Gson();
                    ArrayList<LoginBean> list = gson.fromJson(listUser.toString(), new TypeToken<List<LoginBean>>() {
                    }.getType());

                    userDatalist.addAll(list);
                }
                userInfo = UserSession.getInstance();
                // If the stored currentUserId matches a listed user, that user fills the session;
                // otherwise the first entry does and its id becomes currentUserId.
                String currentUserId = sp.getString("currentUserId");

                Boolean isContainUser = false;
                if(!TextUtils.isEmpty(currentUserId)){
                    for (LoginBean loginBean : userDatalist) {
                        // Every listed user gets isFirstTime set true, but only when a
                        // currentUserId was already stored.
                        sp.putBoolean("isFirstTime" + loginBean.getUserId(), true);
                        if (currentUserId.equals(loginBean.getUserId())) {
                            isContainUser = true;
                            userInfo.setUserId("" + loginBean.getUserId());
                            userInfo.setRoleType("" + loginBean.getRoleType());
                            userInfo.setUserName(loginBean.getUserName());
                            userInfo.setOrgName("" + loginBean.getOrgName());
                            userInfo.setCmpsName("" + loginBean.getCmpsName());
                            userInfo.setOrgId("" + loginBean.getOrgId());
                            userInfo.setCmpsId("" + loginBean.getCmpsId());
                            // The default user is always the first entry, whichever user matched.
                            userInfo.setDefaultUserId("" + userDatalist.get(0).getUserId());
                        }
                    }
                }

                if(!isContainUser){
                    userInfo.setUserId("" + userDatalist.get(0).getUserId());
                    userInfo.setRoleType("" + userDatalist.get(0).getRoleType());
                    userInfo.setUserName(userDatalist.get(0).getUserName());
                    userInfo.setOrgName("" + userDatalist.get(0).getOrgName());
                    userInfo.setCmpsName("" + userDatalist.get(0).getCmpsName());
                    userInfo.setOrgId("" + userDatalist.get(0).getOrgId());
                    userInfo.setCmpsId("" + userDatalist.get(0).getCmpsId());
                    userInfo.setDefaultUserId("" + userDatalist.get(0).getUserId());
                    sp.putString("currentUserId", "" + userDatalist.get(0).getUserId());
                }
                login_passwordEdittext.setText("");
                userInfo.setPhone(data.optString("userMp", ""));
                userInfo.setToken(data.optString("token", ""));
                userInfo.setProvince(data.optString("province", ""));
                userInfo.setCity(data.optString("city", ""));
                // Joins the values captured in reqLogin; for example phone 123 and password abc123
                // give 123,abc123.
                userInfo.setAccountInfo(mTelphone + "," + mPassword);
                Intent intent = new Intent();
                // Role 1 opens MainActivity and role 6 ManagerActivity; isTg is read from the
                // first list entry in both cases.
                String userType = userInfo.getRoleType();
                if (userType.equals("1")) {
                    intent.setClass(_activity, MainActivity.class);
                } else if (userType.equals("6")) {
                    intent.putExtra("isTg", "" + userDatalist.get(0).getIsTg());
                    intent.setClass(_activity, ManagerActivity.class);
                }

                // Passes on a message this screen was started with, so the next screen can show
                // it.
                if (getIntent().getBooleanExtra("isShowdialog", false)) {
                    intent.putExtra("message", getIntent().getStringExtra("message"));
                    intent.putExtra("isShowdialog", getIntent().getBooleanExtra("isShowdialog", false));
                }

                // CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack and drops
                // the screens above it; finish removes this login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                showDialogOK(this, data.optString("message", ""), "提示", 0, "确定");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dialogOK(int taskId) {
        super.dialogOK(taskId);
        if (taskId == 10) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(updateUrl);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                showDialogOK(this, "无效的地址", "提示", 5, "确定");
                e.printStackTrace();
            }
        } else if (taskId == 11) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(updateUrl);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                showDialogOK(this, "无效的地址", "提示", 5, "确定");
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void httpError() {
        super.httpError();
        // Without this the loading dialog from reqLogin would stay up after a network failure.
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forgetpassword:
                //忘记密码
                intent = new Intent();
                intent.setClass(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_protocol:
                //用户服务协议
                intent = new Intent();
                intent.putExtra("url", ApiConfig.PROTOCOL_URL);
                intent.setClass(this, ServiceWebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.login_loginbt:
                //登录
                reqLogin();
                break;
            case R.id.register_mobileverify_checkedimg:
                //判断复选框
                checkbox();
                break;
            case R.id.iv_readfile:
                //隐私协议
                checkboxXieYi();
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back exits the whole app through AppManager instead of returning to an earlier
            // screen.
            AppManager.getInstance().exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 读取已保存的登录记录
    public ArrayList<String> loadPhoneArray() {
        // History is stored as Status_size plus Status_0 to Status_(size-1); an empty store gives
        // an empty list and a missing entry adds null.
        SharedPreferences mySharedPreferences = getSharedPreferences("ingoreList", Activity.MODE_PRIVATE);
        ArrayList<String> Status = new ArrayList<String>();
        int size = mySharedPreferences.getInt("Status_size", 0);
        for (int i = 0; i < size; i++) {
            Status.add(mySharedPreferences.getString(("Status_" + i), null));
        }
        return Status;
    }

    //异步获取的监听器
    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        super.onExchange(map, which);
        LoadingDialog.getInstance().dismiss();
        checkUpdate1(map);
    }

    public void saveloginphone() {
        ArrayList<String> saveList = loadPhoneArray();
        // Moving an existing phone to the end keeps the list oldest to newest: [a, b, c] after
        // logging in as a becomes [b, c, a].
        if (saveList.contains(mTelphone)) {
            saveList.remove(mTelphone);
            saveList.add(mTelphone);//存放登录成功的ID
        } else {
            saveList.add(mTelphone);//存放登录成功的ID
        }
        saveArray(saveList);
    }

    // 保存登录记录
    public boolean saveArray(List<String> saveContacts) {
        // loadPhoneArray reads only up to Status_size, so indexes beyond it are ignored; commit
        // writes synchronously and returns whether it succeeded.
        SharedPreferences mySharedPreferences = getSharedPreferences("ingoreList", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("Status_size", saveContacts.size());
        for (int i = 0; i < saveContacts.size(); i++) {
            editor.remove("Status_" + i);
            editor.putString(("Status_" + i), saveContacts.get(i));
        }
        return editor.commit();
    }

    /**
     * Set in checkUpdate1 and read in dialogOK; null until a reply with versionInfo arrives.
     */
    private String updateUrl;
    /**
     * 隐私协议弹窗
     */
    public Dialog protocolDialog = null;

    /**
     * Builds the protocol dialog from protocol_dialog; the content view and size are applied to
     * the window after show(). Both buttons only dismiss it and leave the agreement flag
     * unchanged, and tapping the text opens the protocol page.
     */
    protected void showProtocolDialog() {
        LinearLayout showWindow = (LinearLayout) View.inflate(context, R.layout.protocol_dialog,
                null);
        protocolDialog = new AlertDialog.Builder(
                context).create();
        protocolDialog.setCancelable(true);
        protocolDialog.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the input method.
        protocolDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        protocolDialog.getWindow().setContentView(showWindow);
        protocolDialog.setCanceledOnTouchOutside(true);

        ScreenUtils.init(context);
        // Width is the screen width less two margins of dip2px(30); height is dip2px(280).
        protocolDialog.getWindow().setLayout(ScreenUtils.getInstance().screenWidth - DensityUtils.dip2px(30.0F) * 2, DensityUtils.dip2px(280.0F));

        TextView contentView = (TextView) showWindow.findViewById(R.id.tv_protocol_dialog);

        TextView cancelTxt = (TextView) showWindow.findViewById(R.id.tv_cancel);
        TextView sureTxt = (TextView) showWindow.findViewById(R.id.tv_sure);

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                protocolDialog.dismiss();

            }
        });
        sureTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                protocolDialog.dismiss();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("url", ApiConfig.PROTOCOL_URL);
                intent.setClass(LoginActivity.this, ServiceWebViewActivity.class);
                startActivity(intent);
            }
        });
    }
}
