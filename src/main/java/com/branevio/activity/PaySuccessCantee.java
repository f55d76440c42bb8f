/*
 * Renders an order receipt from string extras on the launching Intent, placing each value in its
 * own TextView. The values are user name, priority, receive date, order time, goods name, price,
 * pay type and order number. Unlike the other payment screens, it shows no success or failure
 * icon. The look_order view and the Back key both return to MainActivity with tabIndex 1 and then
 * finish this screen.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class PaySuccessCantee extends BaseActivity{
	
	private TextView look;
	private TextView tv_orderName;
	private TextView tv_mealCode;
	private TextView tv_recieveDate;
	private TextView tv_payTime;
	private TextView tv_cantingFood;
	private TextView tv_payprivice;
	private TextView tv_orderNum;
	private TextView tv_payways;
	
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success_cantee);
		look = (TextView) findViewById(R.id.look_order);
		tv_orderName = (TextView) findViewById(R.id.tv_orderName);
		tv_mealCode = (TextView) findViewById(R.id.tv_mealCode);
		tv_recieveDate = (TextView) findViewById(R.id.tv_recieveDate);
		tv_payTime = (TextView) findViewById(R.id.tv_payTime);
		tv_cantingFood = (TextView) findViewById(R.id.tv_cantingFood);
		tv_payprivice = (TextView) findViewById(R.id.tv_payprivice);
		tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);
		tv_payways = (TextView) findViewById(R.id.tv_payways);
		// Each value is prefixed with an empty string so setText never gets null; an absent extra
		// shows as the text null.
		tv_orderName.setText("" + getIntent().getStringExtra("userName"));
		tv_mealCode.setText("" + getIntent().getStringExtra("priority"));
		tv_recieveDate.setText("" + getIntent().getStringExtra("receiveDate"));
		tv_payTime.setText("" + getIntent().getStringExtra("orderTime"));
		tv_cantingFood.setText("" + getIntent().getStringExtra("goodsName"));
		// The price gets a currency symbol and a space in front instead of an empty prefix; for
		// example, a goodsPrice of 12.50 is shown as that symbol followed by 12.50.
		tv_payprivice.setText("\uffe5 " + getIntent().getStringExtra("goodsPrice"));
		tv_payways.setText("" + getIntent().getStringExtra("payType"));
		tv_orderNum.setText("" + getIntent().getStringExtra("orderNo"));
		
		look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(_activity, MainActivity.class);
				// Reuses an existing MainActivity below in the task and drops everything above it,
				// rather than stacking a second MainActivity.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tabIndex", 1);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(PaySuccessCantee.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tabIndex", 1);
			startActivity(intent);
			finish();
			// Returning true stops the default Back behaviour from also running after the
			// redirect.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
    }
	
}
