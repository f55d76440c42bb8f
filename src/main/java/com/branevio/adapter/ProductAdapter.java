/*
 * Shows a cart grouped by delivery date, from one mixed list in which TopBean entries become date
 * headers, BottomBean entries become group footers, and every other entry is drawn as a product
 * row. The row type is chosen by the class of each entry, so the order of the list alone decides
 * the grouping. The plus and minus buttons change quantities through static methods and flags on
 * OptionalMealActivity, then ask the hosting GoodsDetailActivity to redraw its bottom bar. The
 * adapter does not notify itself after a change.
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

import com.branevio.activity.GoodsDetailActivity;
import com.branevio.activity.OptionalMealActivity;
import com.branevio.activity.R;
import com.branevio.bean.BottomBean;
import com.branevio.bean.GoodInfoListEntity;
import com.branevio.bean.TopBean;
import com.branevio.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 商品详情页购物车（按日期分组：TopBean 日期头、GoodInfoListEntity 商品、BottomBean 分组尾）
 */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_PRODUCT = 2;

    private GoodsDetailActivity activity;
    /**
     * This list holds TopBean, BottomBean and GoodInfoListEntity objects mixed together, in
     * display order.
     */
    private ArrayList<Object> items;
    private DisplayImageOptions displayOptions;

    public ProductAdapter(GoodsDetailActivity activity, ArrayList<Object> items) {
        this.activity = activity;
        this.items = items;
        // The same placeholder image is used while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, decoded as RGB_565 and scaled exactly to the
        // view.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_load_big)
                .showImageForEmptyUri(R.drawable.img_load_big).showImageOnFail(R.drawable.img_load_big)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any class other than TopBean and BottomBean falls through to TYPE_PRODUCT.
        Object object = items.get(position);
        if (object instanceof TopBean) {
            return TYPE_HEADER;
        } else if (object instanceof BottomBean) {
            return TYPE_FOOTER;
        }
        return TYPE_PRODUCT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.submit_order_top
                : viewType == TYPE_FOOTER ? R.layout.submit_order_bottom : R.layout.product_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // This replaces the params from inflation so every row fills the list's width, whatever
        // the root of the layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so headers and footers use an empty anonymous
        // subclass, since they have no views to cache.
        return viewType == TYPE_PRODUCT ? new ProductViewHolder(view) : new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footers need no data, so a BottomBean falls through both branches untouched. Product
        // rows cast the entry to GoodInfoListEntity.
        Object object = items.get(position);
        if (object instanceof TopBean) {
            ((TextView) holder.itemView.findViewById(R.id.tv_recievedata)).setText(((TopBean) object).getReceiveDate());
        } else if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind((GoodInfoListEntity) object);
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, priceText, countText;
        ImageView addButton, removeButton, goodsIcon;

        ProductViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            addButton = (ImageView) itemView.findViewById(R.id.iv_add);
            removeButton = (ImageView) itemView.findViewById(R.id.iv_remove);
            goodsIcon = (ImageView) itemView.findViewById(R.id.iv_goodsIcon);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
        }

        /**
         * Price and count are shown exactly as stored, and the count comes from goods.getNum().
         * The image is only requested when imageUrl1 is not null.
         */
        void bind(final GoodInfoListEntity goods) {
            nameText.setText("" + goods.getGoodsName());
            countText.setText("" + goods.getNum());
            priceText.setText("" + goods.getGoodsPrice());
            if (goods.getImageUrl1() != null) {
                ImageLoader.getInstance().displayImage(goods.getImageUrl1(), goodsIcon, displayOptions);
            }
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateLimitInfo runs first so the static month and day limit flags checked
                    // next reflect this goods item.
                    OptionalMealActivity.updateLimitInfo(goods);
                    // The checks run in a fixed order: monthly limit, then daily limit, then
                    // stock. Only the first limit that is hit is reported.
                    if (OptionalMealActivity.isMonthgoodLimit) {
                        ToastUtil.show(activity, "本月购买次数已用完", Toast.LENGTH_LONG);
                    } else if (OptionalMealActivity.isDaygoodLimit) {
                        ToastUtil.show(activity, "当日限购" + OptionalMealActivity.dayLimitNumStr + "份，已达当日购买上限", Toast.LENGTH_LONG);
                    } else if (goods.getCurrentNum().equals("-1") || goods.getNum() < Integer.valueOf(goods.getCurrentNum())) {
                        // The first argument is 1 here and 0 in the remove handler. setBottomData
                        // then refreshes the activity's bottom area after the count changes.
                        OptionalMealActivity.handlerCarNumDetail(1, goods, 0);
                        activity.setBottomData();
                    } else {
                        ToastUtil.show(activity, "您购买的商品已超过库存上限", Toast.LENGTH_LONG);
                    }
                }
            });
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing runs no limit or stock checks before changing the count.
                    OptionalMealActivity.handlerCarNumDetail(0, goods, 0);
                    activity.setBottomData();
                }
            });
        }
    }
}
