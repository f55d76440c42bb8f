/*
 * Shows the outcome of a payment passed in by the launching Intent: an icon chosen by the
 * issuccess extra, with the respMsg text beneath it. The look_order view and the Back key both
 * leave the same way. Each brings MainActivity forward with tabIndex 1 and then finishes this
 * screen, so the user does not come back to it.
 */
package com.branevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class PaySuccess extends BaseActivity{
	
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
		setContentView(R.layout.activity_pay_success);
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
		// A missing issuccess extra reads as false, so the failure icon is the default.
		issuccess=getIntent().getBooleanExtra("issuccess", false);
		title = (TextView) findViewById(R.id.allTitle);
		ivStat=(ImageView) findViewById(R.id.iv_order_stat1);
		tvStat=(TextView) findViewById(R.id.tv_order_stat1);
		look = (TextView) findViewById(R.id.look_order);
		// Appending an empty string always yields a non-null value for setText; an absent respMsg
		// extra is displayed as the text null.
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
				Intent intent=new Intent(_activity, MainActivity.class);
				// CLEAR_TOP together with SINGLE_TOP finishes the activities above an existing
				// MainActivity and hands this Intent to that instance instead of creating a second
				// copy.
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
			Intent intent=new Intent(PaySuccess.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tabIndex", 1);
			startActivity(intent);
			finish();
			// Returning true consumes Back, so the default handling does not also run; other keys
			// fall through to the base class.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
    }
	
}
