/*
 * Shows one good's detail screen and lets the user change how many of that good sit in a cart held
 * in static state on OptionalMealActivity (selectedList, newselectedList, limit flags and counts).
 * onCreate reads the good from the intent, and initView binds the views and the quantity watcher.
 * initData then posts a signed detail request, and onExchange routes the reply to dealWithData,
 * which fills in the text, the stock line and the images. The add and remove buttons and typed
 * quantities all go through OptionalMealActivity.handlerCarNumDetail and then setBottomData, which
 * rebuilds the total, the badge and the submit state from selectedList. The bottom sheet lists the
 * cart and can clear it, and the submit bar passes the selection and total on to
 * SubmitHallMealActivity.
 */
package com.branevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.branevio.R;
import com.branevio.adapter.ProductAdapter;
import com.branevio.bean.GoodInfoListEntity;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.utils.AppManager;
import com.branevio.utils.ImageUtils;
import com.branevio.utils.ToastUtil;
import com.branevio.view.LoadingDialog;
import com.branevio.view.MyRecycleView;
import com.branevio.view.recycler.DividerItemDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商品详情页
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Quantity editor for this good. Its TextWatcher from initView turns every text change into a
     * cart update, including setText calls made by add and remove.
     */
    private EditText tv_acount;
    /**
     * Rebuilt from selectedList on each submit click. dialogOK also sends it, so there it carries
     * whatever the last submit click produced.
     */
    private ArrayList<GoodInfoListEntity> mSubmitList;
    /**
     * Recomputed from zero by every setBottomData call and passed on as the "totleMoney" extra.
     */
    private Double totleMoney = 0d;
    private LinearLayout ll_submit;
    private TextView tv_totle_money;
    private TextView tv_next;

    private Boolean ishasCard = false;
    private Boolean isrefresh = false;
    public boolean isTotalLimit = false;
    private TextView tv_foodname;
    private TextView tv_foodnum;
    private TextView tv_price;
    private TextView tv_desc;
    private TextView tv_totalcount;
    /**
     * Good read from the "goodBean" extra. setBottomData keeps its num equal to this good's cart
     * count, and add and remove step it by one.
     */
    private GoodInfoListEntity mGoodBean;
    private ImageView product_detail_img;
    /**
     * Trimmed text captured in beforeTextChanged. afterTextChanged compares against it so that
     * passes which change nothing are skipped.
     */
    private String beforeEdit;
    /**
     * Null until the bottom sheet is first built. It is replaced on each build, so setBottomData
     * refreshes the list that is currently shown.
     */
    private ProductAdapter productAdapter;
    private LinearLayout ll_control;
    private ImageView iv_image1;
    private ImageView iv_image2;
    private ImageView iv_image3;
    private TextView tv_saleover;
    private BottomSheetLayout bottomSheetLayout;
    private View bottomSheet;
    /**
     * Both this and mImageLoader are set in initView, which has to run before dealWithData uses
     * them.
     */
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private ImageView iv_remove;


    /**
     * Closes the loading dialog on every reply, then hands only request code 18, the code initData
     * sends, to dealWithData. Other codes are ignored.
     */
    @Override
    public void onExchange(HashMap<String, String> data, int requitCode) {
        LoadingDialog.getInstance().dismiss();
        switch (requitCode) {
            case 18:
                dealWithData(data);
                break;
        }
    }


    /**
     * 请求商品详情
     */
    private void initData() {
        // The rows are filled in order because row 2's check value concatenates the values already
        // stored in rows 0 and 1.
        String[][] queryMap = new String[3][2];
        queryMap[0][0] = "userId";
        queryMap[0][1] = UserSession.getInstance().getUserId();

        queryMap[1][0] = "goodsNumId";
        queryMap[1][1] = mGoodBean.getGoodsNumId() + "";

        // 校验值：userId + goodsNumId + 密钥 的 MD5（大写）
        queryMap[2][0] = "chkValue";
        queryMap[2][1] = md5(queryMap[0][1] + queryMap[1][1] + ApiConfig.SIGN_KEY).toUpperCase();

        // The dialog is closed in onExchange when the reply arrives. The 18 passed below must
        // match the case there, or the reply is never rendered.
        LoadingDialog.getInstance().show(this, "正在加载中，请稍候");
        sendAsyncHttpRequestPayUrl("goodInfo/detail", ApiConfig.BASE_URL,
                getHttpParams(queryMap), "post", null, 18, 20000);

    }


    // 处理商品详情数据
    private void dealWithData(HashMap<String, String> data) {

        // Any parse failure lands in the catch at the end and leaves the remaining views as they
        // were. This includes a currentNum that is not an integer.
        try {

            // Only a code of exactly "200" counts as success. Anything else goes to the message
            // dialog in the else branch.
            if (data.containsKey("code") && "200".equals(data.get("code"))) {

                JSONObject obj = new JSONObject(data.get("data"));

                // Below, -1 is treated as unlimited stock, and any other value of 0 or less means
                // sold out.
                Integer num = Integer.valueOf(obj.getString("currentNum"));
                tv_foodname.setText(obj.optString("goodsName"));
                tv_price.setText(obj.optString("goodsPrice"));


                // Two session flags decide what tv_foodnum shows: sold count, remaining stock,
                // both, or nothing. With both flags "1", saleNum 3 and currentNum 5, it shows "已售3
                // / 剩余5". With currentNum -1 it shows only "已售3", because there is no stock
                // figure.
                if (UserSession.getInstance().getShowSoldFlag().equals("1") && UserSession.getInstance().getShowStockFlag().equals("1")) {

                    tv_foodnum.setVisibility(View.VISIBLE);

                    if (!obj.optString("currentNum").equals("-1")) {
                        tv_foodnum.setText("已售" + (obj.optString("saleNum")) + " / 剩余" + obj.getString("currentNum"));
                    } else {
                        tv_foodnum.setText("已售" + (obj.optString("saleNum")));
                    }


                } else if (UserSession.getInstance().getShowSoldFlag().equals("0") && UserSession.getInstance().getShowStockFlag().equals("0")) {

                    tv_foodnum.setVisibility(View.INVISIBLE);

                } else if (UserSession.getInstance().getShowSoldFlag().equals("1") && UserSession.getInstance().getShowStockFlag().equals("0")) {

                    tv_foodnum.setVisibility(View.VISIBLE);

                    tv_foodnum.setText("已售" + (obj.optString("saleNum")));

                } else if (UserSession.getInstance().getShowSoldFlag().equals("0") && UserSession.getInstance().getShowStockFlag().equals("1")) {

                    // In stock-only mode the line is hidden when stock is unlimited, since there
                    // would be no number to show.
                    if (!(obj.optString("currentNum").equals("-1"))) {

                        tv_foodnum.setVisibility(View.VISIBLE);

                        tv_foodnum.setText("剩余" + (obj.getString("currentNum")));
                    } else {
                        tv_foodnum.setVisibility(View.INVISIBLE);
                    }
                }

                // For example, -1 (unlimited) and 7 both keep the quantity controls, while 0 hides
                // them and shows the sold-out label.
                if (num == -1 || num > 0) {


                    ll_control.setVisibility(View.VISIBLE);

                    // This overrides the visibility chosen above. It sets GONE when both flags are
                    // "0", or when only stock is shown and stock is unlimited, and VISIBLE
                    // otherwise. An INVISIBLE set earlier therefore ends up GONE or VISIBLE here.
                    if ((UserSession.getInstance().getShowSoldFlag().equals("0") && UserSession.getInstance().getShowStockFlag().equals("1") && num == -1) || (UserSession.getInstance().getShowSoldFlag().equals("0") && UserSession.getInstance().getShowStockFlag().equals("0"))) {
                        tv_foodnum.setVisibility(View.GONE);
                    } else {
                        tv_foodnum.setVisibility(View.VISIBLE);
                    }

                    tv_saleover.setVisibility(View.GONE);
                } else {

                    // When sold out, the count line and the controls go away whatever the flags
                    // say.
                    ll_control.setVisibility(View.GONE);
                    tv_foodnum.setVisibility(View.GONE);
                    tv_saleover.setVisibility(View.VISIBLE);
                }

                tv_desc.setText(obj.optString("goodsDetail"));

                String detailImg1 = obj.optString("detailImg1");
                String detailImg2 = obj.optString("detailImg2");
                String detailImg3 = obj.optString("detailImg3");

                // The main picture comes from imageUrl3. ImageUtils.adjustImageView runs only
                // after the bitmap has loaded, and a failed load leaves the placeholder set in
                // options.
                mImageLoader.displayImage(obj.optString("imageUrl3") + "", product_detail_img, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        ImageUtils.adjustImageView(GoodsDetailActivity.this, product_detail_img);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // Detail images keep their 1-2-3 order but skip empty values and the literal
                // "null". With only detailImg2 and detailImg3 set, detailImg2 goes to iv_image1
                // and detailImg3 to iv_image2.
                ArrayList<String> imagesList = new ArrayList<>();
                if (!TextUtils.isEmpty(detailImg1) && !detailImg1.equals("null")) {
                    imagesList.add(detailImg1);
                }

                if (!TextUtils.isEmpty(detailImg2) && !detailImg2.equals("null")) {
                    imagesList.add(detailImg2);
                }

                if (!TextUtils.isEmpty(detailImg3) && !detailImg3.equals("null")) {
                    imagesList.add(detailImg3);
                }

                // An empty list loads none of the three detail views.
                if (imagesList.size() == 1) {
                    mImageLoader.displayImage("" + imagesList.get(0), iv_image1, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            ImageUtils.adjustImageView(GoodsDetailActivity.this, iv_image1);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else if (imagesList.size() == 2) {
                    mImageLoader.displayImage("" + imagesList.get(0), iv_image1, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            ImageUtils.adjustImageView(GoodsDetailActivity.this, iv_image1);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    mImageLoader.displayImage("" + imagesList.get(1), iv_image2, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            ImageUtils.adjustImageView(GoodsDetailActivity.this, iv_image2);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    // Slots after the first are made visible only when they receive an image.
                    iv_image2.setVisibility(View.VISIBLE);
                } else if (imagesList.size() == 3) {

                    mImageLoader.displayImage("" + imagesList.get(0), iv_image1, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            ImageUtils.adjustImageView(GoodsDetailActivity.this, iv_image1);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    mImageLoader.displayImage("" + imagesList.get(1), iv_image2, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            ImageUtils.adjustImageView(GoodsDetailActivity.this, iv_image2);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    mImageLoader.displayImage("" + imagesList.get(2), iv_image3, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            ImageUtils.adjustImageView(GoodsDetailActivity.this, iv_image3);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    iv_image2.setVisibility(View.VISIBLE);

                    iv_image3.setVisibility(View.VISIBLE);
                }

            } else {

                // Shows the server's message, or the text "null" if it is absent. Callback id 0
                // does not match the branch in dialogOK, so pressing OK does nothing further.
                showDialogOK(this, data.get("message") + "", "提示", 0, "确定");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after onCreate has read mGoodBean, because the preset count, setBottomData and the
     * watcher all read it.
     */
    private void initView() {

        tv_totalcount = (TextView) findViewById(R.id.tv_totalcount);
        tv_totle_money = (TextView) findViewById(R.id.tv_totle_money);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        ll_submit.setOnClickListener(this);
        tv_next = (TextView) findViewById(R.id.tv_next);


        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomSheetLayout);
        product_detail_img = (ImageView) findViewById(R.id.iv_image);
        tv_acount = (EditText) findViewById(R.id.tv_acount);
        findViewById(R.id.iv_remove).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        ll_control = (LinearLayout) findViewById(R.id.ll_control);

        tv_foodname = (TextView) findViewById(R.id.tv_foodname);
        tv_foodnum = (TextView) findViewById(R.id.tv_foodnum);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_desc = (TextView) findViewById(R.id.tv_des);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GoodsDetailActivity.this.finish();
            }
        });

        iv_image1 = (ImageView) findViewById(R.id.iv_image1);
        iv_image2 = (ImageView) findViewById(R.id.iv_image2);
        iv_image3 = (ImageView) findViewById(R.id.iv_image3);
        iv_remove = (ImageView) findViewById(R.id.iv_remove);

        tv_saleover = (TextView) findViewById(R.id.tv_saleover);

        // This preset runs before the watcher is attached further down, so it fills the field
        // without triggering a cart update.
        if (OptionalMealActivity.selectedList.size() != 0) {
            if (OptionalMealActivity.getSelectedItemCountById(Integer.valueOf(mGoodBean.getGoodsNumId())) > 0) {
                tv_acount.setText(""
                        + OptionalMealActivity.getSelectedItemCountById(Integer.valueOf(mGoodBean
                        .getGoodsNumId()).intValue()));
            }
        }
        // productAdapter is still null at this point, so only the total, the badge, the submit
        // state and mGoodBean's num are refreshed.
        setBottomData();
        mImageLoader = ImageLoader.getInstance();
        // One placeholder image covers loading, an empty URI and failure. Images are cached in
        // memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_load_big)
                .showImageForEmptyUri(R.drawable.img_load_big)
                .showImageOnFail(R.drawable.img_load_big)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .build();

        tv_acount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeEdit = s.toString().trim();

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    // setText calls inside this method, and in add and remove, re-enter the
                    // watcher. A pass whose trimmed text equals the text before the change returns
                    // at once.
                    if (beforeEdit.equals(s.toString().trim())) {

                        return;
                    }
                    // Empty or non-numeric text throws here and the catch swallows it, so the cart
                    // keeps its previous value.
                    int count = Integer.parseInt(s.toString());

                    // This good's cart count is zeroed before updateLimitInfo, so the limit flags
                    // are judged without the quantity that is about to be replaced.
                    if (OptionalMealActivity.selectedList.get(Integer.valueOf(mGoodBean.getGoodsNumId()).intValue()) != null) {
                        OptionalMealActivity.selectedList.get(Integer.valueOf(mGoodBean.getGoodsNumId()).intValue()).setNum(0);
                    }
                    mGoodBean.setNum(0);
                    OptionalMealActivity.updateLimitInfo(mGoodBean);

                    // While a month or day limit flag is set, any positive entry is forced back to
                    // "0". That setText runs this watcher again with a count of 0.
                    if (OptionalMealActivity.isMonthgoodLimit && count > 0) {
                        tv_acount.setText("0");
                        ToastUtil.show(GoodsDetailActivity.this, "本月购买次数已用完", Toast.LENGTH_LONG);
                    } else if (OptionalMealActivity.isDaygoodLimit && count > 0) {
                        tv_acount.setText("0");
                        ToastUtil.show(GoodsDetailActivity.this, "当日限购" + OptionalMealActivity.dayLimitNumStr + "份，已达当日购买上限", Toast.LENGTH_LONG);
                    } else {
                        // Example: with monthlimitCount 3 and a typed 5, it passes 3 to
                        // handlerCarNumDetail and toasts "当月限购3份". It then rewrites the field to
                        // "3" and checks the daily cap with count 3.
                        if (count > OptionalMealActivity.monthlimitCount) {
                            OptionalMealActivity.handlerCarNumDetail(
                                    2, OptionalMealActivity.selectedList.get(Integer.valueOf(mGoodBean.getGoodsNumId()).intValue()),
                                    OptionalMealActivity.monthlimitCount);
                            ToastUtil.show(GoodsDetailActivity.this, "当月限购" + OptionalMealActivity.monthlimitCount + "份", Toast.LENGTH_LONG);
                            // The clamping branches never call setBottomData themselves. Their
                            // setText re-enters the watcher, and that pass, if it is within every
                            // limit, reaches the else branch below.
                            tv_acount.setText("" + OptionalMealActivity.monthlimitCount);
                            count = OptionalMealActivity.monthlimitCount;
                        }
                        if (count > OptionalMealActivity.daylimitCount) {
                            OptionalMealActivity.handlerCarNumDetail(
                                    2, OptionalMealActivity.selectedList.get(Integer.valueOf(mGoodBean.getGoodsNumId()).intValue()),
                                    count);
                            ToastUtil.show(GoodsDetailActivity.this, "当日限购" + OptionalMealActivity.dayLimitNumStr + "份", Toast.LENGTH_LONG);
                            tv_acount.setText("" + OptionalMealActivity.daylimitCount);
                            count = OptionalMealActivity.daylimitCount;
                        }
                        // A currentNum of "-1" means no stock limit, so this step is skipped for
                        // it. When stock is known, a count above it is set to the stock figure and
                        // shows the stock warning.
                        if (count > Integer.valueOf(mGoodBean.getCurrentNum()) && !mGoodBean.getCurrentNum().equals("-1")) {
                            ToastUtil.show(GoodsDetailActivity.this, "您购买的商品已超过库存上限", Toast.LENGTH_LONG);
                            OptionalMealActivity.handlerCarNumDetail(
                                    2, OptionalMealActivity.selectedList.get(Integer.valueOf(mGoodBean.getGoodsNumId()).intValue()),
                                    Integer.valueOf(mGoodBean.getCurrentNum()));
                            tv_acount.setText("" + mGoodBean.getCurrentNum());
                        } else {
                            // When the count is within every limit, it goes to handlerCarNumDetail
                            // in mode 2. setBottomData then refreshes the totals and mGoodBean's
                            // num.
                            OptionalMealActivity.handlerCarNumDetail(
                                    2, OptionalMealActivity.selectedList.get(Integer.valueOf(mGoodBean.getGoodsNumId()).intValue()),
                                    count);
                            setBottomData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });


    }


    @Override
    public void dialogCancel(int callbackId) {

    }

    /**
     * Only callback id 10086 acts. It opens the order screen with type "2", the last mSubmitList
     * and the current totleMoney. Any other id, such as the 0 used in dealWithData, only reaches
     * the base class.
     */
    @Override
    public void dialogOK(int callbackId) {
        super.dialogOK(callbackId);
        if (callbackId == 10086) {

            Intent intent = new Intent(this, SubmitHallMealActivity.class);
            intent.putExtra("type", "2");
            intent.putParcelableArrayListExtra("selectlist", mSubmitList);
            intent.putExtra("totleMoney", totleMoney);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_remove: // 减

                removeFoodtocar();
                break;

            case R.id.iv_add:
                addFoodtocar();
                break;

            case R.id.ll_submit: // 提交

                // A fresh list is built on each submit, in selectedList's index order.
                mSubmitList = new ArrayList<GoodInfoListEntity>();
                HashMap<String, Integer> goodsMap = new HashMap<>();

                int num = 0;
                Boolean ishas = false;
                for (int i = 0; i < OptionalMealActivity.selectedList.size(); i++) {
                    GoodInfoListEntity goodInfoListEntity = OptionalMealActivity.selectedList.valueAt(i);
                    String month = goodInfoListEntity.getReceiveDate().substring(0, 7);
                    goodsMap.put(month, goodsMap.containsKey(month) ? goodsMap.get(month) + goodInfoListEntity.getNum() : goodInfoListEntity.getNum());

                    if (goodsMap.get(month) > OptionalMealActivity.monthLimts.get(month)) {
                        ishas = true;
                        num = OptionalMealActivity.monthLimts.get(month);
                    }
                    mSubmitList.add(goodInfoListEntity);
                }

                // Unlike dialogOK, this forwards the type extra from the intent that opened this
                // screen. totleMoney is whatever the last setBottomData computed.
                Intent intent = new Intent(this, SubmitHallMealActivity.class);
                intent.putParcelableArrayListExtra("selectlist", mSubmitList);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("totleMoney", totleMoney);
                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Order matters: mGoodBean must be set before initView, and initView must bind the views and
     * the image loader before initData's reply can be rendered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        mGoodBean = getIntent().getParcelableExtra("goodBean");
        initView();
        initData();

        // 显示购物车
        findViewById(R.id.rl_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });
    }

    /**
     * Builds a new sheet view and adapter on every tap, even when the tap only dismisses the
     * sheet. An empty selectedList means the sheet never opens.
     */
    private void showBottomSheet() {
        bottomSheet = createBottomSheetView();
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else {
            if (OptionalMealActivity.selectedList.size() > 0)
                bottomSheetLayout.showWithSheetView(bottomSheet);
        }
    }

    private View createBottomSheetView() {

        // The decor view only supplies layout params. With attachToRoot false, the sheet stays
        // detached until showWithSheetView.
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.layout_bottom_sheet,
                (ViewGroup) getWindow().getDecorView(), false);
        MyRecycleView mRecycleView = (MyRecycleView) bottomSheet.findViewById(R.id.lv_product);
        TextView tv_clear = (TextView) bottomSheet.findViewById(R.id.clear); // 清空

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the live OptionalMealActivity from AppManager when one
                // exists. setBottomData re-reads the static cart either way.
                OptionalMealActivity oma = AppManager.getInstance().getOptionalMealActivity();
                if (oma != null) {
                    oma.clearCart();
                }
                setBottomData();
                if (bottomSheetLayout.isSheetShowing()) {
                    bottomSheetLayout.dismissSheet();
                }
            }
        });
        bottomSheet.findViewById(R.id.v_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetLayout.isSheetShowing()) {
                    bottomSheetLayout.dismissSheet();
                }
            }
        });

        mRecycleView.setNestedScrollingEnabled(false);
        mRecycleView.setHasFixedSize(false);
        // The sheet lists newselectedList, while the totals and the badge come from selectedList.
        productAdapter = new ProductAdapter(GoodsDetailActivity.this,
                OptionalMealActivity.newselectedList);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false) {
        });
        mRecycleView.addItemDecoration(new DividerItemDecoration(this, R.drawable.itemdivider));
        mRecycleView.setAdapter(productAdapter);


        return bottomSheet;
    }

    /**
     * Rebuilds the footer from selectedList. It is called after every cart change on this screen
     * and by the sheet's clear button.
     */
    public void setBottomData() {

        int size = OptionalMealActivity.selectedList.size();
        int num = 0;
        totleMoney = 0d;
        for (int i = 0; i < size; i++) {
            GoodInfoListEntity g = OptionalMealActivity.selectedList.valueAt(i);
            num += g.getNum();
            // Each line adds quantity times unit price. For example, 2 × 12.5 plus 1 × 3 gives
            // 28.0, which is shown as "总计：￥28.00". An empty cart shows "总计：￥0.00". A price that does
            // not parse throws here and stops the whole refresh.
            totleMoney = totleMoney + g.getNum() * Double.parseDouble(g.getGoodsPrice() + "");
        }
        DecimalFormat df = new DecimalFormat("0.00");

        if (totleMoney == 0d) {
            tv_totle_money.setText("总计：￥0.00");
        } else {
            tv_totle_money.setText("总计：￥" + df.format(totleMoney));
        }

        // The number of entries, not their quantities, enables submit, so an entry with num 0
        // still enables it.
        if (size > 0) {
            ll_submit.setClickable(true);
            ll_submit.setBackgroundResource(R.drawable.cart_buy_abled);
        } else {

            ll_submit.setClickable(false);
            ll_submit.setBackgroundResource(R.drawable.cart_buy_disabled);
        }


        // The badge text is always written, but it stays hidden while the summed quantity is below
        // 1.
        if (num < 1) {
            tv_totalcount.setVisibility(View.INVISIBLE);
        } else {
            tv_totalcount.setVisibility(View.VISIBLE);
        }

        tv_totalcount.setText(String.valueOf(num));

        // Copies this good's cart count into mGoodBean, so the next add or remove starts from the
        // cart's value.
        mGoodBean.setNum(OptionalMealActivity.getSelectedItemCountById(Integer.valueOf(mGoodBean
                .getGoodsNumId()).intValue()) == 0 ? 0 : OptionalMealActivity
                .getSelectedItemCountById(Integer.valueOf(mGoodBean.getGoodsNumId())));


        // 底部菜弹开的时候清空购物车，则菜单减少，
        if (bottomSheetLayout.isSheetShowing()) {
            if (OptionalMealActivity.selectedList.size() < 1)
                bottomSheetLayout.dismissSheet();
        }

        // The adapter exists only after the sheet has been built once.
        if (productAdapter != null) {

            productAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Adds one unit only when neither the month nor the day limit flag is set and stock allows it.
     * updateLimitInfo runs first so that the flags reflect mGoodBean's current num.
     */
    public void addFoodtocar() {

        OptionalMealActivity.updateLimitInfo(mGoodBean);

        if (OptionalMealActivity.isMonthgoodLimit) {
            ToastUtil.show(this, "本月购买次数已用完", Toast.LENGTH_LONG);
        } else if (OptionalMealActivity.isDaygoodLimit) {
            ToastUtil.show(this, "当日限购" + OptionalMealActivity.dayLimitNumStr + "份，已达当日购买上限", Toast.LENGTH_LONG);
        } else {
            // Example: currentNum "2" with num 2 fails and shows the stock toast, num 1 rises to
            // 2, and "-1" passes at any num.
            if (mGoodBean.getNum() < Integer.valueOf(mGoodBean.getCurrentNum()) || mGoodBean.getCurrentNum().equals("-1")) {
                mGoodBean.setNum(mGoodBean.getNum() + 1);
                OptionalMealActivity.handlerCarNumDetail(1, OptionalMealActivity.selectedList.get(Integer.valueOf(mGoodBean
                        .getGoodsNumId()).intValue()), 0);

                // This setText also fires the quantity watcher. The watcher re-checks the limits
                // and passes the new count to handlerCarNumDetail in mode 2.
                tv_acount.setText("" + mGoodBean.getNum());

                setBottomData();
            } else {

                ToastUtil.show(this, "您购买的商品已超过库存上限", Toast.LENGTH_LONG);
            }


        }

    }

    /**
     * Removes one unit. At zero it only refreshes the footer, so mGoodBean's num does not go below
     * zero here.
     */
    public void removeFoodtocar() {
        int num = OptionalMealActivity.getSelectedItemCountById(Integer.valueOf(mGoodBean.getGoodsNumId()));

        if (mGoodBean.getNum() == 0) {

            setBottomData();
        } else {

            mGoodBean.setNum(mGoodBean.getNum() - 1);
            OptionalMealActivity.handlerCarNumDetail(0, OptionalMealActivity.selectedList.get(Integer.valueOf(mGoodBean
                    .getGoodsNumId()).intValue()), 0);

            // As in addFoodtocar, writing the field runs the watcher with the lowered count.
            tv_acount.setText("" + mGoodBean.getNum());

            setBottomData();

        }
    }

}
