/*
 * Shows a read-only summary of a card refund that arrives through intent extras. The name,
 * transaction number, requested amount and payment type go into text views. The "strAskDayList"
 * extra is split on commas into one list row per day, and every row gets the same "price" extra.
 * The rows feed MonthRefundAdapter inside a RecyclerView whose layout manager does not scroll
 * vertically. onCreate calls initView after setContentView, because initView looks up views in
 * that layout.
 */
package com.branevio.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branevio.R;
import com.branevio.adapter.MonthRefundAdapter;
import com.branevio.bean.MonthrefundBean;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

public class CardRefundActivity extends BaseActivity implements View.OnClickListener {


    private MonthRefundAdapter myAdapter;
    /**
     * Filled once in initView and passed straight to the adapter, so this list backs the rows on
     * screen.
     */
    private ArrayList<MonthrefundBean> fooddatalist = new ArrayList<>();

    //初始化布局
    private void initView() {


        //点击返回的按钮
        findViewById(R.id.aboutImageViewBack).setOnClickListener(this);


        TextView tv_name = ((TextView) findViewById(R.id.tv_name));
        TextView tv_transNo = ((TextView) findViewById(R.id.tv_transNo));
        TextView tv_askAmt = ((TextView) findViewById(R.id.tv_askAmt));
        TextView tv_payWays = ((TextView) findViewById(R.id.tv_payWays));

        // The "" prefix shows a missing extra as the text "null" rather than failing.
        tv_name.setText(""+getIntent().getStringExtra("cardname"));
        tv_transNo.setText(""+getIntent().getStringExtra("transNo"));
        tv_askAmt.setText(""+getIntent().getStringExtra("askAmt"));

        tv_payWays.setText(""+getIntent().getStringExtra("payType"));


        String orderTime = getIntent().getStringExtra("strAskDayList");

        // The list is skipped when the extra is null or empty. Otherwise "a,b,c" gives three rows;
        // split also drops empty pieces at the end, so "a,b," gives two.
        if(!TextUtils.isEmpty(orderTime)){


            String[] str = orderTime.split(",");
            for(int i = 0;i<str.length;i++){

                MonthrefundBean mb = new MonthrefundBean();
                mb.setDate(""+str[i]);
                // Every row gets the same price, read without a prefix, so it stays null when the
                // extra is missing.
                mb.setPrice(getIntent().getStringExtra("price"));
                fooddatalist.add(mb);

            }
        }



        RecyclerView rl_list = (RecyclerView) findViewById(R.id.rl_list);
        // Row clicks are accepted but do nothing.
        myAdapter = new MonthRefundAdapter(this, fooddatalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {

            }
        });
        rl_list.setAdapter(myAdapter);

        // Vertical scrolling is turned off, so the list lays out all its rows without scrolling on
        // its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rl_list.setLayoutManager(linearLayoutManager);
        rl_list.addItemDecoration(new DividerItemDecoration(context, R.drawable.itemdivider));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardrefund);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.aboutImageViewBack:
                finish();
                break;

        }
    }
}
