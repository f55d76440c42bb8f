/*
 * Shows the signed-in user's profile page. Views are bound once in onCreateView. On every resume
 * it posts a signed user-info request and fills name, phone, company, counts, balance and card
 * state from the reply. Replies come through onExchange, which routes exchange id 6 to
 * handleInfoResponse; that method also caches the Q&A link, the hotline link and the feedback flag
 * that onClick reads later. Clicks open other screens, and the logout confirm (dialog id 5) clears
 * the session and returns to login.
 */
package com.branevio.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevio.activity.ChangeLoginNumAct;
import com.branevio.activity.LoginActivity;
import com.branevio.activity.MessageActivity;
import com.branevio.activity.MyAccountActivity;
import com.branevio.activity.MyAccountActivity1;
import com.branevio.activity.MyCouponActivity;
import com.branevio.activity.MySuggestionActivity;
import com.branevio.activity.R;
import com.branevio.activity.ServiceWebViewActivity;
import com.branevio.activity.SettingActivity;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.utils.SharedPrefs;
import com.branevio.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private SharedPrefs prefs;
    private Context context;
    private TextView tv_balance, tv_cardNo, tv_bindCard;
    private TextView phoneText, nameText, companyText;
    private TextView messageCountText, couponCountText;
    private LinearLayout suggestionLayout;
    private LinearLayout ll_card;
    /**
     * Filled from the qa field of the info reply. Until that reply arrives it stays empty, so a
     * tap opens the in-app web view with an empty url.
     */
    private String qaUrl = "";
    /**
     * Filled from the hotline field and used by the service entry the same way qaUrl is.
     */
    private String hotline = "";
    private String evaluateShow = "1";
    /**
     * Starts as "1" so the feedback entry works before the first reply; a reply without newsShow
     * sets it to empty, which hides the entry.
     */
    private String newsShow = "1";//建议反馈（1是显示）
    private String cardNo;//卡号
    /**
     * Static, so it is shared by every instance; each info request sets it to true and logout sets
     * it back to false.
     */
    public static Boolean needRefresh =false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    public static MineFragment instance;

    /**
     * Creates the fragment on the first call and returns that same cached instance afterwards, as
     * long as instance is not reassigned.
     */
    public static MineFragment getInstance() {
        if (instance == null) {
            instance = new MineFragment();
        }
        return instance;
    }

    /**
     * Looks up the views in the inflated layout and registers this fragment as click listener for
     * the entries onClick handles. It must run before reply handling, which writes to these views.
     */
    private void bindViews(View view) {

        phoneText = (TextView) view.findViewById(R.id.myInfoTextViewTelphone);
        nameText = (TextView) view.findViewById(R.id.myInfoTextViewName);
        companyText = (TextView) view.findViewById(R.id.myInfoTextViewcompany);
        messageCountText = (TextView) view.findViewById(R.id.tv_messageNum);
        couponCountText = (TextView) view.findViewById(R.id.tv_counponNum);

        view.findViewById(R.id.mineTextViewExit).setOnClickListener(this);
        view.findViewById(R.id.tv_changeNum).setOnClickListener(this);
        view.findViewById(R.id.ll_personal_yinsi).setOnClickListener(this);
        view.findViewById(R.id.ll_mcounpon).setOnClickListener(this);
        view.findViewById(R.id.ll_message).setOnClickListener(this);
        ll_card = (LinearLayout) view.findViewById(R.id.ll_card);
        suggestionLayout = (LinearLayout) view.findViewById(R.id.ll_mySuggestion);
        suggestionLayout.setOnClickListener(this);
        view.findViewById(R.id.ll_personal_qa).setOnClickListener(this);
        view.findViewById(R.id.ll_myService).setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_card).setOnClickListener(this);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_balance.setOnClickListener(this);
        tv_cardNo = (TextView) view.findViewById(R.id.tv_cardNo);
        tv_bindCard = (TextView) view.findViewById(R.id.tv_bindCard);
        tv_bindCard.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        context = getActivity();
        prefs = new SharedPrefs(context, "isShowMine");
        View view =  inflater.inflate(R.layout.fragment_mine, container,
                false);
        bindViews(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the shared loading dialog so it does not stay on screen after the page leaves
        // the foreground.
        LoadingDialog.getInstance().dismiss();
    }

    private void requestUserInfo(Boolean isNeedRefresh) {
        LoadingDialog.getInstance().show(context, "加载中，请稍候");
        needRefresh = true;
        // Parameters are name/value pairs stored in rows: row 0 is userId and row 1 is its check
        // value.
        String[][] params = new String[2][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "chkValue";
        // chkValue is the digest of userId followed by SIGN_KEY, uppercased; for userId "42" the
        // digest input is "42" plus the key.
        params[1][1] = digest(params[0][1]
                + ApiConfig.SIGN_KEY).toUpperCase();
        // Exchange id 6 is the value onExchange matches to route the reply back; 20 * 1000 passes
        // a timeout argument of 20000.
        sendRequest("userInfo/info", ApiConfig.BASE_URL, buildParams(params), "post",
                null, 6, 20 * 1000, context);
    }

    private void handleInfoResponse(HashMap<String, String> map) {
        LoadingDialog.getInstance().dismiss();
        // Success requires the code entry to equal the string "200"; a missing code or any other
        // value goes to the error dialog.
        if (map.containsKey("code") && "200".equals(map.get("code"))) {
            try {
                // Every field uses an opt default, so absent keys show empty text or 0 instead of
                // throwing. Only unparsable data throws, and views already set before the failure
                // keep their new text.
                JSONObject jinfo = new JSONObject(map.get("data"));
                nameText.setText(jinfo.optString("userName", ""));
                phoneText.setText(jinfo.optString("userMp", ""));
                companyText.setText(jinfo.optString("orgName", ""));
                messageCountText.setText(jinfo.optInt("messageNum", 0) + "");
                couponCountText.setText(jinfo.optInt("couponNum", 0) + "");
                // Balance gets a yuan suffix, so "12.5" becomes "12.5元"; a missing balance shows
                // just "元".
                tv_balance.setText(jinfo.optString("balance", "") + "元");
                cardNo = jinfo.optString("cardNo", "");
                // An empty card number shows the bind prompt and hides the card row. Otherwise the
                // row shows the number and the prompt is hidden.
                if (TextUtils.isEmpty(cardNo)) {
                    tv_bindCard.setVisibility(View.VISIBLE);
                    ll_card.setVisibility(View.GONE);
                } else {
                    tv_bindCard.setVisibility(View.GONE);
                    ll_card.setVisibility(View.VISIBLE);
                    tv_cardNo.setText(cardNo);
                }
                evaluateShow = jinfo.optString("evaluateShow", "");
                newsShow = jinfo.optString("newsShow", "");
                if (newsShow.equals("1")) {
                    suggestionLayout.setVisibility(View.VISIBLE);
                } else {
                    suggestionLayout.setVisibility(View.GONE);
                }
                qaUrl = jinfo.optString("qa", "");
                hotline = jinfo.optString("hotline", "");

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // A missing message becomes the text "null" through string concatenation. Dialog id
            // 100 has no branch in dialogOK.
            showDialog(context, map.get("message") + "", "提示", 100, "确认");
        }
    }

    @Override
    public void onExchange(HashMap<String, String> map, int exchangeId) {
        LoadingDialog.getInstance().dismiss();
        // Only exchange id 6, the user-info request, is handled; other ids just close the loading
        // dialog.
        if (exchangeId == 6) {
            handleInfoResponse(map);
        }
    }

    public void onAccountChanged() {
    }

    // refreshes the user info each time the page is resumed
    @Override
    public void onResume() {
        super.onResume();
        requestUserInfo(needRefresh);
    }

    @Override
    public void dialogCancel(int dialogId) {
        super.dialogCancel(dialogId);
    }

    @Override
    public void dialogOK(int dialogId) {
        super.dialogOK(dialogId);
        // Id 5 is the logout confirm shown by the exit entry. The session is cleared before login
        // starts, and SINGLE_TOP with CLEAR_TOP reuses an existing LoginActivity in the task and
        // closes the screens above it.
        if (dialogId == 5) {
            UserSession.getInstance().clearUser();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            needRefresh = false;
            getActivity().finish();
        } else if (dialogId == 6) {
            // Id 6 opens the same change-number screen as the change-number entry.
            startActivity(new Intent(context, ChangeLoginNumAct.class));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        String url;
        switch (v.getId()) {
            case R.id.tv_balance:
                startActivity(new Intent(context, MyAccountActivity1.class));
                break;
            case R.id.ll_message:
                intent = new Intent(context, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_mcounpon:
                intent = new Intent(context, MyCouponActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_setting:
                intent = new Intent();
                intent.setClass(context, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_mySuggestion:
                // Re-checks the flag from the last reply, so feedback opens only when newsShow is
                // "1"; otherwise a toast with duration 2000 is shown.
                if (newsShow.equals("1")) {
                    intent = new Intent();
                    intent.setClass(context, MySuggestionActivity.class);
                    startActivity(intent);
                } else {
                    showToast(context, "该功能暂未开放", 2000);
                }
                break;
            case R.id.ll_myService:
                String hotline = this.hotline;
                // Links ending in ExternalJump=true open in an outside app through ACTION_VIEW.
                // Any other value, including empty, goes as the url extra to the in-app web view.
                if (hotline.endsWith("ExternalJump=true")) {
                    Uri uri = Uri.parse(hotline);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    intent = new Intent();
                    intent.putExtra("url", hotline + "");
                    intent.setClass(context, ServiceWebViewActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_changeNum:// 修改手机号
                startActivity(new Intent(context, ChangeLoginNumAct.class));
                break;
            case R.id.ll_personal_qa:
                String qaUrl = this.qaUrl;
                // Applies the same routing rule as the hotline entry, here to the Q&A link.
                if (qaUrl.endsWith("ExternalJump=true")) {
                    Uri uri = Uri.parse(qaUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    intent = new Intent();
                    intent.putExtra("url", qaUrl + "");
                    intent.setClass(context, ServiceWebViewActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_personal_yinsi:// 隐私条款
                url = ApiConfig.PRIVACY_URL;
                intent = new Intent();
                intent.putExtra("url", url);
                intent.setClass(context, ServiceWebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_bindCard:
                intent = new Intent();
                intent.setClass(context, MyAccountActivity.class);
                // The bind prompt passes isBind false; the card row passes true once a card number
                // is present.
                intent.putExtra("isBind", false);
                startActivity(intent);
                break;
            case R.id.ll_card:
                intent = new Intent();
                intent.setClass(context, MyAccountActivity.class);
                intent.putExtra("isBind", true);
                startActivity(intent);
                break;
            case R.id.mineTextViewExit:
                // Dialog id 5 ties this confirm to the logout branch in dialogOK.
                showConfirm(context, "确认退出当前账户？", "提示", 5, "确定", "取消", false);
                break;
            default:
                break;
        }
    }

}
