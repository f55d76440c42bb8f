/*
 * Shows a payment result screen whose icon follows the issuccess extra and whose message is
 * respMsg. Unlike the sibling result screens, both the look_order view and the Back key only
 * finish it. That reveals the activity beneath it in the task, with no result or extras sent back.
 */
package com.branevio.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class PaySuccessBanlance extends BaseActivity{
	
	private Boolean issuccess;
	private ImageView ivStat;
	private TextView title;
	private TextView tvStat;
	private TextView look;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_banlance);
		mImageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_load_big)
		.showImageForEmptyUri(R.drawable.img_load_big) 
		.showImageOnFail(R.drawable.img_load_big) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.imageScaleType(ImageScaleType.EXACTLY) 
		.build();
		// An absent issuccess extra counts as false and selects the failure drawable.
		issuccess=getIntent().getBooleanExtra("issuccess", false);
		title = (TextView) findViewById(R.id.allTitle);
		ivStat=(ImageView) findViewById(R.id.iv_order_stat1);
		tvStat=(TextView) findViewById(R.id.tv_order_stat1);
		look = (TextView) findViewById(R.id.look_order);
		// The appended empty string means setText never receives null; a missing respMsg extra
		// shows as null.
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
				// No activity is started here; the screen below resumes in whatever state it was
				// left.
				finish();
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Back is consumed once finish is called, while every other key goes to the base
			// handling.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
    }
	
}
