/*
 * Lets the user add a delivery address, or edit the MyAddBean passed in the intent when its type
 * extra is "1". In edit mode the form is prefilled from that bean. Save sends every field plus a
 * signature to userAdd/save through the base request helper, using request code 58. onExchange
 * then either closes the screen with the server's message or shows that message in a dialog.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branevio.bean.MyAddBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;

import java.util.HashMap;

/**
 * 新增（type "0"）或编辑（type "1"，myAddBean）收货地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only in edit mode. save sends its id, or an empty id when it is null, and that id is
     * what separates a new address from an update in the request.
     */
    private MyAddBean myAddBean;
    private EditText et_addName;
    private EditText et_roomNo;
    private EditText et_userName;
    private EditText et_userMp;
    private CheckBox cb_default;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        et_addName = (EditText) findViewById(R.id.et_addName);
        et_roomNo = (EditText) findViewById(R.id.et_roomNo);
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_userMp = (EditText) findViewById(R.id.et_userMp);
        cb_default = (CheckBox) findViewById(R.id.cb_default);
        // Any type other than "1", including a missing extra, leaves the form empty and myAddBean
        // null.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            ((TextView) findViewById(R.id.tv_title)).setText("编辑收货地址");
            myAddBean = (MyAddBean) getIntent().getSerializableExtra("myAddBean");
            et_addName.setText(myAddBean.getAddName());
            et_roomNo.setText(myAddBean.getRoomNo());
            et_userName.setText(myAddBean.getUserName());
            et_userMp.setText(myAddBean.getUserMp());
            // isDefault is an int here, and only the value 1 ticks the box.
            cb_default.setChecked(myAddBean.getIsDefault() == 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    private void save() {
        // Eight {name, value} rows that getHttpParams turns into form fields.
        String[][] params = new String[8][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "id";
        params[1][1] = myAddBean == null ? "" : myAddBean.getId();
        params[2][0] = "addName";
        params[2][1] = et_addName.getText().toString().trim();
        params[3][0] = "roomNo";
        params[3][1] = et_roomNo.getText().toString().trim();
        params[4][0] = "userName";
        params[4][1] = et_userName.getText().toString().trim();
        params[5][0] = "userMp";
        params[5][1] = et_userMp.getText().toString().trim();
        params[6][0] = "isDefault";
        params[6][1] = cb_default.isChecked() ? "1" : "0";
        params[7][0] = "chkValue";
        // Only userId and id, followed by the shared key, are signed; the address fields are not.
        // When adding, for example, the signature is the upper-cased md5(userId + "" + key).
        params[7][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        // 58 is echoed back to onExchange as which. 20000 is the timeout in milliseconds, and the
        // base helper makes no retries.
        sendAsyncHttpRequestPayUrl("userAdd/save", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 58, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        LoadingDialog.getInstance().dismiss();
        // code arrives as text, so it is compared with the string "200". A missing code counts as
        // failure.
        if ("200".equals(map.get("code"))) {
            // The "" prefix turns a missing message into the text "null" instead of passing null.
            showToast(this, "" + map.get("message"), Toast.LENGTH_LONG);
            finish();
        } else {
            // Dialog id 100 reaches dialogOK, which does nothing here, so the screen stays open
            // and the user can correct the input.
            showDialogOK(this, "" + map.get("message"), "提示", 100, "确认");
        }
    }
}
