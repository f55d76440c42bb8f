/*
 * Shows a promotion screen whose title comes from the "title" intent extra; the back view closes
 * it.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 促销活动（团购页图标 8）
 */
public class PromotionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        ((TextView) findViewById(R.id.tv_title)).setText("" + getIntent().getStringExtra("title"));
        // This is the only click handler; tapping it finishes the activity.
        findViewById(R.id.realNameImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
