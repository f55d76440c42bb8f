/*
 * Displays a payment result from Intent extras: a success or failure icon chosen by issuccess, the
 * respMsg text and a date line. Both look_order and the Back key open GroupOrderActivity and
 * finish this screen.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PaySuccess1 extends BaseActivity{
	
	private Boolean issuccess;
	private ImageView ivStat;
	private TextView title;
	private TextView tvStat;
	private TextView look;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success1);
		issuccess=getIntent().getBooleanExtra("issuccess", false);
		title = (TextView) findViewById(R.id.allTitle);
		ivStat=(ImageView) findViewById(R.id.iv_order_stat1);
		tvStat=(TextView) findViewById(R.id.tv_order_stat1);
		look = (TextView) findViewById(R.id.look_order);
		((TextView) findViewById(R.id.tv_date)).setText("" + getIntent().getStringExtra("date"));
		// As with the date above, concatenating an empty string turns a missing extra into the
		// text null rather than passing null to setText.
		String respMsg=getIntent().getStringExtra("respMsg")+"";
		if(issuccess){
			ivStat.setImageResource(R.drawable.pay_success);
		}else{
			ivStat.setImageResource(R.drawable.pay_fail);
		}
		tvStat.setText(respMsg);
		look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No Intent flags are added here, so nothing below in the task is cleared; only
				// this result screen is removed by finish.
				Intent intent=new Intent(_activity, GroupOrderActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(_activity, GroupOrderActivity.class);
			startActivity(intent);
			finish();
			// Back is consumed after the redirect, while other keys get the base handling.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
    }
	
}
