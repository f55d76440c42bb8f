/*
 * Hosts two tabs. showTab swaps HomeFragment or MineFragment into fl_content and colours the
 * active tab label. The tabIndex extra picks the tab both at creation and when a new intent
 * arrives. The isShowdialog extra shows its message in a dialog, but only in onCreate.
 */
package com.branevio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.branevio.home.HomeFragment;
import com.branevio.home.MineFragment;

/**
 * 主界面：首页与我的两个页签，extra tabIndex 选页签（0 首页，1 我的）
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_tabHome, tv_tabMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_tabHome = (TextView) findViewById(R.id.tv_tabHome);
        tv_tabMine = (TextView) findViewById(R.id.tv_tabMine);
        tv_tabHome.setOnClickListener(this);
        tv_tabMine.setOnClickListener(this);
        showTab(getIntent().getIntExtra("tabIndex", 0));
        if (getIntent().getBooleanExtra("isShowdialog", false)) {
            showDialogOK(this, "" + getIntent().getStringExtra("message"), "提示", 0, "确定");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras; the message dialog is not
        // shown again here.
        setIntent(intent);
        showTab(intent.getIntExtra("tabIndex", 0));
    }

    private void showTab(int index) {
        // Any index other than 1, including the default 0, shows the home tab.
        Fragment fragment = index == 1 ? MineFragment.getInstance() : HomeFragment.getInstance();
        // replace removes whatever fragment fl_content held before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        tv_tabHome.setTextColor(index == 1 ? Color.GRAY : getResources().getColor(R.color.Mybase_color));
        tv_tabMine.setTextColor(index == 1 ? getResources().getColor(R.color.Mybase_color) : Color.GRAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tabHome:
                showTab(0);
                break;
            case R.id.tv_tabMine:
                showTab(1);
                break;
        }
    }
}
