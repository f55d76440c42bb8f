/*
 * Lets a signed-in user replace their phone number: it shows the current number, requests an SMS
 * code for a new 11-digit number, then submits the old number, the new number and a 6-digit code.
 * Both network replies come back through onExchange, which stores the reply map in _jsonData and
 * routes it by request id: 1 for the code request, 103 for the submit. A successful code request
 * starts an AsyncTask that counts down 60 seconds, passing each value through a Handler to the
 * send-code button's label and keeping the button unclickable until it ends. A successful submit
 * writes the new number into UserSession and into shared preferences before closing; the back key,
 * the back icon and onDestroy each cancel the countdown.
 */
package com.branevio.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.RequestParams;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.utils.SharedPrefs;
import com.branevio.view.LoadingDialog;

import java.util.HashMap;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView forgetpassword_navback1, forgetpassword_navback;
    private EditText forgetpassword_mobileverify_mobileinput;
    private TextView forgetpassword_mobileverify_nextbt, forgetpassword_setpassword_submit;
    private View forgetpassword_mobileverifyview, forgetpassword_setpasswordview;
    private EditText forgetpassword_setpassword__mobileinput;
    private EditText forgetpassword_setpassword_smgcode;
    private TextView forgetpassword_setpassword_sendcode;
    private int reqSmgCodeId;
    /**
     * Length of the resend countdown in seconds, and the first value shown on the button.
     */
    private static final int DEFAULTCOUNTDOWN = 60;
    /**
     * Countdown task for the current code request; an AsyncTask can execute only once, so each
     * successful request gets a new instance.
     */
    private CanClickable canClickable;
    /**
     * Seconds left in the countdown, decremented by the background loop; every close path sets it
     * to 0 alongside cancel so the loop condition fails.
     */
    private int mFlag;
    private SharedPrefs sharedPrefs;
    private TextView tv_phone;

    /**
     * 处理验证码的返回 ，启动倒计时
     */

    private void dealWithSmgCode() {
        // Reads the reply that onExchange stored in _jsonData just before calling this method.
        String code = _jsonData.get("code");
        if ("200".equals(code)) {
            // Drops any earlier task reference and builds a fresh one, because a finished or
            // running AsyncTask cannot be executed again.
            canClickable = null;
            if (canClickable == null) {
                canClickable = new CanClickable();
            }
            canClickable.execute();
            // Greys the button at once; onPreExecute applies the same styling and also disables
            // clicks.
            forgetpassword_setpassword_sendcode.setBackgroundResource(R.drawable.corner_login_bggray);
            forgetpassword_setpassword_sendcode.setTextColor(Color.parseColor("#666666"));
            showToast(_activity, "短信验证码发送成功，请注意查收", 2000);
        } else {
            // On failure no countdown starts, so the button stays clickable and the user can
            // request again.
            showDialogOK(_activity, _jsonData.get("message"), "提示", 0, "确定");
        }
    }

    /**
     * 处理修改手机号的提交返回
     */

    private void dealWithSubmit() {
        String code = _jsonData.get("code");

        if ("200".equals(code)) {
            showToast(_activity, _jsonData.get("message") + "", 2000);
            // Stops the countdown before closing so the task does not keep updating a finished
            // screen.
            if (canClickable != null) {
                canClickable.cancel(true);
            }
            mFlag = 0;
            // The stored number is the input field's current text, trimmed, so editing the field
            // after sending the code changes what is saved.
            UserSession.getInstance().setPhone(forgetpassword_setpassword__mobileinput.getText().toString().trim()+ "");
            // Saved under "login_name" in the preferences opened in initView.
            sharedPrefs.putString("login_name", forgetpassword_setpassword__mobileinput.getText().toString().trim());
            finish();
        } else {
            showDialogOK(_activity, _jsonData.get("message"), "提示", 0, "确定");
        }
    }

    /**
     * Countdown worker: doInBackground publishes 60, 59, … 1 with a one-second sleep after each,
     * so 0 is never shown. cancel(true) interrupts the sleep, and the catch breaks the loop. Per
     * AsyncTask rules, onPostExecute runs only if the task was not cancelled, so the button is
     * restored only after a full countdown.
     */
    class CanClickable extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            mFlag = DEFAULTCOUNTDOWN;
            while (mFlag > 0) {
                publishProgress(mFlag);
                mFlag--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Builds a label such as "45秒" and passes it to the Handler, which sets it as the
            // button text.
            String smg = values[0] + "秒";
            msgSend(1, smg);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            forgetpassword_setpassword_sendcode.setClickable(false);
            forgetpassword_setpassword_sendcode.setBackgroundResource(R.drawable.corner_login_bggray);
            forgetpassword_setpassword_sendcode.setTextColor(Color.parseColor("#666666"));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After the full 60 seconds the button becomes clickable again and reads "重新获取".
            forgetpassword_setpassword_sendcode.setClickable(true);
            forgetpassword_setpassword_sendcode.setText("重新获取");
            forgetpassword_setpassword_sendcode.setBackgroundResource(R.drawable.corner_share_bg1);
            forgetpassword_setpassword_sendcode.setTextColor(Color.parseColor("#ffffff"));
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Created as a field, so it binds to the thread constructing the activity, the main thread.
     * Only messages with what == 1 change the send-code button text.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj.toString() != null) {
                forgetpassword_setpassword_sendcode.setText(msg.obj.toString());
            }
        }
    };

    /**
     * Wraps the text in a Message with the given what code and queues it on myHandler.
     */
    private void msgSend(int msgwhat, String str) {
        Message msg = new Message();
        msg.what = msgwhat;
        msg.obj = str;
        myHandler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听处理回退键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Zeroes the counter and cancels the countdown before closing; returning true consumes
            // the back key, so the default back handling does not also run.
            mFlag = 0;
            if (canClickable != null) {
                canClickable.cancel(true);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run after setContentView, because each findViewById call looks up views in that layout.
     */
    private void initView() {
        //沉浸式
        ImmersionBar.with(this).reset().fitsSystemWindows(true).statusBarColor(R.color.Mybase_color).statusBarDarkFont(true).init();
        findViewById(R.id.aboutImageViewBack).setOnClickListener(this);
//找到控件
        forgetpassword_setpassword__mobileinput = (EditText) findViewById(R.id.forgetpassword_setpassword__mobileinput);
        forgetpassword_setpassword_smgcode = (EditText) findViewById(R.id.forgetpassword_setpassword_smgcode);
        forgetpassword_setpassword_submit = (TextView) findViewById(R.id.forgetpassword_setpassword_submit);
        forgetpassword_setpassword_sendcode = (TextView) findViewById(R.id.forgetpassword_setpassword_sendcode);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

//设置监听
        forgetpassword_setpassword_submit.setOnClickListener(this);
        forgetpassword_setpassword_sendcode.setOnClickListener(this);

        // String concatenation turns a null phone into the text "null" instead of throwing.
        tv_phone.setText(""+ UserSession.getInstance().getPhone());

        // Opens the preferences that dealWithSubmit later writes the new login name into.
        sharedPrefs = new SharedPrefs(_activity, "login_user_id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutImageViewBack: {
                mFlag = 0;
                if (canClickable != null) {
                    canClickable.cancel(true);
                }
                finish();
                break;
            }

            case R.id.forgetpassword_setpassword_sendcode: { //发送验证码
                // Accepts only input that is exactly 11 characters after trimming; a 10-character
                // entry shows the toast and sends no request.
                if (TextUtils.isEmpty(forgetpassword_setpassword__mobileinput.getText().toString().trim()) ||
                        forgetpassword_setpassword__mobileinput.getText().toString().trim().length() != 11) {
                    showToast(_activity, "请输入正确的手机号码", 2000);
                    return;
                }
                reqSmgCode();
                break;
            }

            case R.id.forgetpassword_setpassword_submit: { //提交修改
                submit();
                break;
            }

        }

    }


    /**
     * 修改手机号的提交
     */

    private void submit() {
        // Repeats the 11-character check, since the field can be edited after the code was sent.
        if (TextUtils.isEmpty(forgetpassword_setpassword__mobileinput.getText().toString().trim()) || forgetpassword_setpassword__mobileinput.getText().toString().trim().length() != 11) {
            showToast(_activity, "请输入正确的手机号码", 2000);
            return;
        }

        // The length is checked on the untrimmed text and only for exactly 6 characters; the
        // content is not checked.
        if (forgetpassword_setpassword_smgcode.getText().length() != 6) {
            showToast(_activity, "验证码错误", 2000);
            return;
        }

        // Each row is a name/value pair passed to getHttpParams; the old number comes from the
        // session, not from the screen.
        String[][] params = new String[3][2];
        params[0][0] = "oldPhone";
        params[0][1] = UserSession.getInstance().getPhone();
        params[1][0] = "newPhone";
        params[1][1] = forgetpassword_setpassword__mobileinput.getText().toString().trim();
        params[2][0] = "code";
        params[2][1] = forgetpassword_setpassword_smgcode.getText().toString();

        RequestParams httpParams = getHttpParams(params);
        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");
        // Id 103 is the value onExchange switches on to route the reply to dealWithSubmit.
        sendAsyncHttpRequestPayUrl("userInfo/editPhone", ApiConfig.BASE_URL,
                httpParams, "post", null, 103, 20000);
    }


    /**
     * 获取短信验证码
     */

    @SuppressLint("DefaultLocale")
    private void reqSmgCode() {
        // While a countdown runs the button is unclickable, so this guard blocks a second request.
        if (forgetpassword_setpassword_sendcode.isClickable()) {

            String[][] params = new String[3][2];
            params[0][0] = "userMp";
            params[0][1] = forgetpassword_setpassword__mobileinput.getText().toString().trim();
            params[1][0] = "operType";
            params[1][1] = "02";
            params[2][0] = "chkValue";
            // The check value is the md5 helper applied to the new number, "02" and SIGN_KEY
            // joined in that order, then uppercased; the lint suppression covers uppercasing in
            // the default locale.
            params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();

            RequestParams httpParams = getHttpParams(params);
            LoadingDialog.getInstance().show(this, "正在发送短信验证码，请稍候");
            // Id 1 routes the reply to dealWithSmgCode through onExchange.
            sendAsyncHttpRequestPayUrl("operInfo/checkCode", ApiConfig.BASE_URL,
                    httpParams, "post", null, 1, 20000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_change_phone);
        /*寻找控件 */
        initView();
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen, however it is closed.
        mFlag = 0;
        if (canClickable != null) {
            canClickable.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onExchange(HashMap<String, String> jsonData, int what) {
        super.onExchange(jsonData, what);
        // The reply is stored in the shared field first, because both handlers read it from
        // _jsonData instead of taking a parameter.
        _jsonData = jsonData;
        // The loading dialog is dismissed for every reply, before routing, so it closes on both
        // success and error.
        LoadingDialog.getInstance().dismiss();
        switch (what) {
            case 1: {
                dealWithSmgCode();
                break;
            }

            case 103: {
                dealWithSubmit();
                break;
            }
        }
    }
}
