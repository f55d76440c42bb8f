/*
 * Feeds the group-buy goods list of GroupZSActivity. Each row shows name, price, quantity and an
 * optional sold/remaining text, whose parts depend on two UserSession flags. The plus and minus
 * buttons do not change the quantity themselves; they call activity.handlerCarNum with 1 or 0, and
 * that method owns the cart state. The plus button refuses when the stock is non-negative and the
 * quantity has already reached it.
 */
package com.branevio.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branevio.activity.GroupZSActivity;
import com.branevio.activity.R;
import com.branevio.bean.GoodsListEntity;
import com.branevio.session.UserSession;
import com.branevio.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 团购商品列表：加减数量，数量不超过库存（库存 -1 为不限）
 */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {

    private GroupZSActivity activity;
    private ArrayList<GoodsListEntity> goodsList;
    /**
     * Built once and shared by all rows: one placeholder image for loading, empty URI and failure,
     * memory and disk caching, and RGB_565 bitmaps.
     */
    private DisplayImageOptions displayOptions;

    public GoodsAdapter(GroupZSActivity activity, ArrayList<GoodsListEntity> goodsList) {
        this.activity = activity;
        this.goodsList = goodsList;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_load_big)
                .showImageForEmptyUri(R.drawable.img_load_big).showImageOnFail(R.drawable.img_load_big)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getItemCount() {
        // goodsList must be non-null.
        return goodsList.size();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_goods_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        final GoodsListEntity item = goodsList.get(position);
        holder.nameView.setText(item.getGoodsName() + "");
        holder.priceView.setText("￥" + item.getGoodsPrice());
        holder.countView.setText(item.getNum() + "");
        // At quantity 0 the count and minus button are INVISIBLE rather than GONE, so the row
        // keeps its layout.
        int visible = item.getNum() > 0 ? View.VISIBLE : View.INVISIBLE;
        holder.countView.setVisibility(visible);
        holder.removeButton.setVisibility(visible);
        // Integer.valueOf throws NumberFormatException if the stock string is not an integer; a
        // negative value such as -1 means unlimited stock.
        final int stockNum = Integer.valueOf(item.getStockNum());
        String stock = "";
        // The parts combine: with both flags "1", sold 5 and stock 3 give "已售5剩余3". With only the
        // stock flag set and stock -1, the text is empty.
        if ("1".equals(UserSession.getInstance().getTgSaledShow())) {
            stock = "已售" + item.getSaledNum();
        }
        if ("1".equals(UserSession.getInstance().getTgStockShow()) && stockNum >= 0) {
            stock += "剩余" + stockNum;
        }
        holder.stockView.setText(stock);
        // With a null URL no image load starts and the icon view is left as it was.
        if (item.getImageUrl1() != null) {
            ImageLoader.getInstance().displayImage(item.getImageUrl1(), holder.iconView, displayOptions);
        }
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With stock 3 and quantity 2, adding is allowed. At quantity 3 the toast
                // "该商品库存3份" appears instead. Stock -1 always allows adding.
                if (stockNum < 0 || stockNum > item.getNum()) {
                    activity.handlerCarNum(1, item, true);
                } else {
                    ToastUtil.show(activity, "该商品库存" + stockNum + "份", Toast.LENGTH_LONG);
                }
            }
        });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No lower bound is checked here; the minus button is only visible while the
                // quantity is above 0.
                activity.handlerCarNum(0, item, true);
            }
        });
    }

    /**
     * Static, so holders keep no reference to the adapter; the views are looked up once per
     * holder.
     */
    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, priceView, stockView, countView;
        ImageView iconView, addButton, removeButton;

        GoodsViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_goodsName);
            priceView = (TextView) v.findViewById(R.id.tv_price);
            stockView = (TextView) v.findViewById(R.id.tv_stoke);
            countView = (TextView) v.findViewById(R.id.tv_count);
            iconView = (ImageView) v.findViewById(R.id.iv_goodsIcon);
            addButton = (ImageView) v.findViewById(R.id.iv_add);
            removeButton = (ImageView) v.findViewById(R.id.iv_remove);
        }
    }
}
