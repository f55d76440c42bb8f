/*
 * Lists month-card beans in monthcard_item rows with the card name, total amount and dining days.
 * The `payed` flag chooses the state icon and whether a refund block with refund amount and days
 * is shown. A tap on a row goes to the listener with null data, so the receiver learns only that a
 * row was tapped, not which one.
 */
package com.branevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevio.activity.R;
import com.branevio.bean.MonthCardBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

/**
 * 类说明： 月卡目录适配器
 */
public class MonthCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private ArrayList<MonthCardBean> cards;
	private View itemView;
	private OnItemClickListener listener;

	public MonthCardAdapter(Context context, ArrayList<MonthCardBean> cards, OnItemClickListener listener) {
		this.context = context;
		this.cards = cards;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// No list means no rows.
		return cards == null ? 0 : cards.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// This field ends up pointing at whichever row was inflated most recently.
		itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.monthcard_item, parent, false);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new MonthCardViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MonthCardViewHolder) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click payload is null, so rows are not told apart through it.
					listener.onItemClick(v, null);
				}
			});
			MonthCardBean bean = cards.get(position);
			((MonthCardViewHolder) holder).month.setText("" + bean.getCardname());
			// Only the exact string "0" takes the first branch; any other value, e.g. "1", shows
			// the refund block. `getPayed()` must be non-null because `equals` is called on it.
			if(bean.getPayed().equals("0")){
				((MonthCardViewHolder) holder).stateIcon.setImageResource(R.drawable.monthly_card_atay);
				((MonthCardViewHolder) holder).statLayout.setVisibility(View.GONE);
			}else{
				((MonthCardViewHolder) holder).stateIcon.setImageResource(R.drawable.monthly_card_already);
				((MonthCardViewHolder) holder).refund.setText("退单金额(元)："+bean.getAskAmt());
				((MonthCardViewHolder) holder).refundDays.setText("退单天数："+bean.getAskDay());
				((MonthCardViewHolder) holder).statLayout.setVisibility(View.VISIBLE);
			}
			((MonthCardViewHolder) holder).amount.setText("合计金额(元)： " + bean.getTotalAmt());
			((MonthCardViewHolder) holder).days.setText("用餐天数："+bean.getUseDay());
		}
	}

	/**
	 * Resolves the views of one month-card row; `statLayout` is the refund block toggled by
	 * payment state.
	 */
	class MonthCardViewHolder extends RecyclerView.ViewHolder {
		TextView month;
		TextView amount;
		TextView price;
		TextView days;
		TextView refund;
		TextView refundDays;
		LinearLayout statLayout;
		ImageView stateIcon;

		public MonthCardViewHolder(View view) {
			super(view);
			month = (TextView) view.findViewById(R.id.tv_month);
			amount = (TextView) view.findViewById(R.id.tv_amt);
			price = (TextView) view.findViewById(R.id.tv_price);
			days = (TextView) view.findViewById(R.id.tv_days);
			refund = (TextView) view.findViewById(R.id.tv_refund);
			refundDays = (TextView) view.findViewById(R.id.tv_refunddays);
			statLayout = (LinearLayout) view.findViewById(R.id.ll_stat);
			stateIcon = (ImageView) view.findViewById(R.id.iv_state);
		}
	}
}
