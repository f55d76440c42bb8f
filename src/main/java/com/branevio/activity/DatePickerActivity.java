/*
 * Shows a card's month calendar and payment summary built only from Intent extras, with no network
 * call. onCreate sets the layout before initView runs, because initView looks up every view by id.
 * initView parses a dash-separated year-month string and two comma-separated day lists to mark
 * days on the MonthDateView. It then fills amount and day texts and switches the screen between an
 * unpaid state with a pay row and a paid state with ask, pay-time and pay-way rows. onClick opens
 * the payment or refund screen and passes on extras read back from the same Intent.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevio.view.LoadingDialog;
import com.branevio.view.datepicker.MonthDateView;

import java.util.ArrayList;

public class DatePickerActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_refund;
    private MonthDateView monthDateView;
    private String currentdataMonth;
    private String mMonthName="";
    private void initView() {

        findViewById(R.id.realNameImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        tv_refund.setOnClickListener(this);


        // Expected as year and month joined by a dash; the try block below splits it at each dash.
        mMonthName=getIntent().getStringExtra("monthName");
        monthDateView = (MonthDateView) findViewById(R.id.monthDateView);

        ArrayList<Integer> orderDayL = new ArrayList<Integer>();
        ArrayList<Integer> askDayH = new ArrayList<Integer>();
        // Any failure here, such as a missing extra, a non-numeric part or a month string without
        // a dash, is caught and only printed. Lists keep the days parsed before the failure, and
        // the marking below still runs, so a bad extra gives a partly marked calendar rather than
        // a crash.
        try {
            String[] str=mMonthName.split("-");
            // The calendar takes a zero-based month, so a month part of "03" is passed as index 2.
            monthDateView.setYearMonth(Integer.parseInt(str[0]), Integer.parseInt(str[1])-1);

            String[] strT = getIntent().getStringExtra("orderDayList").split(",");
            for (int i = 0; i < strT.length; i++) {
                orderDayL.add(Integer.parseInt(strT[i]));
            }

            strT = getIntent().getStringExtra("askDayList").split(",");
            for (int i = 0; i < strT.length; i++) {
                askDayH.add(Integer.parseInt(strT[i]));
            }
        }catch (Exception e){e.printStackTrace();}

        // Ask days go in the first list argument and order days in the second.
        monthDateView.setMarkedDays(askDayH, orderDayL, 0);
        monthDateView.invalidate();
        // The zero-based month is turned back into a one-based, two-digit month: index 8 gives
        // "-09" because 9 is under 10, while index 9 gives "-10" with no padding.
        currentdataMonth = monthDateView.getmSelYear() + (monthDateView.getmSelMonth() + 1 < 10 ? "-0" : "-") + (monthDateView.getmSelMonth() + 1);
        monthDateView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onClickOnDate() {
                monthDateView.getmSelDay();
            }
        });




        LinearLayout ll_stat = (LinearLayout) findViewById(R.id.ll_stat);
        TextView tv_totalAmt = (TextView) findViewById(R.id.tv_totalAmt);
        TextView tv_useDay = (TextView) findViewById(R.id.tv_useDay);


        tv_useDay.setText(getIntent().getStringExtra("useDay") + "天");
        tv_totalAmt.setText("￥" + getIntent().getStringExtra("totalAmt"));

        TextView tv_stat = (TextView) findViewById(R.id.tv_stat);
        TextView tv_askDay = (TextView) findViewById(R.id.tv_askDay);
        TextView tv_payTime = (TextView) findViewById(R.id.tv_payTime);
        TextView tv_payType = (TextView) findViewById(R.id.tv_payType);
        TextView tv_payAmt = (TextView) findViewById(R.id.tv_payAmt);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(""+getIntent().getStringExtra("cardname"));

        tv_payAmt.setText(""+getIntent().getStringExtra("totalAmt"));
        findViewById(R.id.ll_pay).setOnClickListener(this);

        // An extra equal to "0" selects the unpaid layout; any other value selects the paid one.
        if(getIntent().getStringExtra("payed").equals("0")){

            ll_stat.setBackgroundResource(R.drawable.monthly_card_staybg);
            tv_stat.setText("待支付");
            findViewById(R.id.ll_pay).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_ask).setVisibility(View.GONE);
            findViewById(R.id.ll_payTime).setVisibility(View.GONE);
            findViewById(R.id.ll_payWays).setVisibility(View.GONE);
        }else {
            ll_stat.setBackgroundResource(R.drawable.monthly_card_alreadybg);
            tv_stat.setText("已支付");
            tv_askDay.setText(getIntent().getStringExtra("askDay") + "天");
            tv_payTime.setText("" + getIntent().getStringExtra("payTime"));
            tv_payType.setText("" + getIntent().getStringExtra("payType"));



            // The refund link is made visible here only when the card is paid and the ask-day
            // extra is not "0".
            if(!getIntent().getStringExtra("askDay").equals("0")){
                tv_refund.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.ll_pay).setVisibility(View.GONE);
            findViewById(R.id.ll_ask).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_payTime).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_payWays).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each extra is joined with an empty string, so a missing extra is passed on as the text
        // "null" rather than null.
        Intent intent;
        switch (view.getId()){
            case R.id.ll_pay:
                intent=new Intent();
                intent.setClass(this, PaywaysMonthCardActivity.class);
                intent.putExtra("transPrice", getIntent().getStringExtra("totalAmt") + "");
                intent.putExtra("cardId", getIntent().getStringExtra("cardId") + "");
                startActivity(intent);
            break;
            case R.id.tv_refund:
                // Closes the shared loading dialog instance before leaving for the refund screen.
                LoadingDialog.getInstance().dismiss();
                intent=new Intent(DatePickerActivity.this,CardRefundActivity.class);
                intent.putExtra("payType", getIntent().getStringExtra("payType") + "");
                intent.putExtra("cardname", getIntent().getStringExtra("cardname") + "");
                intent.putExtra("askAmt", getIntent().getStringExtra("askAmt") + "");
                intent.putExtra("transNo", getIntent().getStringExtra("transNo") + "");
                intent.putExtra("strAskDayList", getIntent().getStringExtra("strAskDayList") + "");
                intent.putExtra("price", getIntent().getStringExtra("price") + "");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
