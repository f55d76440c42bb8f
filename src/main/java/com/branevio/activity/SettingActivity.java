/*
 * A settings menu that is its own click listener: the back view finishes it and the change-phone
 * row opens ChangePhoneActivity.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        findViewById(R.id.ll_changePhone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through without action.
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.ll_changePhone:
                startActivity(new Intent(this, ChangePhoneActivity.class));
                break;
        }
    }
}
