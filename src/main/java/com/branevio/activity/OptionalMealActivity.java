/*
 * Lets the user pick a meal date from a horizontal date strip, shows the goods offered on that
 * date, and keeps one cart of chosen goods across all dates. The date rows arrive through the
 * launching Intent. Choosing a date resets the day and month quotas from that row, then either
 * reuses the per-date cache or posts an MD5-checked "goodInfo/list" request whose reply comes back
 * through onExchange. Cart state sits in static fields (selectedList by goods id, newselectedList
 * grouped by date, goodsList for the visible list), so the goods detail screen can change counts
 * through the static methods. This screen redraws totals in update() when that screen returns, and
 * the submit button passes the selected goods and total to the order screen.
 */
package com.branevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branevio.R;
import com.branevio.adapter.DateAdapter;
import com.branevio.adapter.OptionalGoodsAdapter;
import com.branevio.adapter.SubmitOrderAdapter;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.bean.BottomBean;
import com.branevio.bean.GoodInfoListEntity;
import com.branevio.bean.GoodTopdataBean;
import com.branevio.bean.TopBean;
import com.branevio.session.UserSession;
import com.branevio.utils.AppManager;
import com.branevio.view.LoadingDialog;
import com.branevio.view.MyRecycleView;
import com.branevio.view.recycler.DividerItemDecoration;
import com.branevio.view.recycler.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大厅订餐
 */
public class OptionalMealActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mTopRecyclerView;
    private DateAdapter topDateAdapter;
    /**
     * Date rows copied from the "topdatalist" extra; the date strip and its click handler index
     * this list by adapter position.
     */
    public ArrayList<GoodTopdataBean> topdatalist = new ArrayList<>();
    private TextView tv_date;
    /**
     * Receive date of the chosen row; its first seven characters serve as the month key in
     * monthLimts and updateLimitInfo.
     */
    private String currentday = "";
    private ListView lv_good;
    /**
     * Static so the static cart methods, the adapters and the detail screen all work on the same
     * list and adapter.
     */
    public static OptionalGoodsAdapter goodsAdapter;
    public static List<GoodInfoListEntity> goodsList = new ArrayList<>();
    private TextView tv_next;
    private TextView tv_totalcount;
    /**
     * Cart keyed by goodsNumId parsed as an int; each value is the entity that was passed in, and
     * its num field holds the chosen count.
     */
    public static SparseArray<GoodInfoListEntity> selectedList;
    private LinearLayout mLl_nodata;
    private LinearLayout ll_submit;
    //缓存数据
    public HashMap<String, List<GoodInfoListEntity>> cachedatas = new HashMap<>();
    public HashMap<String, Integer> mothLimit = new HashMap<>();
    private BottomSheetLayout bottomSheetLayout;
    private View bottomSheet;
    private SubmitOrderAdapter productAdapter;
    /**
     * Flattened cart for the bottom sheet: for each date, a TopBean header, that date's goods,
     * then a BottomBean footer.
     */
    public static ArrayList<Object> newselectedList = new ArrayList<>();
    /**
     * Taken from the aliveNums of the most recently chosen date row, so month checks use that
     * row's figure.
     */
    private static int mDiscountNum;//月度总的优惠名额
    //当天剩余可购买数量
    public static int daylimitCount = 0;
    //当月剩余优惠名额
    public static int monthlimitCount = 0;
    //商品是否超出该天限购
    public static Boolean isDaygoodLimit = false;
    //商品是否超出该月限购
    public static Boolean isMonthgoodLimit = false;
    private TextView tv_totle_money;
    private Double totleMoney = 0.0;
    /**
     * Remaining portions for the chosen day, e.g. limit 3 with 1 already bought gives 2.
     */
    public static int dayLimitNum;//一天能购买的数量
    public static int dayLimitNumStr;//一天能购买的数量

    /**
     * Month prefix mapped to the discount count of the first date seen in that month; later dates
     * of the same month never overwrite it.
     */
    public static HashMap<String, Integer> monthLimts;
    /**
     * Reset to -1 whenever another date is chosen.
     */
    public int editItemPos = -1;
    /**
     * Saved on each goods click so handlerCarNumDetail can find the item when it is called with
     * null.
     */
    private static int goodposition;//当前点击商品的position
    protected String mealType = "2";//餐别：2 自选餐，1 堂食

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optional_meal);
        // initView must run before initdata, because the request reads currentday and the reply
        // writes to views that initView looks up.
        AppManager.getInstance().addActivity(this);
        initView();
        initdata();
        addListener();
    }

    private void addListener() {

    }

    private void initView() {
        findViewById(R.id.realNameImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.rl_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet();
            }
        });
        // Submit stays unclickable until update() finds at least one cart entry.
        ll_submit = ((LinearLayout) findViewById(R.id.ll_submit));
        //提交订单
        ll_submit.setOnClickListener(this);
        ll_submit.setClickable(false);
        // Recreated on every creation; because the field is static, this drops any cart left by an
        // earlier instance.
        selectedList = new SparseArray<GoodInfoListEntity>();
        lv_good = ((ListView) findViewById(R.id.lv_good));
        tv_totalcount = ((TextView) findViewById(R.id.tv_totalcount));
        tv_next = ((TextView) findViewById(R.id.tv_next));
        mLl_nodata = ((LinearLayout) findViewById(R.id.ll_nodata));
        tv_totle_money = ((TextView) findViewById(R.id.tv_totle_money));
        tv_date = (TextView) findViewById(R.id.tv_date);
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomSheetLayout);
        monthLimts = new HashMap<>();
        Intent intent = getIntent();
        // The launching Intent must carry this list, since addAll on a null list throws.
        ArrayList<GoodTopdataBean> tdlist = intent.getParcelableArrayListExtra("topdatalist");
        topdatalist.addAll(tdlist);
        // With no rows, currentday stays empty and the first request is sent without a date.
        if (topdatalist.size() > 0) {
            //如果有初始日期默认第一个
            currentday = topdatalist.get(0).getReceiveDate();
            mDiscountNum = topdatalist.get(0).getAliveNums();
            //每天限购的总份数
            dayLimitNum = topdatalist.get(0).getLimitBuyNum() - topdatalist.get(0).getBuyNum();
            dayLimitNumStr = topdatalist.get(0).getLimitBuyNum();
            tv_date.setText("选择用餐日期: " + currentday);
            //记录该月的优惠名额
            if (!monthLimts.containsKey(currentday.substring(0, 7))) {
                monthLimts.put(currentday.substring(0, 7), mDiscountNum);
            }
        }
        //顶部日期列表
        mTopRecyclerView = findViewById(R.id.recyclerView);
        topDateAdapter = new DateAdapter(this, topdatalist, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {
                // The string argument is ignored; the row index comes from the clicked view's
                // position in the strip.
                int listposition = mTopRecyclerView.getChildAdapterPosition(view);
                editItemPos = -1;
                currentday = topdatalist.get(listposition).getReceiveDate();
                mDiscountNum = topdatalist.get(listposition).getAliveNums();
                dayLimitNum = topdatalist.get(listposition).getLimitBuyNum() - topdatalist.get(listposition).getBuyNum();
                dayLimitNumStr = topdatalist.get(listposition).getLimitBuyNum();

                tv_date.setText("选择用餐日期: " + currentday);
                //记录该月的优惠名额
                if (!monthLimts.containsKey(currentday.substring(0, 7))) {
                    monthLimts.put(currentday.substring(0, 7), mDiscountNum);
                }
                topDateAdapter.setSelectedPosition(listposition);
                topDateAdapter.refresh();
                //判断天是否有缓存的数据
                List<GoodInfoListEntity> cacheGoodLists = cachedatas.get(currentday);
                if (cacheGoodLists != null && cacheGoodLists.size() != 0) {
                    goodsList.clear();
                    goodsList.addAll(cacheGoodLists);
                    goodsAdapter.notifyDataSetChanged();
                    mLl_nodata.setVisibility(View.GONE);
                } else {
                    initdata();
                }
            }
        });
        mTopRecyclerView.setAdapter(topDateAdapter);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
        };
        mTopRecyclerView.setLayoutManager(layoutManager);
        mTopRecyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.itemdivider));
        lv_good.setDivider(null);
        // Opening details with request code 10010 lets onActivityResult redraw totals after counts
        // change there.
        goodsAdapter = new OptionalGoodsAdapter(this, goodsList, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {
                int listposition = Integer.parseInt(position);
                goodposition = listposition;

                //查看详情
                Intent intent = new Intent(OptionalMealActivity.this, GoodsDetailActivity.class);
                //放入商品对象
                intent.putExtra("goodBean", goodsList.get(listposition));
                //放入商品ID
                intent.putExtra("goodsNumId", goodsList.get(listposition).getGoodsNumId());
                intent.putExtra("type", mealType);
                OptionalMealActivity.this.startActivityForResult(intent, 10010);
            }
        });
        lv_good.setAdapter(goodsAdapter);
        ((TextView) findViewById(R.id.tv_title)).setText("" + getIntent().getStringExtra("title"));
    }

    private void initdata() {
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        // Four key/value pairs: user id, date, meal type and a check value built from the first
        // three.
        String[][] keyVaules = new String[4][2];
        keyVaules[0][0] = "userId";
        keyVaules[0][1] = UserSession.getInstance().getUserId();
        keyVaules[1][0] = "receiveDate";
        keyVaules[1][1] = currentday;
        keyVaules[2][0] = "type";
        keyVaules[2][1] = mealType;
        //签名校验值
        keyVaules[3][0] = "chkValue";
        // Check value is the uppercased MD5 of userId, receiveDate, type and ApiConfig.SIGN_KEY
        // joined in that order, so changing any field or the order changes the value.
        keyVaules[3][1] = md5(keyVaules[0][1] + keyVaules[1][1] + keyVaules[2][1] + ApiConfig.SIGN_KEY).toUpperCase();
        // Request code 11 is how onExchange routes this reply to dealWithData.
        sendAsyncHttpRequestPayUrl("goodInfo/list", ApiConfig.BASE_URL, getHttpParams(keyVaules), "post", null, 11, 1000 * 20);
    }

    @Override
    public void onExchange(HashMap<String, String> result, int requestCode) {
        LoadingDialog.getInstance().dismiss();
        if (11 == requestCode) {
            dealWithData(result);
        }
    }

    private void dealWithData(HashMap<String, String> result) {
        LoadingDialog.getInstance().dismiss();
        // Only a "code" of exactly "200" counts as success; anything else shows the server message
        // instead.
        if (result.containsKey("code") && "200".equals(result.get("code"))) {
            try {
                Gson g = new Gson();
                JSONObject object = new JSONObject(result.get("data"));
                // Cleared before parsing, so a reply that fails to parse leaves the goods list
                // empty rather than showing the previous date.
                goodsList.clear();
                JSONArray jsonArray = object.getJSONArray("goodInfoList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<GoodInfoListEntity> goodInfoListEntitys = g.fromJson(jsonArray.toString(), new TypeToken<List<GoodInfoListEntity>>() {
                    }.getType());
                    //缓存
                    if (!cachedatas.containsKey(currentday)) {
                        cachedatas.put(currentday, goodInfoListEntitys);
                        goodsList.addAll(goodInfoListEntitys);
                    } else {
                        goodsList.addAll(cachedatas.get(currentday));
                    }
                    mLl_nodata.setVisibility(View.GONE);
                } else {
                    // An empty goodInfoList shows the no-data placeholder and caches nothing, so
                    // that date is fetched again on the next visit.
                    mLl_nodata.setVisibility(View.VISIBLE);
                }
                // Recomputes totals and refreshes both adapters against the new list.
                update();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Type 100 is passed back to dialogOK, which acts only on 10086.
            showDialogOK(this, "" + result.get("message"), "提示", 100, "确认");
        }
    }


    @Override
    protected void httpError() {
        super.httpError();
        dialogDismiss();
    }

    private void showBottomSheet() {
        // Rebuilt on every tap, which also replaces productAdapter with one bound to the current
        // newselectedList.
        bottomSheet = createBottomSheetView();
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else {
            // Opening is skipped while the cart is empty; a showing sheet is always closed.
            if (selectedList.size() != 0) {
                bottomSheetLayout.showWithSheetView(bottomSheet);
            }
        }
    }

    private View createBottomSheetView() {

        // Inflated against the decor view without attaching, so the root's layout parameters are
        // resolved while the sheet layout adds it later.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_sheet, (ViewGroup) getWindow().getDecorView(), false);

        MyRecycleView productList = view.findViewById(R.id.lv_product);

        ((TextView) view.findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCart();
            }
        });

        view.findViewById(R.id.v_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetLayout.isSheetShowing()) {
                    bottomSheetLayout.dismissSheet();
                }
            }
        });
        // Both the sheet adapter and the goods adapter read the shared static lists.
        productAdapter = new SubmitOrderAdapter(this, goodsAdapter, newselectedList);
        productList.setAdapter(productAdapter);

        // Nested scrolling is turned off so the sheet layout handles the scrolling.
        productList.setNestedScrollingEnabled(false);
        productList.setHasFixedSize(false);
        productList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
        });
        productList.addItemDecoration(new DividerItemDecoration(this, R.drawable.itemdivider));

        return view;
    }

    /**
     * Clears both cart structures and the date cache, because cached entities still hold their
     * counts, then reloads the current date with fresh entities.
     */
    public void clearCart() {
        selectedList.clear();
        newselectedList.clear();
        //清空本地缓存
        cachedatas.clear();
        initdata();
    }

    /**
     * Returns 0 for ids not in the cart, otherwise the stored count.
     */
    public static int getSelectedItemCountById(int id) {
        GoodInfoListEntity goodbean = selectedList.get(id);
        if (goodbean == null) {
            return 0;
        } else {
            return goodbean.getNum();
        }
    }

    /**
     * Type 0 takes one away and type 1 adds one; any other type only redraws. The check reads the
     * stored entry while the change is made on item, e.g. count 3 goes to 2, and count 1 is set to
     * 0 and removed.
     */
    public void handlerCarNum(int type, GoodInfoListEntity item, boolean isUpdate) {

        if (0 == type) {

            GoodInfoListEntity goodsInfo = selectedList.get(Integer.valueOf(item.getGoodsNumId()));
            if (goodsInfo != null) {
                if (goodsInfo.getNum() < 2) {
                    item.setNum(0);
                    selectedList.remove(Integer.valueOf(item.getGoodsNumId()));
                } else {
                    item.setNum(item.getNum() - 1);
                }
            }
        } else if (1 == type) {
            GoodInfoListEntity goodsInfo = selectedList.get(Integer.valueOf(item.getGoodsNumId()));
            if (goodsInfo == null) {
                item.setNum(1);
                selectedList.append(Integer.valueOf(item.getGoodsNumId()), item);
            } else {
                item.setNum(item.getNum() + 1);
            }

        }

        update();
    }

    /**
     * Static counterpart used from the detail screen; it cannot reach views, so it only updates
     * the cart and rebuilds newselectedList, while totals wait for onActivityResult.
     */
    public static void handlerCarNumDetail(int type, GoodInfoListEntity item, int myCount) {
        if (item == null) {
            // A null item means the goods last clicked in this screen's list.
            item = goodsList.get(goodposition);
        }
        if (0 == type) {
            GoodInfoListEntity goodsInfo = selectedList.get(Integer.valueOf(item.getGoodsNumId()));
            if (goodsInfo != null) {
                if (goodsInfo.getNum() < 2) {
                    item.setNum(0);
                    selectedList.remove(Integer.valueOf(item.getGoodsNumId()));
                } else {
                    item.setNum(item.getNum() - 1);
                }
            }
        } else if (1 == type) {
            GoodInfoListEntity goodsInfo = selectedList.get(Integer.valueOf(item.getGoodsNumId()));
            if (goodsInfo == null) {
                item.setNum(1);
                selectedList.append(Integer.valueOf(item.getGoodsNumId()), item);
            } else {
                item.setNum(item.getNum() + 1);
            }
        } else if (2 == type) {
            GoodInfoListEntity goodsInfo = selectedList.get(Integer.valueOf(item.getGoodsNumId()));
            if (goodsInfo == null && myCount > 0) {
                item.setNum(myCount);
                selectedList.append(Integer.valueOf(item.getGoodsNumId()), item);
            } else {
                item.setNum(myCount);
            }
            if (myCount < 1) {
                selectedList.remove(Integer.valueOf(item.getGoodsNumId()));
            }
        }
        //按日期分组购物车数据
        HashMap<String, List<GoodInfoListEntity>> tlist = new HashMap<String, List<GoodInfoListEntity>>();
        ArrayList<String> currentlistday = new ArrayList<String>();
        if (selectedList.size() > 0) {
            for (int i = 0; i < selectedList.size(); i++) {
                GoodInfoListEntity goodlistday = selectedList.valueAt(i);
                if (tlist.containsKey(goodlistday.getReceiveDate())) {
                    List list = tlist.get(goodlistday.getReceiveDate());
                    list.add(selectedList.valueAt(i));
                    tlist.put(goodlistday.getReceiveDate(), list);
                } else {
                    List<GoodInfoListEntity> list = new ArrayList<GoodInfoListEntity>();
                    list.add(selectedList.valueAt(i));
                    tlist.put(goodlistday.getReceiveDate(), list);
                    currentlistday.add(goodlistday.getReceiveDate());
                }
            }
            newselectedList.clear();
            for (int i = 0; i < tlist.size(); i++) {
                TopBean topbean = new TopBean();
                // Header text is the date and weekday of the first entry in that group.
                topbean.setReceiveDate(tlist.get(currentlistday.get(i)).get(0).getReceiveDate() + " " + tlist.get(currentlistday.get(i)).get(0).getWeek());
                newselectedList.add(topbean);
                List<GoodInfoListEntity> list = tlist.get(currentlistday.get(i));
                for (int j = 0; j < list.size(); j++) {
                    newselectedList.add(list.get(j));
                }
                // Worked example: ids 5 (day A), 7 (day B) and 9 (day A) give header A, 5, 9,
                // footer, header B, 7, footer.
                BottomBean bottombean = new BottomBean();
                newselectedList.add(bottombean);
            }
        }
    }

    /**
     * Sets the count directly to myCount; a count below 1 removes the goods from the cart, and
     * update() redraws everything.
     */
    public void handlerCarNum(int type, GoodInfoListEntity item, boolean isUpdate, int myCount) {
        GoodInfoListEntity goodsInfo = selectedList.get(Integer.valueOf(item.getGoodsNumId()));
        if (goodsInfo == null && myCount > 0) {
            item.setNum(myCount);
            selectedList.append(Integer.valueOf(item.getGoodsNumId()), item);
        } else {
            item.setNum(myCount);
        }
        if (myCount < 1) {
            selectedList.remove(Integer.valueOf(item.getGoodsNumId()));
        }

        update();
    }

    /**
     * Recomputes count, money, button state and badge from selectedList, then rebuilds the grouped
     * sheet list.
     */
    private void update() {
        int count = selectedList.size();
        int sum = 0;
        totleMoney = 0.0;
        for (int i = 0; i < count; i++) {
            GoodInfoListEntity _item = selectedList.valueAt(i);
            sum += _item.getNum();
            // Each line adds num times price; price goes through its string form into a double.
            totleMoney += Double.parseDouble(_item.getNum() + "") * Double.parseDouble(_item.getGoodsPrice() + "");
        }
        //金额保留两位小数
        DecimalFormat df = new DecimalFormat("0.00");

        if (totleMoney == 0.0) {
            tv_totle_money.setText("总计：￥0.00");
        } else {
            tv_totle_money.setText("总计：￥" + df.format(totleMoney));
        }

        // The submit button is enabled and restyled only while the cart holds at least one
        // distinct goods.
        if (count > 0) {
            ll_submit.setClickable(true);
            ll_submit.setBackgroundResource(R.drawable.cart_buy_abled);
        } else {
            ll_submit.setClickable(false);
            ll_submit.setBackgroundResource(R.drawable.cart_buy_disabled);
        }
        // The count badge is hidden while the cart holds no portions.
        if (sum < 1) {
            tv_totalcount.setVisibility(View.INVISIBLE);
        } else {
            tv_totalcount.setVisibility(View.VISIBLE);
        }
        tv_totalcount.setText(String.valueOf(sum));

        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }

        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }

        // Closes an open sheet once the last goods leave the cart.
        if (bottomSheetLayout.isSheetShowing() && selectedList.size() < 1) {
            bottomSheetLayout.dismissSheet();
        }
        //购物车数据
        HashMap<String, List<GoodInfoListEntity>> tlist = new HashMap<String, List<GoodInfoListEntity>>();
        ArrayList<String> currentlistday = new ArrayList<String>();
        if (selectedList.size() > 0) {
            for (int i = 0; i < selectedList.size(); i++) {
                GoodInfoListEntity goodlistday = selectedList.valueAt(i);
                if (tlist.containsKey(goodlistday.getReceiveDate())) {
                    List<GoodInfoListEntity> list = tlist.get(goodlistday.getReceiveDate());
                    list.add(selectedList.valueAt(i));
                    tlist.put(goodlistday.getReceiveDate(), list);
                } else {
                    List<GoodInfoListEntity> list = new ArrayList<GoodInfoListEntity>();
                    list.add(selectedList.valueAt(i));
                    tlist.put(goodlistday.getReceiveDate(), list);
                    currentlistday.add(goodlistday.getReceiveDate());
                }
            }
            newselectedList.clear();
            for (int i = 0; i < tlist.size(); i++) {
                TopBean topbean = new TopBean();
                topbean.setReceiveDate(tlist.get(currentlistday.get(i)).get(0).getReceiveDate() + " " + tlist.get(currentlistday.get(i)).get(0).getWeek());
                newselectedList.add(topbean);
                List<GoodInfoListEntity> list = tlist.get(currentlistday.get(i));
                for (int j = 0; j < list.size(); j++) {
                    newselectedList.add(list.get(j));
                }
                BottomBean bottombean = new BottomBean();
                newselectedList.add(bottombean);
            }
            // Builds the sheet view once if it was never opened, so productAdapter exists before
            // the notify call below.
            if (newselectedList.size() > 0 && bottomSheet == null) {
                bottomSheet = createBottomSheetView();
            }
            productAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        // Static collections outlive this screen, so they are emptied here to keep the next
        // instance from inheriting the cart.
        cachedatas.clear();
        selectedList.clear();
        newselectedList.clear();
        super.onDestroy();
    }

    /**
     * Sums cart counts on the same date and in the same month as goodbean, then compares them with
     * the quotas of the last chosen date row.
     */
    public static void updateLimitInfo(GoodInfoListEntity goodbean) {
        int count = selectedList.size();
        int daysum = 0;
        int sum = 0;
        for (int i = 0; i < count; i++) {
            GoodInfoListEntity _item = selectedList.valueAt(i);
            if (goodbean.getReceiveDate().equals(_item.getReceiveDate())) {
                daysum += _item.getNum();
            }
            if (goodbean.getReceiveDate().substring(0, 7).equals(_item.getReceiveDate().substring(0, 7))) {
                sum += _item.getNum();
            }
        }
        //判断当天限购
        if (daysum >= dayLimitNum) {
            isDaygoodLimit = true;
        } else {
            isDaygoodLimit = false;
        }
        daylimitCount = dayLimitNum - daysum;
        //判断当月的商品是否超优惠名额mDiscountNum
        monthlimitCount = mDiscountNum - sum;
        if (sum >= mDiscountNum) {
            isMonthgoodLimit = true;
        } else {
            isMonthgoodLimit = false;
        }


    }

    @Override
    public void dialogOK(int type) {
        super.dialogOK(type);
        // Opens the order screen with the list built by the last submit tap; mSubmitList is null
        // before that.
        if (type == 10086) {
            //确认订单
            Intent intent = new Intent(this, SubmitHallMealActivity.class);
            intent.putExtra("type", mealType);
            intent.putParcelableArrayListExtra("selectlist", mSubmitList);
            intent.putExtra("totleMoney", totleMoney);
            startActivity(intent);
        }
    }

    private ArrayList<GoodInfoListEntity> mSubmitList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws after the detail screen whatever its result code, since the static cart may have
        // changed there.
        if (requestCode == 10010) {
            update();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_submit:
                int sum = 0;
                // Copies the cart entries in ascending goods id order, which is the order the
                // order screen receives.
                mSubmitList = new ArrayList<GoodInfoListEntity>();
                HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
                for (int i = 0; i < selectedList.size(); i++) {
                    GoodInfoListEntity goodbean = selectedList.valueAt(i);
                    String thisdate = goodbean.getReceiveDate().substring(0, 7);
                    sum = hashMap.containsKey(thisdate) ? hashMap.get(thisdate) + goodbean.getNum() : goodbean.getNum();
                    hashMap.put(thisdate, sum);
                    mSubmitList.add(goodbean);
                }
                Intent intent = new Intent(this, SubmitHallMealActivity.class);
                intent.putExtra("type", mealType);
                intent.putParcelableArrayListExtra("selectlist", mSubmitList);
                // Sends the total computed by the most recent update().
                intent.putExtra("totleMoney", totleMoney);
                startActivity(intent);
                break;
        }
    }

    /**
     * peekDecorView returns null when the window has no decor yet, and in that case nothing is
     * hidden.
     */
    public static void closeSoftKeyBoard(Activity context) {
        View view = context.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard attached to this window's token.
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
