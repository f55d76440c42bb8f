/*
 * Scans a canteen QR code and, when the caller allows it, places a canteen order for the current
 * user and moves on to payment. The decode callback checks the "canteenShow" extra. A value of "1"
 * sends the scanned text to initData; any other value shows a no-permission toast and closes the
 * screen. initData signs userId and the code, shows a loading dialog and posts to
 * orderInfo/canteenOrder under code 12, and onExchange sends that reply to dealWithHall. A "200"
 * reply opens PaywaysActivity with the order id and price. Any other reply shows a dialog whose
 * code 111111 makes dialogOK close the screen.
 */
package com.branevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.branevio.R;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class CaptureActivity1 extends BaseActivity  {
    private com.uuzuche.lib_zxing.activity.CaptureFragment mCaptureFragment;
    /**
     * Holds the last torch state sent to CodeUtils; the first tap turns the light on.
     */
    private Boolean isOpen = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture1);


        /**
         * 执行扫面Fragment的初始化操作
         */
        mCaptureFragment = new com.uuzuche.lib_zxing.activity.CaptureFragment();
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




        findViewById(R.id.light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored state, sends it to CodeUtils and then saves it, so taps
                // alternate on and off.
                Boolean flag = !CaptureActivity1.this.isOpen;
                com.uuzuche.lib_zxing.activity.CodeUtils.isLightEnable(flag); //调用二维码方法，开灯关灯
                CaptureActivity1.this.isOpen = flag;

            }
        });


    }



    /**
     * 二维码解析回调函数
     */
    com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback analyzeCallback = new com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {


            // The permission flag is read from the launching intent on every decode rather than
            // once in onCreate.
            String canteenShow = getIntent().getStringExtra("canteenShow");

            if(canteenShow.equals("1")){
                initData(result);
            }else {
                showToast(CaptureActivity1.this, "您暂无使用权限", Toast.LENGTH_LONG);
                finish();
            }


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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断API级别
            window.setStatusBarColor(getResources().getColor(R.color.transparent));//设置状态栏背景色
        }
    }


    @Override
    protected void httpError() {
        super.httpError();
        LoadingDialog.getInstance().dismiss();
    }


    @Override
    public void onExchange(HashMap<String, String> maps, int requestCode) {

        // Closes the dialog for any request code before dispatching; only code 12 is handled.
        LoadingDialog.getInstance().dismiss();

        switch (requestCode) {

            case 12:
                dealWithHall(maps);
                break;
        }

    }


    private void dealWithHall(HashMap<String, String> maps ){

        LoadingDialog.getInstance().dismiss();

        if (maps
                .containsKey("code")
                && "200".equals(maps.get("code"))) {
            try {


                // The "data" entry must hold a JSON object text. If it is missing or malformed,
                // the constructor throws into the catch below.
                JSONObject jsonObject = new JSONObject(maps.get("data"));


                // optString gives "" when orderId is absent. getDouble throws when totalPrice is
                // absent or not numeric, and in that case the screen is neither left nor changed.
                String orderId = jsonObject.optString("orderId")+"";
                Double mPric = jsonObject.getDouble("totalPrice");

                // Always prints two decimals, e.g. 12.5 becomes "12.50" and 7 becomes "7.00".
                DecimalFormat decimalFormat=new DecimalFormat("0.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足.

                Intent intent = new Intent(CaptureActivity1.this,PaywaysActivity.class);
                // The payment screen gets an empty coupon, meal type "1" and goodType "0". The
                // expression 0+"" yields the text "0".
                intent.putExtra("couponId", "");
                intent.putExtra("transPrice",decimalFormat.format(mPric)+"".toString());
                intent.putExtra("mealType", "1");
                intent.putExtra("orderId",orderId+"");
                intent.putExtra("goodType",0+"");
                startActivity(intent);
                // Closes the scanner after starting payment, so going back does not reopen the
                // camera.
                finish();


            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // Code 111111 matches the case in dialogOK, so confirming the error dialog also closes
        // this screen.
        showDialogOK(context,
                maps.get("message") + "",
                "提示",
                111111, "确认");
    }


    //根据扫描到的食堂码下单
    private void initData(String result){
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[3][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "canteenCode";
        // The "" prefix turns a null scan result into the text "null" instead of null.
        params[1][1] = ""+result;


        params[2][0] = "chkValue";
        // The signature is the uppercase MD5 of userId followed by the canteen code and the shared
        // key, with no separators.
        params[2][1] = md5((params[0][1] + params[1][1]) + ApiConfig.SIGN_KEY).toUpperCase();

        RequestParams httparams = getHttpParams(params);

        // The order is sent only when checkClick(12) allows it; code 12 must match the case in
        // onExchange.
        if (checkClick(12)) {

            sendAsyncHttpRequestPayUrl("orderInfo/canteenOrder", ApiConfig.BASE_URL, httparams,
                    "post", null, 12, 20 * 1000);
        }
    }



    @Override
    public void dialogOK(int what) {
        super.dialogOK(what);
        switch (what) {

            // This is the last case, so the missing break has no effect.
            case 111111:
                finish();
        }
    }
}
