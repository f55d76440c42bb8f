/*
 * Shows the goods of an OptionalMealActivity in a list and lets the user change each item's
 * quantity, sending every change back through the activity. getView builds a new row on every call
 * and fills it from the GoodInfoListEntity at that position and from the show-sold and show-stock
 * flags in UserSession. It wires the add and remove buttons and a quantity EditText. Before any
 * increase the code calls activity.updateLimitInfo and only then reads the activity's
 * isMonthgoodLimit and isDaygoodLimit flags. Cart changes go to activity.handlerCarNum with code 1
 * from add, 0 from remove and 2 with an explicit count from typed input, and activity.editItemPos
 * records which row's input to refocus after a redraw.
 */
package com.branevio.adapter;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.branevio.activity.OptionalMealActivity;
import com.branevio.activity.R;
import com.branevio.bean.GoodInfoListEntity;
import com.branevio.session.UserSession;
import com.branevio.utils.ToastUtil;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.List;

public class OptionalGoodsAdapter extends BaseAdapter {
    /**
     * Owning activity: the adapter calls its cart and limit methods, reads its public limit fields
     * and writes editItemPos.
     */
    private OptionalMealActivity activity;
    /**
     * Listeners look the entity up by position in this list when clicked or typed into, not when
     * the row was bound.
     */
    private List<GoodInfoListEntity> goodsList;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private OnItemClickListener itemClickListener;

    public OptionalGoodsAdapter(OptionalMealActivity activity, List<GoodInfoListEntity> goodsList, OnItemClickListener listener) {
        this.activity = activity;
        this.goodsList = goodsList;
        imageLoader = ImageLoader.getInstance();
        // One placeholder serves for loading, an empty URI and failure. Images are cached in
        // memory and on disk and decoded to RGB_565, which uses two bytes per pixel and drops
        // alpha.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_load_big)
                .showImageForEmptyUri(R.drawable.img_load_big).showImageOnFail(R.drawable.img_load_big).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        // No null check here, so the list must be set before the adapter is attached to a view.
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a row is inflated on every call, so each row gets its own
        // holder and watcher and never shows a previous item's state. With a null parent, the
        // layout params on the XML root are not applied.
        convertView = LayoutInflater.from(activity).inflate(R.layout.optional_goods_item, null);

        final GoodsViewHolder holder = new GoodsViewHolder();
        holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods);
        holder.removeButton = (ImageView) convertView.findViewById(R.id.iv_remove);
        holder.addButton = (ImageView) convertView.findViewById(R.id.iv_add);
        holder.goodsNameText = (TextView) convertView.findViewById(R.id.tv_goodsName);
        holder.stockText = (TextView) convertView.findViewById(R.id.tv_stoke);
        holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
        holder.numEdit = (EditText) convertView.findViewById(R.id.tv_acount);
        holder.saleOverText = (TextView) convertView.findViewById(R.id.tv_saleover);
        holder.changeNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_changenum);
        holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);

        final GoodInfoListEntity entity = goodsList.get(position);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position as text, such as "3", rather than the entity.
                itemClickListener.onItemClick(v,position+"");
            }
        });
        if (goodsList.get(position).getImageUrl2() != null) {
            imageLoader.displayImage(entity.getImageUrl2(), holder.goodsImage, displayOptions);
        }
        holder.goodsNameText.setText(entity.getGoodsName() + "");
        holder.priceText.setText("￥" + entity.getGoodsPrice());

        // Only four flag combinations are handled; any other value leaves stockText as inflated. A
        // currentNum of "-1" shows only the sold count. Example: sold 12 and currentNum "5" give
        // 已售12剩余5.
        if (UserSession.getInstance().getShowSoldFlag().equals("1") && UserSession.getInstance().getShowStockFlag().equals("1")) {
            holder.stockText.setVisibility(View.VISIBLE);
            if (!entity.getCurrentNum().equals("-1")) {
                holder.stockText.setText("已售" + entity.getSaleNum() + "剩余" + entity.getCurrentNum());
            } else {
                holder.stockText.setText("已售" + entity.getSaleNum());
            }
        } else if (UserSession.getInstance().getShowSoldFlag().equals("0") && UserSession.getInstance().getShowStockFlag().equals("0")) {
            holder.stockText.setVisibility(View.INVISIBLE);
        } else if (UserSession.getInstance().getShowSoldFlag().equals("1") && UserSession.getInstance().getShowStockFlag().equals("0")) {
            holder.stockText.setVisibility(View.VISIBLE);
            holder.stockText.setText("已售" + entity.getSaleNum());
        } else if (UserSession.getInstance().getShowSoldFlag().equals("0") && UserSession.getInstance().getShowStockFlag().equals("1")) {
            if (!entity.getCurrentNum().equals("-1")) {
                holder.stockText.setVisibility(View.VISIBLE);
                holder.stockText.setText("剩余" + entity.getCurrentNum());
            } else {
                holder.stockText.setVisibility(View.INVISIBLE);
            }
        }


        // Re-decides visibility from stock. A parsed count above 0, or "-1", shows the quantity
        // controls and hides the sold-out label. Anything else, such as "0", shows the sold-out
        // label and hides the controls and the stock text. An empty currentNum skips this block
        // and keeps the visibility set above.
        if (!TextUtils.isEmpty(entity.getCurrentNum())) {
            if (Integer.valueOf(entity.getCurrentNum()) > 0 || entity.getCurrentNum().equals("-1")) {
                holder.changeNumLayout.setVisibility(View.VISIBLE);
                // The condition is false exactly for sold "0" with stock "0", and for sold "0"
                // with stock "1" when currentNum is "-1". These are the cases the chain above
                // hides; otherwise stockText is shown.
                if ((!UserSession.getInstance().getShowSoldFlag().equals("0") || !UserSession.getInstance().getShowStockFlag().equals("1") || !entity.getCurrentNum().equals("-1")) &&
                        (!UserSession.getInstance().getShowSoldFlag().equals("0") || !UserSession.getInstance().getShowStockFlag().equals("0"))) {
                    holder.stockText.setVisibility(View.VISIBLE);
                } else {
                    holder.stockText.setVisibility(View.INVISIBLE);
                }
                holder.saleOverText.setVisibility(View.GONE);

            } else {
                holder.saleOverText.setVisibility(View.VISIBLE);
                holder.changeNumLayout.setVisibility(View.GONE);
                holder.stockText.setVisibility(View.GONE);
            }
        }
        // Set before the TextWatcher is added, so this binding does not fire afterTextChanged.
        holder.numEdit.setText("" + entity.getNum());

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before the two limit flags are read, so the checks below see whatever it
                // sets for this item.
                activity.updateLimitInfo(goodsList.get(position));
                if (activity.isMonthgoodLimit) {
                    ToastUtil.show(activity, "本月购买次数已用完", Toast.LENGTH_LONG);
                } else if (activity.isDaygoodLimit) {
                    ToastUtil.show(activity, "当日限购" + activity.dayLimitNumStr + "份，已达当日购买上限", Toast.LENGTH_LONG);
                } else {
                    // Adding is allowed while the count is below the parsed stock, or when stock
                    // is "-1". Integer.valueOf("-1") is -1, so the first test fails and the second
                    // decides. Example: num 4 with currentNum "4" shows the over-stock toast.
                    if ((goodsList.get(position).getNum() < Integer.valueOf(goodsList.get(position).getCurrentNum()))
                            || goodsList.get(position).getCurrentNum().equals("-1")) {
                        activity.getSelectedItemCountById(Integer.valueOf(goodsList.get(position).getGoodsNumId()));
                        activity.handlerCarNum(1, goodsList.get(position), true);

                    } else {
                        ToastUtil.show(activity, "您购买的商品已超过库存上限", Toast.LENGTH_LONG);
                    }
                }
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getSelectedItemCountById(Integer.valueOf(goodsList.get(position).getGoodsNumId()));
                activity.handlerCarNum(0, goodsList.get(position), true);
            }
        });

        // 恢复正在编辑的数量输入框的焦点
        if (activity.editItemPos != -1 && activity.editItemPos == position) {
            // Every redraw builds a new EditText, so the row named by editItemPos (set by the
            // watcher below) gets focus back, with the cursor placed after the trimmed text.
            holder.numEdit.requestFocus();
            holder.numEdit.setSelection(holder.numEdit.getText().toString().trim().length());
        }
        holder.numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Recorded before parsing, so even input that fails to parse marks this row
                    // for refocus.
                    activity.editItemPos = position;
                    int tempNum = 0;
                    // Empty or non-numeric text throws here; the catch below swallows it and
                    // nothing further changes.
                    int num = Integer.parseInt(s.toString());
                    // The item's count is zeroed before the limit check. The typed value reaches
                    // the cart only through the handlerCarNum calls below.
                    goodsList.get(position).setNum(tempNum);
                    activity.updateLimitInfo(goodsList.get(position));
                    if (activity.isMonthgoodLimit && num > 0) {
                        // This setText re-enters afterTextChanged with "0", which passes both
                        // limit guards. With non-negative caps and stock, it ends in
                        // handlerCarNum(2, item, true, 0).
                        holder.numEdit.setText("0");
                        ToastUtil.show(activity, "本月购买次数已用完", Toast.LENGTH_LONG);
                        return;
                    }
                    if (activity.isDaygoodLimit && num > 0) {
                        holder.numEdit.setText("0");
                        ToastUtil.show(activity, "当日限购" + activity.dayLimitNumStr + "份，已达当日购买上限", Toast.LENGTH_LONG);
                        return;
                    }
                    // Caps are applied in turn, each one already sending a count to the cart, and
                    // num keeps the clamped value. Example: typed 10, monthlimitCount 5,
                    // daylimitCount 3, stock "8" give calls with 5, then 3, then 3 again from the
                    // stock check, with two toasts.
                    if (num > activity.monthlimitCount) {
                        activity.handlerCarNum(2, goodsList.get(position), true, activity.monthlimitCount);
                        num = activity.monthlimitCount;
                        ToastUtil.show(activity, "当月限购" + activity.monthlimitCount + "份", Toast.LENGTH_LONG);
                    }
                    if (num > activity.daylimitCount) {
                        activity.handlerCarNum(2, goodsList.get(position), true, activity.daylimitCount);
                        num = activity.daylimitCount;
                        ToastUtil.show(activity, "当日限购" + activity.dayLimitNumStr + "份", Toast.LENGTH_LONG);
                    }
                    // A currentNum of "-1" means no stock limit. Integer.valueOf parses it before
                    // the equals check, so it does not throw. A num up to the stock is taken as
                    // typed; above it, the count is set to the stock and the over-stock toast shows.
                    if (num <= Integer.valueOf(goodsList.get(position).getCurrentNum()) || goodsList.get(position).getCurrentNum().equals("-1")) {
                        activity.handlerCarNum(2, goodsList.get(position), true, num);
                    } else {
                        ToastUtil.show(activity, "您购买的商品已超过库存上限", Toast.LENGTH_LONG);
                        activity.handlerCarNum(2, goodsList.get(position), true, Integer.valueOf(goodsList.get(position).getCurrentNum()));
                    }
                } catch (Exception e) {
                }
            }
        });

        return convertView;
    }

    /**
     * A new holder is made per row and kept only through the listeners that capture it; it is not
     * stored as the view's tag.
     */
    class GoodsViewHolder {
        ImageView goodsImage, removeButton, addButton;
        TextView goodsNameText, stockText, priceText;
        EditText numEdit;
        TextView saleOverText;
        LinearLayout changeNumLayout, contentLayout;
    }
}
