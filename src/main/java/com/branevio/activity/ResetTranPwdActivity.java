/*
 * Lets the user set or reset a six-digit payment password. onCreate picks the title from the
 * boolean "isfrist" extra, and onClick checks the length before submit sends a signed post to
 * "userInfo/setPayPwd" with request code 104. On code "200", onExchange shows the message, sets
 * RESULT_OK and finishes so the caller can react. Any other code shows a dialog and keeps the
 * screen open.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;
import com.branevio.view.PasswordInputView;

import java.util.HashMap;

/**
 * 设置/重置支付密码（isfrist 为 true 时是首次设置），成功后返回 RESULT_OK
 */
public class ResetTranPwdActivity extends BaseActivity implements View.OnClickListener {

    private PasswordInputView et_payPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_tran_pwd);
        findViewById(R.id.aboutImageViewBack).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getBooleanExtra("isfrist", false) ? "设置支付密码" : "重置支付密码");
        et_payPwd = (PasswordInputView) findViewById(R.id.et_payPwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutImageViewBack:
                finish();
                break;
            case R.id.tv_submit:
                // Only the length is checked, so any text of exactly 6 characters goes on to
                // submit.
                if (et_payPwd.getText().length() != 6) {
                    showToast(_activity, "请输入6位数字支付密码", 2000);
                } else {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        String[][] params = new String[3][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "payPwd";
        // The password is not sent as typed: payPwd is the uppercase MD5 of the input followed by
        // the signing key.
        params[1][1] = md5(et_payPwd.getText().toString() + ApiConfig.SIGN_KEY).toUpperCase();
        params[2][0] = "chkValue";
        // chkValue signs the user id and the already-hashed password, in that order, with the
        // signing key.
        params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");
        sendAsyncHttpRequestPayUrl("userInfo/setPayPwd", ApiConfig.BASE_URL, getHttpParams(params),
                "post", null, 104, 20 * 1000);
    }

    @Override
    public void onExchange(HashMap<String, String> map, int requestCode) {
        super.onExchange(map, requestCode);
        LoadingDialog.getInstance().dismiss();
        // The loading dialog is dismissed for every reply, but only request code 104 is handled.
        if (requestCode == 104) {
            if ("200".equals(map.get("code"))) {
                showToast(this, "" + map.get("message"), 2000);
                setResult(RESULT_OK);
                finish();
            } else {
                showDialogOK(this, map.get("message") + "", "提示", 0, "确定");
            }
        }
    }
}
