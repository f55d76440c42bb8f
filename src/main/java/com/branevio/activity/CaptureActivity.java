/*
 * Hosts a QR scanning fragment and sends a decoded result to one of two result screens, chosen by
 * the "type" extra. The type is read in onCreate and replaced in onNewIntent, and the decode
 * callback reads it when a code is found. A manual-entry link opens SureOrderActivity with the
 * same type. A light button toggles the torch and keeps its state in isOpen. Both a successful and
 * a failed decode finish this screen.
 */
package com.branevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branevio.R;

public class CaptureActivity extends BaseActivity {
	private com.uuzuche.lib_zxing.activity.CaptureFragment mCaptureFragment;
	/**
	 * Holds the last torch state sent to CodeUtils. It starts false, so the first tap turns the
	 * light on.
	 */
	private  Boolean isOpen = false;
	private String mType = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);

		// The "" prefix turns a missing extra into the text "null" instead of null. This keeps
		// mType.equals from failing, and such a value takes the non-"0" branch.
		mType = ""+getIntent().getStringExtra("type");

		/**
		 * 执行扫面Fragment的初始化操作
		 */
		mCaptureFragment = new com.uuzuche.lib_zxing.activity.CaptureFragment();
		// analyzeCallback is a field initialiser, so it already exists when onCreate passes it
		// here.
		mCaptureFragment.setAnalyzeCallback(analyzeCallback);//设置扫描的回调方法。
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_zxing_container, mCaptureFragment).commit();

		mCaptureFragment.setCameraInitCallBack(new com.uuzuche.lib_zxing.activity.CaptureFragment.CameraInitCallBack() {

			@Override
			public void callBack(Exception e) {
			}

		});


		findViewById(R.id.aboutImageViewBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		findViewById(R.id.tv_writeorderId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CaptureActivity.this,SureOrderActivity.class);
				// Passes the current type on, so the manual-entry screen gets the same mode as the
				// scanner.
				intent.putExtra("type",mType);
				startActivity(intent);

			}
		});


		findViewById(R.id.light).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Flips the stored state, sends the new value to CodeUtils and only then saves it.
				// Each tap therefore alternates on and off.
				Boolean flag = !CaptureActivity.this.isOpen;
				com.uuzuche.lib_zxing.activity.CodeUtils.isLightEnable(flag); //调用二维码方法，开灯关灯
				CaptureActivity.this.isOpen = flag;

			}
		});


	}



	/**
	 * 二维码解析回调函数
	 */
	com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback analyzeCallback = new com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback() {
		@Override
		public void onAnalyzeSuccess(Bitmap mBitmap, String result) {

			Intent resultIntent;
			// Only the exact string "0" picks the single-item screen. Any other value, including
			// "null" from a missing extra, goes to the group screen together with the type.
			if(mType.equals("0")){  //单品的跳转

				resultIntent = new Intent(CaptureActivity.this, SwipCodeResultActivity.class);
				resultIntent.putExtra("getcode",""+result);

			}else {   //团餐的跳转

				resultIntent = new Intent(CaptureActivity.this, GroupResultActivity.class);
				resultIntent.putExtra("getcode",""+result);
				resultIntent.putExtra("type",mType);
			}

			startActivity(resultIntent);


			// Closes the scanner once the result screen has been started, so going back does not
			// land on the camera again.
			finish();
		}


		@Override
		public void onAnalyzeFailed() {
			finish(); //失败了要finish
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		// Translucent status bar
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 设置状态栏颜色
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
		// bar colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断API级别
			window.setStatusBarColor(getResources().getColor(R.color.transparent));//设置状态栏背景色
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);



		// When the activity is handed a new intent, its type replaces the one read in onCreate.
		// The "" prefix again maps a missing extra to "null".
		if(intent !=null){



			mType = ""+intent.getStringExtra("type");
		}

	}

}
