/*
 * Binds order beans into manager_order_item rows showing the customer, phone, goods, count, unit
 * price, total and order time. The order type picks the icon and whether the goods block is shown.
 * Only the phone field is clickable. It hands its current text to the listener, and the rest of
 * the row has no click handler.
 */
package com.branevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevio.activity.R;
import com.branevio.bean.ManagerOrderBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

/**
 * 类说明： 你的订单适配器
 */
public class ManagerOrderAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<ManagerOrderBean> orders;
	private View itemView;
	private OnItemClickListener listener;
	
	public ManagerOrderAdapter(Context context, ArrayList<ManagerOrderBean> orders, OnItemClickListener listener) {
		this.context = context;
		this.orders = orders;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// A null order list yields an empty list.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// The field keeps only the row inflated last.
		itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.manager_order_item, parent, false);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ManagerOrderViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ManagerOrderViewHolder) {
			ManagerOrderBean order = orders.get(position);
			// Appending "" turns the order type into a string whatever its declared type, so the
			// test below matches both a numeric 1 and "1".
			String type = order.getOrderType() + "";
			// Type "1" hides the goods info and shows the restaurant icon. Any other value shows
			// the goods block with the catering icon. Both branches set both views so recycled
			// rows are reset.
			if(type.equals("1")){
				((ManagerOrderViewHolder) holder).goodsInfo.setVisibility(View.GONE);
				((ManagerOrderViewHolder) holder).typeIcon.setImageResource(R.drawable.order_restaurant);
			}else{
				((ManagerOrderViewHolder) holder).goodsInfo.setVisibility(View.VISIBLE);
				((ManagerOrderViewHolder) holder).typeIcon.setImageResource(R.drawable.order_catering);
			}
			((ManagerOrderViewHolder) holder).userName.setText(order.getUserName() + "");
			((ManagerOrderViewHolder) holder).phone.setText(order.getUserMp() + "");
			((ManagerOrderViewHolder) holder).goodsName.setText(order.getGoodsName() + "");
			((ManagerOrderViewHolder) holder).count.setText("x" + order.getBuyCount());
			((ManagerOrderViewHolder) holder).price.setText("￥" + order.getGoodsPrice());
			((ManagerOrderViewHolder) holder).total.setText("￥" + order.getTransPrice());
			((ManagerOrderViewHolder) holder).orderTime.setText("下单时间: " +  order.getOrderTime());
			((ManagerOrderViewHolder) holder).phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the phone text from the holder at click time and trims it, so the
					// listener receives the number shown on screen, e.g. " 13800 " gives "13800".
					listener.onItemClick(v, ((ManagerOrderViewHolder) holder).phone.getText().toString().trim());
				}
			});
		}
	}

	/**
	 * Holds the lookups for one order row; `goodsInfo` is the block toggled by order type.
	 */
	class ManagerOrderViewHolder extends RecyclerView.ViewHolder {
		TextView userName;
		TextView phone;
		ImageView typeIcon;
		TextView orderTime;
		TextView goodsName;
		TextView price;
		TextView count;
		TextView total;
		TextView timeView;
		RelativeLayout goodsInfo;
		public ManagerOrderViewHolder(View view) {
			super(view);
			userName = (TextView) view.findViewById(R.id.tv_name);
			phone = (TextView) view.findViewById(R.id.tv_phone);
			typeIcon = (ImageView) view.findViewById(R.id.iv_type);
			orderTime = (TextView) view.findViewById(R.id.tv_ordertime);
			goodsName = (TextView) view.findViewById(R.id.tv_goodsName);
			price = (TextView) view.findViewById(R.id.tv_price);
			count = (TextView) view.findViewById(R.id.tv_count);
			total = (TextView) view.findViewById(R.id.tv_totalPrice);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			goodsInfo = (RelativeLayout) view.findViewById(R.id.rl_goodsInfo);
		}
	}
}
