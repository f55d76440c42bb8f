/*
 * Shows the order about to be submitted as a RecyclerView of mixed rows taken from one list of
 * objects. A TopBean gives a header with the receive date, a GoodInfoListEntity gives a product
 * row, and a BottomBean gives a footer that binds nothing. getItemViewType picks the row type from
 * each element's class, createHolder inflates the matching layout, and bindItem passes the element
 * to that holder's bind. Product rows change the cart through the same OptionalMealActivity calls
 * as the goods list: updateLimitInfo before the limit flags are read, then handlerCarNum with code
 * 1 to add or 0 to remove. A removal also redraws the goods list adapter and this one.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.branevio.activity.OptionalMealActivity;
import com.branevio.activity.R;
import com.branevio.bean.BottomBean;
import com.branevio.bean.GoodInfoListEntity;
import com.branevio.bean.TopBean;
import com.branevio.utils.ToastUtil;

import java.util.ArrayList;

/**
 * RecyclerView Adapter  类型,商品信息
 */
public class SubmitOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each element's class decides its row type, so anything that is not a TopBean or BottomBean
     * must be a GoodInfoListEntity, or its bind fails on the cast.
     */
    private ArrayList<Object> items;

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    private OptionalMealActivity activity;
    /**
     * Notified after a removal so the goods list shows the new count.
     */
    OptionalGoodsAdapter goodsAdapter;

    public SubmitOrderAdapter(OptionalMealActivity activity, OptionalGoodsAdapter adapter, ArrayList<Object> items) {
        this.goodsAdapter = adapter;
        this.activity = activity;
        this.items = items;
        imageLoader = ImageLoader.getInstance();
        // Same image settings as the goods list: one placeholder for loading, an empty URI and
        // failure, caching in memory and on disk, and RGB_565 decoding.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_load_big)
                .showImageForEmptyUri(R.drawable.img_load_big).showImageOnFail(R.drawable.img_load_big).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * 绑定我的layout
     *
     * @param parent
     * @param xml
     * @return
     */
    private View inflateItem(ViewGroup parent, int xml) {
        // Inflating against parent without attaching gives the row the parent's kind of layout
        // params; createHolder then replaces them.
        return LayoutInflater.from(parent.getContext()).inflate(xml, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    public final static int TYPE_HEADER = 0;
    public final static int TYPE_FOOTER = 1;
    public final static int TYPE_PRODUCT = 2;

    /**
     * 通过condition判断走哪个TYPE
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Example: a list of a TopBean, two goods and a BottomBean yields types 0, 2, 2, 1.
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

        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast is to the raw BaseViewHolder, so bind is an unchecked call. The holder's typed
        // bind casts the element at run time and throws ClassCastException if it has the wrong
        // class.
        bindItem((BaseViewHolder) holder, position);
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    /**
     * 将视图绑定起来
     *
     * @param parent
     * @param viewType
     * @return
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER: {
                View view = inflateItem(parent, R.layout.submit_order_top);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new TopViewHolder(view);
            }
            case TYPE_FOOTER: {
                View view = inflateItem(parent, R.layout.submit_order_bottom);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new BottomViewHolder(view);
            }
            case TYPE_PRODUCT: {
                View view = inflateItem(parent, R.layout.product_item);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ProductViewHolder(view);
            }
            default:
                break;
        }
        // Reached only for a viewType outside 0 to 2, which getItemViewType never returns.
        return null;
    }

    /**
     * 各类型 ViewHolder 的抽象基类
     *
     * @param <DATA>
     */
    public abstract class BaseViewHolder<DATA> extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(DATA data, int position);//绑定数据
    }

    public class TopViewHolder extends BaseViewHolder<TopBean> {
        TextView dateText;

        public TopViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_recievedata);
        }

        @Override
        public void bind(TopBean data, int position) {
            dateText.setText(data.getReceiveDate());
        }
    }

    public class ProductViewHolder extends BaseViewHolder<GoodInfoListEntity> {
        /**
         * Replaced on each bind. The button listeners read it when clicked, so they act on the
         * last item bound to this holder.
         */
        GoodInfoListEntity currentGoods;
        TextView nameText, priceText, countText;
        ImageView addButton, removeButton, goodsIcon;


        public ProductViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            addButton = (ImageView) itemView.findViewById(R.id.iv_add);
            removeButton = (ImageView) itemView.findViewById(R.id.iv_remove);
            goodsIcon = (ImageView) itemView.findViewById(R.id.iv_goodsIcon);
            countText = (TextView) itemView.findViewById(R.id.tv_count);

        }

        @Override
        public void bind(GoodInfoListEntity data, final int position) {
            // Reads the element from items again rather than using data; bindItem passes the same
            // object as both.
            currentGoods = (GoodInfoListEntity) items.get(position);
            nameText.setText("" + currentGoods.getGoodsName());
            countText.setText("" + currentGoods.getNum());
            priceText.setText("" + currentGoods.getGoodsPrice());
            // Only a non-null first image URL is loaded.
            if (currentGoods.getImageUrl1() != null) {
                imageLoader.displayImage(((GoodInfoListEntity) items.get(position)).getImageUrl1(), goodsIcon, displayOptions);
            }
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the goods list: updateLimitInfo first, then the month flag,
                    // then the day flag.
                    activity.updateLimitInfo(currentGoods);
                    if (activity.isMonthgoodLimit) {
                        ToastUtil.show(activity, "本月购买次数已用完", Toast.LENGTH_LONG);
                    } else if (activity.isDaygoodLimit) {
                        ToastUtil.show(activity, "当日限购" + activity.dayLimitNumStr + "份，已达当日购买上限", Toast.LENGTH_LONG);
                    } else {
                        // An increase is allowed while the count is below the parsed stock, or
                        // when stock is "-1", meaning unlimited.
                        if ((currentGoods.getNum() < Integer.valueOf(currentGoods.getCurrentNum()))
                                || currentGoods.getCurrentNum().equals("-1")) {
                            // If the activity reports fewer than one selected for this goods id
                            // before the add, the remove button and the count are made visible.
                            if (activity.getSelectedItemCountById(Integer.valueOf(currentGoods.getGoodsNumId())) < 1) {
                                removeButton.setVisibility(View.VISIBLE);
                                countText.setVisibility(View.VISIBLE);
                            }
                            activity.handlerCarNum(1, currentGoods, true);
                        } else {
                            ToastUtil.show(activity, "您购买的商品已超过库存上限", Toast.LENGTH_LONG);
                        }
                    }
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time, then redraws both lists so their
                    // counts stay in step.
                    activity.handlerCarNum(0, (GoodInfoListEntity) items.get(position), true);
                    goodsAdapter.notifyDataSetChanged();
                    SubmitOrderAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    public class BottomViewHolder extends BaseViewHolder<BottomBean> {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The footer shows only its layout, so there is nothing to set here.
         */
        @Override
        public void bind(BottomBean data, int position) {

        }
    }
}
