/*
 * Shows refund beans as month_card_item rows, each with a date and a price. Tapping any row calls
 * the shared listener with null data, so the receiver learns only that a row was tapped, not which
 * one. The list is stored by reference and may be null, which shows nothing.
 */
package com.branevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevio.activity.R;
import com.branevio.bean.MonthrefundBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

/**
 * 类说明： 月卡退款适配器
 */
public class MonthRefundAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Context context;
	private ArrayList<MonthrefundBean> refunds;
	private View itemView;
	private OnItemClickListener listener;

	public MonthRefundAdapter(Context context, ArrayList<MonthrefundBean> refunds, OnItemClickListener listener) {
		this.context = context;
		this.refunds = refunds;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// A null list is reported as zero rows.
		return refunds == null ? 0 : refunds.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// Inflates month_card_item, a different resource from monthcard_item used by
		// `MonthCardAdapter`.
		itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.month_card_item, parent, false);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new MonthRefundViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MonthRefundViewHolder) {
			// The listener gets no item data, only the clicked view.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onItemClick(v, null);
				}
			});
			// The `""+` prefixes render null date or price values as "null".
			MonthrefundBean bean = refunds.get(position);
			((MonthRefundViewHolder) holder).date.setText("" + bean.getDate());
			((MonthRefundViewHolder) holder).price.setText("" + bean.getPrice());
		}
	}

	/**
	 * Holds the price and date views of a refund row.
	 */
	class MonthRefundViewHolder extends RecyclerView.ViewHolder {
		TextView price;
		TextView date;
		
		public MonthRefundViewHolder(View view) {
			super(view);
			price = (TextView) view.findViewById(R.id.tv_price);
			date = (TextView) view.findViewById(R.id.tv_date);
		}
	}
}
