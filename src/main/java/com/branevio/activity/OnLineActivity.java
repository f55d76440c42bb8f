/*
 * Shows a promotion screen with one banner and a grid of icons, both filled from one signed
 * request sent while the views are built. The base class returns replies through onExchange, which
 * routes them by request id: 3 fills the banner and the grid, while 63 and 72 answer grid taps,
 * and each of those opens a group screen with the parsed list. Tapping the banner opens clickUri,
 * which is taken from the first banner in the reply, either through the system or in
 * WebviewActivity1. mTitle is stored at the moment of a grid tap and read when the matching reply
 * arrives.
 */
package com.branevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branevio.adapter.MainIconAdapter;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.bean.AdvBean;
import com.branevio.bean.MainIconBean;
import com.branevio.bean.MyCmpsBean;
import com.branevio.session.UserSession;
import com.branevio.utils.ImageUtils;
import com.branevio.view.LoadingDialog;
import com.branevio.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView tv_memo;
    private ImageView iv_image1;
    private MyGridView mygridView;
    private ArrayList<MainIconBean> dataIConlist = new ArrayList<>();
    private MainIconAdapter gridViewAdapter;
    /**
     * Starts empty, so a banner tap before data arrives does nothing; only dealWithData sets it,
     * from the first banner.
     */
    private String clickUri = "";

    private DisplayImageOptions options;
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_line);
        initView();
    }

    private void initView() {
        mImageLoader = ImageLoader.getInstance();
        // One placeholder serves for loading, an empty URI and failure; images are cached in
        // memory and on disk, decoded as RGB_565 (two bytes per pixel instead of four) and scaled
        // exactly to the view.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_load_big).showImageForEmptyUri(R.drawable.img_load_big).showImageOnFail(R.drawable.img_load_big).
                cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).
                imageScaleType(ImageScaleType.EXACTLY).build();
        findViewById(R.id.realNameImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_memo =(TextView)findViewById(R.id.tv_memo);
        TextView tv_title =(TextView)findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title")+"");

        iv_image1 = (ImageView)findViewById(R.id.iv_image);
        iv_image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a non-empty value that begins with http after trimming; the
                // ExternalJump marker then chooses between ACTION_VIEW and WebviewActivity1.
                if (!TextUtils.isEmpty(clickUri) && clickUri.trim().startsWith("http")) {
                    Intent it = null;
                    if (clickUri.endsWith("ExternalJump=true")){//跳转到外部浏览器
                        Uri uri = Uri.parse(clickUri);
                        it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }else{
                        it = new Intent();
                        it.setClass(OnLineActivity.this, WebviewActivity1.class);
                        it.putExtra("url", clickUri);
                        startActivity(it);
                    }

                }
            }
        });

        mygridView = (MyGridView)findViewById(R.id.mygridview);
        gridViewAdapter = new MainIconAdapter(this,dataIConlist);
        mygridView.setAdapter(gridViewAdapter);
        mygridView.setOnItemClickListener(this);


        // Called last, so the adapter and views that the reply fills already exist before the
        // request goes out.
        initData();
    }

    private void initData() {
        LoadingDialog.getInstance().show(this, "正加载中，请稍候");
        String[][] params = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();

        params[1][0] = "bannerWidth";
        // The banner width is fixed at 640 here rather than read from the screen.
        params[1][1] = "640";

        params[2][0] = "appVersion";
        params[2][1] = getVersion();

        // appVersion is sent but is not part of the signature, which is the upper-cased MD5 of
        // userId, bannerWidth and the sign key joined in that order.
        String md5_value = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY);
        params[3][0] = "chkValue";
        params[3][1] = md5_value.toUpperCase();
        this.sendAsyncHttpRequestPayUrl("home/tgpage",
                ApiConfig.BASE_URL, getHttpParams(params), "post", null, 3, 20000);
    }


    @Override
    public void onExchange(HashMap<String, String> map, int requestId) {
        // Ids not listed are ignored; 3 answers initData, 63 answers initCmpsList and 72 answers
        // initTgzsCmpsList.
        switch (requestId) {
            case 3://首页获取数据
                dealWithData(map);
                break;
            case 63:
                dealCmpsDates(map);
                break;
            case 72:
                dealTgztCmpsDates(map);
                break;
        }
    }

    /**
     * Written on each grid tap and read by dealCmpsDates and dealTgztCmpsDates when their reply
     * arrives, so a second tap before the first reply lands changes the title that the first
     * screen receives.
     */
    private String mTitle;
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        String type = dataIConlist.get(position).getType();
        mTitle = dataIConlist.get(position).getTitle();
        // Types other than 8, 9 and 10 do nothing; 8 opens PromotionActivity at once, while 9 and
        // 10 first fetch a list from the server.
        if (type.equals("8")){
            Intent intent=new Intent(this,PromotionActivity.class);
            intent.putExtra("title",mTitle);
            startActivity(intent);
        }else if (type.equals("9")){
            initCmpsList();
        }else if (type.equals("10")){
            initTgzsCmpsList();
        }


    }



    private void initCmpsList() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[2][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();

        // Signed with userId and the sign key only.
        String md5_value = md5(params[0][1] + ApiConfig.SIGN_KEY);
        params[1][0] = "chkValue";
        params[1][1] = md5_value.toUpperCase();
        this.sendAsyncHttpRequestPayUrl("tgGoods/cmpsList",
                ApiConfig.BASE_URL, getHttpParams(params), "post", null, 63, 20000);
    }

    private void initTgzsCmpsList() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[2][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();

        String md5_value = md5(params[0][1] + ApiConfig.SIGN_KEY);
        params[1][0] = "chkValue";
        params[1][1] = md5_value.toUpperCase();
        // Same endpoint and parameters as initCmpsList; only the request id 72 differs, and in
        // onExchange it makes GroupZSActivity open instead of GroupActivity.
        this.sendAsyncHttpRequestPayUrl("tgGoods/cmpsList",
                ApiConfig.BASE_URL, getHttpParams(params), "post", null, 72, 20000);
    }


    private void dealWithData(HashMap<String,String> map){
        LoadingDialog.getInstance().dismiss();
        if (map.containsKey("code") && "200".equals(map.get("code"))){
            try {
                // The reply's data is an object holding bannerList and iconList; optJSONArray
                // returns null for a missing key, so either one may be absent.
                JSONObject obj = new JSONObject(map.get("data"));
                JSONArray advsStr = obj.optJSONArray("bannerList");
                ArrayList<AdvBean> dates = new ArrayList<>();
                if (advsStr!=null&&advsStr.length()>0) {
                    dates = new Gson().fromJson(advsStr.toString(), new TypeToken<List<AdvBean>>() {}.getType());
                }
                // Only the first banner is used, for its remark, URL and icon; with no banners the
                // banner block is hidden.
                if (dates.size()>0) {
                    tv_memo.setText(""+dates.get(0).getRemark());
                    clickUri = dates.get(0).getUrl();
                    findViewById(R.id.Rl_image).setVisibility(View.VISIBLE);
                    mImageLoader.displayImage(dates.get(0).getIcon(), iv_image1, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // The view is adjusted through ImageUtils only after a successful
                            // load; a failed or cancelled load leaves it as the placeholder set.
                            ImageUtils.adjustImageView(OnLineActivity.this, iv_image1);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }else{
                    findViewById(R.id.Rl_image).setVisibility(View.GONE);
                }
                JSONArray dateIconsStr = obj.optJSONArray("iconList");
                ArrayList<MainIconBean> dataIdons = new ArrayList<>();
                if (dateIconsStr!=null&&dateIconsStr.length()>0) {
                    dataIdons = new Gson().fromJson(dateIconsStr.toString(), new TypeToken<List<MainIconBean>>() {}.getType());
                }
                // The grid's list is replaced, not appended to, so a reply without iconList
                // empties the grid.
                dataIConlist.clear();
                dataIConlist.addAll(dataIdons);
                gridViewAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            showDialogOK(this, "" + map.get("message"), "提示", 100, "确认");
        }
    }

    private void dealCmpsDates(HashMap<String, String> map) {
        LoadingDialog.getInstance().dismiss();
        if (map.containsKey("code") && "200".equals(map.get("code"))) {
            try {
                // The empty-string prefix turns a missing value into the text null, which fails to
                // parse as an array and lands in the catch, so no screen opens.
                String dateStr = "" + map.get("data");
                if (!TextUtils.isEmpty(dateStr)) {
                    JSONArray jsarry = new JSONArray(dateStr);
                    ArrayList<MyCmpsBean> dates = new Gson().fromJson(jsarry.toString(), new TypeToken<List<MyCmpsBean>>() {
                    }.getType());
                    Intent intent = new Intent();
                    intent.setClass(OnLineActivity.this, GroupActivity.class);
                    // The list travels as a parcelable extra under cmpsList together with the
                    // stored title, which requires MyCmpsBean to be Parcelable.
                    intent.putParcelableArrayListExtra("cmpsList", dates);
                    intent.putExtra("title", mTitle);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showDialogOK(this, "" + map.get("message"), "提示", 100, "确认");
        }
    }

    /**
     * Same steps as dealCmpsDates; only the target screen differs, GroupZSActivity.
     */
    private void dealTgztCmpsDates(HashMap<String, String> map) {
        LoadingDialog.getInstance().dismiss();
        if (map.containsKey("code") && "200".equals(map.get("code"))) {
            try {
                String dateStr = "" + map.get("data");
                if (!TextUtils.isEmpty(dateStr)) {
                    JSONArray jsarry = new JSONArray(dateStr);
                    ArrayList<MyCmpsBean> dates = new Gson().fromJson(jsarry.toString(), new TypeToken<List<MyCmpsBean>>() {
                    }.getType());
                    Intent intent = new Intent();
                    intent.setClass(OnLineActivity.this,GroupZSActivity.class);
                    intent.putParcelableArrayListExtra("cmpsList", dates);
                    intent.putExtra("title",mTitle);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showDialogOK(this, "" + map.get("message"), "提示", 100, "确认");
        }
    }

}
