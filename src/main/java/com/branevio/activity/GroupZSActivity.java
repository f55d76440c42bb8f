/*
 * Group-buy shop for one pickup point chosen from the cmpsList passed in the intent. showCmps
 * empties the cart and loads that point's goods (request 61). handlerCarNum keeps selectedList and
 * each item's num in step and recomputes totals through update. Submitting sends the cart as JSON
 * (request 62), and on success opens the payment screen with the order details and reloads the
 * goods. Picking another point goes through MyCmpsActivity and returns in onActivityResult.
 */
package com.branevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.branevio.adapter.GoodsAdapter;
import com.branevio.adapter.ProductGroupAdapter;
import com.branevio.bean.GoodsListEntity;
import com.branevio.bean.MyCmpsBean;
import com.branevio.common.http.config.ApiConfig;
import com.branevio.session.UserSession;
import com.branevio.view.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 团购：所选自提点的商品、购物车、下单后去支付
 */
public class GroupZSActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in onCreate, where its isEmpty call needs it to be present.
     */
    private ArrayList<MyCmpsBean> cmpsList;
    /**
     * Index of the shown pickup point in cmpsList, or -1 when the list is empty. submitOrder reads
     * cmpsList at this index.
     */
    private int cmpsPos;
    /**
     * Shared with GoodsAdapter, so it is cleared and refilled in place.
     */
    private ArrayList<GoodsListEntity> goodsList = new ArrayList<GoodsListEntity>();
    /** 购物车，按 goodsId 存放 */
    private SparseArray<GoodsListEntity> selectedList = new SparseArray<GoodsListEntity>();
    private GoodsAdapter goodsAdapter;
    /**
     * Built over selectedList, which holds the cart, and also given goodsAdapter.
     */
    private ProductGroupAdapter productAdapter;
    private TextView tv_cmpsName, tv_cmpsAddress, tv_cartNum, tv_totalPrice, tv_submit, tv_noinfo;
    private View ll_cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_zs);
        ((TextView) findViewById(R.id.tv_title)).setText("" + getIntent().getStringExtra("title"));
        cmpsList = getIntent().getParcelableArrayListExtra("cmpsList");
        cmpsPos = cmpsList.isEmpty() ? -1 : 0;
        tv_cmpsName = (TextView) findViewById(R.id.tv_cmpsName);
        tv_cmpsAddress = (TextView) findViewById(R.id.tv_cmpsAddress);
        tv_cartNum = (TextView) findViewById(R.id.tv_cartNum);
        tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_noinfo = (TextView) findViewById(R.id.tv_noinfo);
        ll_cart = findViewById(R.id.ll_cart);

        RecyclerView rv_goods = (RecyclerView) findViewById(R.id.rv_goods);
        goodsAdapter = new GoodsAdapter(this, goodsList);
        rv_goods.setLayoutManager(new LinearLayoutManager(this));
        rv_goods.setAdapter(goodsAdapter);
        RecyclerView lv_product = (RecyclerView) findViewById(R.id.lv_product);
        productAdapter = new ProductGroupAdapter(this, goodsAdapter, selectedList);
        lv_product.setLayoutManager(new LinearLayoutManager(this));
        lv_product.setAdapter(productAdapter);

        findViewById(R.id.realNameImageViewBack).setOnClickListener(this);
        findViewById(R.id.ll_cmps).setOnClickListener(this);
        tv_cartNum.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        showCmps();
    }

    /** 显示当前自提点，清空购物车并加载其商品 */
    private void showCmps() {
        // Showing a point always empties the cart, even when the same point is reloaded after an
        // order.
        selectedList.clear();
        goodsList.clear();
        goodsAdapter.notifyDataSetChanged();
        productAdapter.notifyDataSetChanged();
        // update runs before the -1 check, so the totals read 0 and submit is disabled even when
        // no point is open.
        update();
        if (cmpsPos == -1) {
            tv_cmpsName.setText("该自提点暂未开放，可切换其他自提点购买");
            tv_cmpsAddress.setText("");
            return;
        }
        tv_cmpsName.setText("" + cmpsList.get(cmpsPos).getSelfName());
        tv_cmpsAddress.setText("" + cmpsList.get(cmpsPos).getAddress());
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[3][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "selfId";
        params[1][1] = cmpsList.get(cmpsPos).getSelfId();
        params[2][0] = "chkValue";
        // chkValue is the upper-cased md5(userId + selfId + key).
        params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("tgGoods/goodsList", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 61, 20000);
    }

    /**
     * type 0 减一，1 加一（库存由调用方检查）；isUpdate 时刷新两个列表
     */
    public void handlerCarNum(int type, GoodsListEntity item, boolean isUpdate) {
        // The count is changed on item, while goodsInfo only tells whether the goodsId is already
        // in the cart. Adding stores item itself under its goodsId.
        GoodsListEntity goodsInfo = selectedList.get(item.getGoodsId());
        if (0 == type) {
            if (goodsInfo != null) {
                // With num 1, decrementing sets it to 0 and removes the cart entry; with num 3 it
                // becomes 2. Decrementing goods that are not in the cart does nothing.
                if (goodsInfo.getNum() < 2) {
                    item.setNum(0);
                    selectedList.remove(item.getGoodsId());
                } else {
                    item.setNum(item.getNum() - 1);
                }
            }
        } else if (1 == type) {
            if (goodsInfo == null) {
                item.setNum(1);
                selectedList.append(item.getGoodsId(), item);
            } else {
                item.setNum(item.getNum() + 1);
            }
        }
        // With false, the lists are not refreshed here, but the totals below are always
        // recomputed.
        if (isUpdate) {
            goodsAdapter.notifyDataSetChanged();
            productAdapter.notifyDataSetChanged();
        }
        update();
    }

    /** 合计件数、金额，购物车为空时不能下单 */
    private void update() {
        int count = 0;
        double totleMoney = 0.0;
        for (int i = 0; i < selectedList.size(); i++) {
            GoodsListEntity item = selectedList.valueAt(i);
            count += item.getNum();
            // goodsPrice is a decimal string: 2 × "3.50" plus 1 × "1.20" gives 8.2, shown as 8.20.
            // A price that does not parse throws NumberFormatException.
            totleMoney += item.getNum() * Double.parseDouble(item.getGoodsPrice());
        }
        tv_cartNum.setText("" + count);
        tv_totalPrice.setText("总计：￥" + new DecimalFormat("0.00").format(totleMoney));
        tv_submit.setEnabled(count > 0);
        // An empty cart hides the cart panel; only tapping the count opens it again.
        if (count == 0) {
            ll_cart.setVisibility(View.GONE);
        }
    }

    private void submitOrder() {
        JSONArray goods = new JSONArray();
        try {
            for (int i = 0; i < selectedList.size(); i++) {
                JSONObject line = new JSONObject();
                // Produces a JSON array such as [{"goodsId":..,"num":..}] with one entry per cart
                // key.
                line.put("goodsId", selectedList.valueAt(i).getGoodsId());
                line.put("num", selectedList.valueAt(i).getNum());
                goods.put(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.getInstance().show(this, "加载中，请稍候");
        String[][] params = new String[4][2];
        params[0][0] = "userId";
        params[0][1] = UserSession.getInstance().getUserId();
        params[1][0] = "selfId";
        params[1][1] = cmpsList.get(cmpsPos).getSelfId();
        params[2][0] = "goodsList";
        params[2][1] = goods.toString();
        params[3][0] = "chkValue";
        // The signature covers userId and selfId only, not the goods list.
        params[3][1] = md5(params[0][1] + params[1][1] + ApiConfig.SIGN_KEY).toUpperCase();
        sendAsyncHttpRequestPayUrl("tgGoods/submitOrder", ApiConfig.BASE_URL, getHttpParams(params), "post", null, 62, 20000);
    }

    @Override
    public void onExchange(HashMap<String, String> map, int which) {
        LoadingDialog.getInstance().dismiss();
        if (!"200".equals(map.get("code"))) {
            showDialogOK(this, "" + map.get("message"), "提示", 100, "确认");
            return;
        }
        try {
            if (which == 61) {
                // Gson turns the data text into entities. Missing data gives a null list, which
                // leaves the goods list empty.
                List<GoodsListEntity> list = new Gson().fromJson(map.get("data"), new TypeToken<List<GoodsListEntity>>() {
                }.getType());
                goodsList.clear();
                if (list != null) {
                    goodsList.addAll(list);
                }
                goodsAdapter.notifyDataSetChanged();
                tv_noinfo.setVisibility(goodsList.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (which == 62) {
                JSONObject data = new JSONObject(map.get("data"));
                // The payment screen gets the order id, amount and date from the reply, and the
                // buyer's name and phone from the session.
                Intent intent = new Intent(this, PaywaysActivity1.class);
                intent.putExtra("orderId", data.optString("orderId"));
                intent.putExtra("transPrice", data.optString("transPrice"));
                intent.putExtra("userName", UserSession.getInstance().getUserName());
                intent.putExtra("userMp", UserSession.getInstance().getPhone());
                intent.putExtra("date", data.optString("date"));
                // After payment starts, showCmps also empties the cart, so coming back shows an
                // empty cart.
                startActivity(intent);
                showCmps();   // the goods again, with the stock the order took
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realNameImageViewBack:
                finish();
                break;
            case R.id.ll_cmps:
                Intent intent = new Intent(this, MyCmpsActivity.class);
                intent.putParcelableArrayListExtra("cmpsList", cmpsList);
                intent.putExtra("cmpsPos", cmpsPos);
                // The chosen position comes back through onActivityResult, which checks the result
                // code rather than this request code.
                startActivityForResult(intent, 10086);
                break;
            case R.id.tv_cartNum:
                // The cart panel toggles only while the cart has items.
                if (selectedList.size() > 0) {
                    ll_cart.setVisibility(ll_cart.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                break;
            case R.id.tv_submit:
                if (selectedList.size() > 0) {
                    submitOrder();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 10086 is handled. Returning the same position keeps the current cart and
        // goods.
        if (resultCode == 10086 && data != null) {
            int pos = data.getIntExtra("cmpsPos", cmpsPos);
            if (pos != cmpsPos) {
                cmpsPos = pos;
                showCmps();
            }
        }
    }
}
