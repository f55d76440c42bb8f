/*
 * Lets the user enter a card number and sends it with the current user id to the userInfo/bindCard
 * endpoint. The submit button first checks that the trimmed number is not blank. submit() then
 * builds signed parameters, shows a loading dialog and posts the request under code 102. The reply
 * reaches onExchange, which hands it to dealWithData: a "200" code shows the server message and
 * closes the screen, and any other reply shows the message in a dialog.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.branevio.R;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;

import java.util.HashMap;

public class BindCardActivity extends BaseActivity implements View.OnClickListener {

    private ImageView aboutImageViewBack;
    private EditText et_cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindcard);
        getVersion();
        aboutImageViewBack = (ImageView) findViewById(R.id.aboutImageViewBack);
        aboutImageViewBack.setOnClickListener(this);
        et_cardNo = (EditText) findViewById(R.id.et_cardNo);
        ((TextView) findViewById(R.id.tv_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks reject input that is blank after trimming. For example, "   " trims
                // to "", so the prompt toast appears and nothing is sent.
                if (TextUtils.isEmpty(et_cardNo.getText().toString().trim())
                        || et_cardNo.getText().toString().trim().length() <= 0) {
                    showToast(_activity, "请输入卡号", 2000);
                } else {
                    submit();
                }
            }
        });


    }

    private void submit() {
        // Three name/value rows are turned into request parameters by getHttpParams. The chkValue
        // row comes last because it is computed from the two rows above it.
        String[][] params = new String[3][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "cardNo";
        params[1][1] = et_cardNo.getText().toString().trim();
        params[2][0] = "chkValue";
        // The signature is the uppercase MD5 of userId, cardNo and the shared key joined with no
        // separator. For example, userId "12" and card "3456" hash the text "123456" followed by
        // the key.
        params[2][1] = md5((params[0][1] + params[1][1]) + ApiConfig.SIGN_KEY).toUpperCase();
        RequestParams httpParams = getHttpParams(params);
        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");
        // Code 102 ties the reply to the matching case in onExchange, and 20 * 1000 is a 20 000 ms
        // timeout.
        sendAsyncHttpRequestPayUrl("userInfo/bindCard", ApiConfig.BASE_URL, httpParams,
                "post", null, 102, 20 * 1000);
    }


    @Override
    protected void httpError() {
        super.httpError();
        // Closes the loading dialog opened in submit() when the request fails, so it does not stay
        // on screen.
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    public void onExchange(HashMap<String, String> map, int requestCode) {
        super.onExchange(map, requestCode);
        LoadingDialog.getInstance().dismiss();
        // Only code 102 is handled; replies with other codes only close the dialog.
        switch (requestCode) {
            case 102:
                dealWithData(map);
                break;
        }
    }

    private void dealWithData(HashMap<String, String> map) {
        LoadingDialog.getInstance().dismiss();
        // Success needs both the key and the exact string "200". A missing code falls through to
        // the dialog, where a missing message is shown as "null" because of the string
        // concatenation.
        if (map.containsKey("code")
                && "200".equals(map.get("code"))) {
            showToast(this, "" + map.get("message"), 2000);
            finish();
            return;
        }
        showDialogOK(this, map.get("message") + "", "提示", 0, "确定");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutImageViewBack:
                BindCardActivity.this.finish();
                break;
        }
    }

}
