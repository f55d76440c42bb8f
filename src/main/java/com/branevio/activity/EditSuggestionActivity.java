/*
 * Lets the user type a text evaluation and submit it as an order evaluation request. initView
 * installs a filter that rejects inserted text containing any character in the emoji pattern. It
 * also adds a watcher that greys out the submit button while the trimmed text is empty, and a
 * click handler that calls submit. submit shows a loading dialog and posts a signed parameter set
 * with request code 23. onExchange closes the dialog and sends code 23 to dealWithData, which
 * finishes on code "200" or otherwise shows the server message in a dialog; httpError also closes
 * the dialog when the request fails.
 */
package com.branevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填写评价意见
 */
public class EditSuggestionActivity extends BaseActivity {
private EditText et_evalueContent;
    private Context mContext;
    private TextView tv_submit;
    private void dealWithData(HashMap<String, String> result) {

        // Success needs both a "code" key and the exact string "200"; any other reply, including
        // one with no code, goes to the dialog branch.
        if (result.containsKey("code") && "200".equals(result.get("code"))) {

            showToast(EditSuggestionActivity.this, ""+result.get("message"), Toast.LENGTH_LONG);

            finish();
        } else {

            showDialogOK(context, ""+result.get("message"), "提示", 100, "确认");

        }
    }
    @Override
    public void onExchange(HashMap<String, String> result, int requestCode) {
        // Dismissed before the switch so the dialog closes even for request codes other than 23,
        // which are otherwise ignored.
        LoadingDialog.getInstance().dismiss();
        switch (requestCode) {
            case 23:
                dealWithData(result);
                break;

        }
    }
    InputFilter inputFilter = new InputFilter() {
       Pattern emoji = Pattern.compile(
               "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
               Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // find() rejects the whole inserted chunk if any single character matches, so pasting
            // text with one match drops all of it. Returning null keeps the input as typed.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                Toast.makeText(EditSuggestionActivity.this, "不支持输入表情", Toast.LENGTH_SHORT).show();
                return "";
            }
            return null;
        }
    };
    private void initView() {
        findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_evalueContent = (EditText) findViewById(R.id.et_evalueContent);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_evalueContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only runs after an edit. setOnClickListener below makes the button clickable
                // again, so before the first edit it can still be tapped, which is why onClick
                // checks for empty text again.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    tv_submit.setBackgroundResource(R.drawable.solid_gray_corner45);
                    tv_submit.setClickable(false);
                } else {
                    tv_submit.setBackgroundResource(R.drawable.solid_basecolor_corner45);
                    tv_submit.setClickable(true);
                }
            }
        });
        et_evalueContent.setFilters(new InputFilter[]{inputFilter});
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_evalueContent.getText().toString().trim())){
                    showToast(EditSuggestionActivity.this, "请输入评价内容", Toast.LENGTH_LONG);
                }else {
                    submit();
                }
            }
        });

    }

    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint != 0x0) && (codePoint != 0x9) &&
                (codePoint != 0xA) && (codePoint != 0xD) &&
                ((codePoint < 0x20) || (codePoint > 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    private void submit() {
        LoadingDialog.getInstance().show(EditSuggestionActivity.this,"加载中，请稍候");
        // Six name/value pairs; getHttpParams turns them into the request body.
        String[][] params = new String[6][2];

        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();


        params[1][0] = "orderId";

        params[1][1] =  "";

        params[2][0] = "evaluateLevel";

        params[2][1] =  "3";

        params[3][0] = "evaluateContent";

        if (!TextUtils.isEmpty(et_evalueContent.getText().toString().trim()))
            params[3][1] =  et_evalueContent.getText().toString().trim();
        else
            params[3][1] =  "";

        params[4][0] = "Imgs";

        params[4][1] = "";

        params[5][0] = "chkValue";

        // The check value is the MD5 of user id, order id (empty here) and level "3" followed by
        // the sign key, uppercased. The evaluation text is not part of it.
        params[5][1] = md5(params[0][1] + params[1][1] + params[2][1] + ApiConfig.SIGN_KEY).toUpperCase();

        // Request code 23 is the one onExchange dispatches to dealWithData.
        sendAsyncHttpRequestPayUrl("orderEvaluate/save", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 23, 20 * 1000);

    }

    @Override
    protected void httpError() {
        super.httpError();
        LoadingDialog.getInstance().dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_suggestion);
        mContext=this;
        initView();
    }
}
