/*
 * Lets the user type a pickup code instead of scanning it. The "type" extra picks the result
 * screen: "0" goes to SwipCodeResultActivity with the code. Any other value, including a missing
 * extra, goes to GroupResultActivity with the code and the type. This screen then finishes.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 手动输入取货码，结果页与扫码相同
 */
public class SureOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_order);
        // The "" prefix turns a missing extra into the text "null", so type.equals below cannot
        // throw, and that case takes the group branch.
        final String type = "" + getIntent().getStringExtra("type");
        final EditText et_code = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.realNameImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = et_code.getText().toString().trim();
                // The code is trimmed first, so input of only spaces counts as empty.
                if (TextUtils.isEmpty(code)) {
                    showToast(SureOrderActivity.this, "请输入取货码", Toast.LENGTH_LONG);
                    return;
                }
                Intent intent;
                if (type.equals("0")) {
                    intent = new Intent(SureOrderActivity.this, SwipCodeResultActivity.class);
                    intent.putExtra("getcode", code);
                } else {
                    intent = new Intent(SureOrderActivity.this, GroupResultActivity.class);
                    intent.putExtra("getcode", code);
                    intent.putExtra("type", type);
                }
                startActivity(intent);
                finish();
            }
        });
    }
}
