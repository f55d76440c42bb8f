/*
 * Shows a placeholder screen whose title comes from the "title" Intent extra, with a back button
 * that finishes it.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class EmptyActivity extends BaseActivity {
    private void initView() {
        TextView  tv_title = (TextView) findViewById(R.id.tv_title);
        // Joining with an empty string shows the text "null" when the extra is missing.
        tv_title.setText("" + getIntent().getStringExtra("title"));
        findViewById(R.id.realNameImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        initView();
    }
}
