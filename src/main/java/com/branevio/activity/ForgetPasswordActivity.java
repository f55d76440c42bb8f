/*
 * Resets a forgotten password by SMS. One button asks for a code for the entered phone number
 * (request 1), and the other submits the phone, code and new password (request 2). Input checks
 * run first and show a toast instead of sending. onExchange tells the two replies apart by which.
 * Success on 1 only confirms that the code was sent, while success on 2 shows the server's message
 * and closes the screen.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.branevio.common.http.config.ApiConfig;
import com.branevio.view.LoadingDialog;

import java.util.HashMap;

/**
 * 忘记密码：手机号、短信验证码、新密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_code, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        et_phone = (EditText) findViewById(R.id.forgetpassword_setpassword__mobileinput);
        et_code = (EditText) findViewById(R.id.forgetpassword_setpassword_smgcode);
        et_password = (EditText) findViewById(R.id.forgetpassword_setpassword_password);
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        findViewById(R.id.forgetpassword_setpassword_sendcode).setOnClickListener(this);
        findViewById(R.id.forgetpassword_setpassword_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for every button, so sending and submitting both use the same trimmed number.
        String phone = et_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.forgetpassword_setpassword_sendcode:
                // Only the length is checked, so any 11 characters pass, digits or not.
                if (phone.length() != 11) {
                    // 2000 is passed as a duration in milliseconds.
                    showToast(_activity, "请输入正确的手机号码", 2000);
                    return;
                }
                // operType "01" is both sent and signed: chkValue is the upper-cased md5(phone +
                // "01" + key).
                String[][] codeParams = {{"userMp", phone}, {"operType", "01"},
                        {"chkValue", md5(phone + "01" + ApiConfig.SIGN_KEY).toUpperCase()}};
                LoadingDialog.getInstance().show(this, "正在发送短信验证码，请稍候");
                sendAsyncHttpRequestPayUrl("operInfo/checkCode", ApiConfig.BASE_URL, getHttpParams(codeParams), "post", null, 1, 20000);
                break;
            case R.id.forgetpassword_setpassword_submit:
                String code = et_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (phone.length() != 11) {
                    showToast(_activity, "请输入正确的手机号码", 2000);
                    return;
                }
                if (code.length() != 6) {
                    showToast(_activity, "验证码错误", 2000);
                    return;
                }
                // Lengths from 6 to 18 inclusive pass; 5 or 19 characters are rejected.
                if (password.length() > 18 || password.length() < 6) {
                    showToast(_activity, "密码长度必须在6到18位", 2000);
                    return;
                }
                // The new password is sent only as the upper-cased MD5 of the password plus the
                // key. That hash, not the plain text, also goes into the signature below.
                String loginPwd = md5(password + ApiConfig.SIGN_KEY).toUpperCase();
                String[][] params = {{"userMp", phone}, {"code", code}, {"loginPwd", loginPwd},
                        {"chkValue", md5(phone + code + loginPwd + ApiConfig.SIGN_KEY).toUpperCase()}};
                LoadingDialog.getInstance().show(this, "正在加载中，请稍候");
                sendAsyncHttpRequestPayUrl("operInfo/resetPwd", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 2, 20000);
                break;
        }
    }

    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        super.onExchange(map, which);
        LoadingDialog.getInstance().dismiss();
        // A failure of either request shows the server's message in a dialog. Dialog id 0 has no
        // follow-up action.
        if (!"200".equals(map.get("code"))) {
            showDialogOK(_activity, "" + map.get("message"), "提示", 0, "确定");
        } else if (which == 1) {
            showToast(_activity, "短信验证码发送成功，请注意查收", 2000);
        } else {
            showToast(_activity, "" + map.get("message"), 2000);
            finish();
        }
    }
}
