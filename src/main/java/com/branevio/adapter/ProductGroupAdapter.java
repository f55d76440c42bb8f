/*
 * Shows goods held in a `SparseArray` as product_group_item rows with name, price, chosen count
 * and image, plus add and remove buttons. Rows are read by index with `valueAt`, not by key. Each
 * button sends the row's entity to the owning activity's `handlerCarNum`. It then refreshes both
 * the paired `GoodsAdapter` and this adapter so that rows are rebound with the new count. Adding
 * is allowed only while stock permits; otherwise a toast reports the stock level.
 */
package com.branevio.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.branevio.activity.GroupZSActivity;
import com.branevio.activity.R;
import com.branevio.bean.GoodsListEntity;
import com.branevio.utils.ToastUtil;

public class ProductGroupAdapter extends RecyclerView.Adapter {

	/**
	 * The activity whose `handlerCarNum` each button calls with the row's entity.
	 */
	private GroupZSActivity activity;
	private SparseArray<GoodsListEntity> goodsList;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * A second adapter that is refreshed after every add or remove.
	 */
	GoodsAdapter adapter;

	public ProductGroupAdapter(GroupZSActivity mActivity, GoodsAdapter adapter,
			SparseArray<GoodsListEntity> items) {
		this.adapter = adapter;
		this.activity = mActivity;
		this.goodsList = items;
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_load_big).showImageForEmptyUri(R.drawable.img_load_big)
				.showImageOnFail(R.drawable.img_load_big).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * Inflates with the parent for layout params but does not attach, since RecyclerView adds the
	 * view itself.
	 */
	private View inflateItem(ViewGroup parent, int type) {
		return LayoutInflater.from(parent.getContext()).inflate(type, parent,
				false);
	}

	@Override
	public int getItemCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		// `viewType` is ignored; every row uses the same product layout.
		return createProductHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The cast holds because `createProductHolder` is the only place holders are created.
		bindHolder((BaseViewHolder) viewHolder, position);
	}

	public void bindHolder(BaseViewHolder holder, int position) {
		// `valueAt` takes the index in key order, so position 0 is the entry with the smallest
		// key, not key 0.
		holder.bind(goodsList.valueAt(position), position);
	}

	public BaseViewHolder createProductHolder(ViewGroup viewGroup,
			int viewType) {
		View v = inflateItem(viewGroup, R.layout.product_group_item);
		v.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ProductViewHolder(v);
	}

	/**
	 * Binds one goods entity and wires its add and remove buttons.
	 */
	public class ProductViewHolder extends BaseViewHolder<GoodsListEntity> {
		TextView nameView;
		TextView priceView;
		ImageView addButton;
		ImageView removeButton;
		TextView countView;
		ImageView iconView;

		public ProductViewHolder(View v) {
			super(v);
			nameView = (TextView) v.findViewById(R.id.tv_name);
			priceView = (TextView) v.findViewById(R.id.tv_price);
			addButton = (ImageView) v.findViewById(R.id.iv_add);
			removeButton = (ImageView) v.findViewById(R.id.iv_remove);
			iconView = (ImageView) v.findViewById(R.id.iv_goodsIcon);
			countView = (TextView) v.findViewById(R.id.tv_count);
		}

		@Override
		public void bind(GoodsListEntity item, final int position) {
			nameView.setText(item.getGoodsName() + "");
			countView.setText(item.getNum() + "");
			priceView.setText("￥" + item.getGoodsPrice());
			// The count and stock are snapshots from bind time. The click handler compares against
			// them, which is why both adapters are refreshed after each change so the next click
			// sees the new count.
			final int num = item.getNum();
			// The stock arrives as a string; a non-numeric value makes `Integer.valueOf` throw
			// during binding.
			final int stockNum = Integer.valueOf(item.getStockNum());
			if (item.getImageUrl1() != null) {
				imageLoader.displayImage(
						item.getImageUrl1(), iconView, displayOptions);
			}
			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// a stock of 0..num means nothing more can be added
					if (stockNum < 0 || stockNum > num) {
						// Passes 1 and the entity looked up again by `position`, then refreshes
						// both lists.
						activity.handlerCarNum(1,
								goodsList.valueAt(position), true);
						adapter.notifyDataSetChanged();
						ProductGroupAdapter.this.notifyDataSetChanged();
					} else {
						ToastUtil.show(activity, "该商品库存"+stockNum+"份", Toast.LENGTH_LONG);
					}
				}
			});
			removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing has no lower-bound check here; it passes 0 with the entity and
					// leaves any limit to `handlerCarNum`.
					activity.handlerCarNum(0,
							goodsList.valueAt(position), true);
					adapter.notifyDataSetChanged();
					ProductGroupAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Generic holder contract: subclasses fill their views from one data item and its position.
	 */
	public abstract class BaseViewHolder<DATA> extends RecyclerView.ViewHolder {
		public BaseViewHolder(View v) {
			super(v);
		}

		public abstract void bind(DATA data, int position);
	}
}
