/*
 * A menu screen that is its own click listener: the back arrow closes it and the edit-suggestion
 * row opens EditSuggestionActivity.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 建议反馈
 */
public class MySuggestionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_suggestion);
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        findViewById(R.id.ll_editSuggestion).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id without a matching case is ignored.
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.ll_editSuggestion:
                startActivity(new Intent(this, EditSuggestionActivity.class));
                break;
        }
    }
}
