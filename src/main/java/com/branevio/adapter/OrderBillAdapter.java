/*
 * Lists order bills in a RecyclerView, one row per OrderBillBean, showing the order time, a
 * summary of the first good with the buy count, the price and a status name. A refuse control
 * appears only on bills whose transStat reads as "2", and its clicks report the bound position to
 * refuseListener. Row clicks reach itemClickListener with no position.
 */
package com.branevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevio.activity.R;
import com.branevio.bean.OrderBillBean;
import com.branevio.view.recycler.OnItemClickListener;
import com.branevio.view.listener.OnItemPositionClickListener;

import java.util.ArrayList;

public class OrderBillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<OrderBillBean> orderBills;
    /**
     * Overwritten by every onCreateViewHolder, so it holds only the most recently inflated row.
     */
    private View currentView;
    private OnItemClickListener itemClickListener;
    private OnItemPositionClickListener refuseListener;

    public OrderBillAdapter(Context context, ArrayList<OrderBillBean> orderBills, OnItemClickListener listener, OnItemPositionClickListener refuseListener) {
        this.context = context;
        this.orderBills = orderBills;
        this.itemClickListener = listener;
        this.refuseListener = refuseListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (orderBills == null) {
            return 0;
        }
        return orderBills.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderbill_item, parent, false);
        // Replaces the params taken from the parent so the row fills the width and wraps its
        // height.
        currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new OrderBillViewHolder(currentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof OrderBillViewHolder) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second argument is null, so the listener cannot tell from it which bill
                    // was tapped.
                    itemClickListener.onItemClick(v, null);
                }
            });
            OrderBillBean bill = orderBills.get(position);
            OrderBillViewHolder holder = (OrderBillViewHolder) viewHolder;
            holder.timeText.setText("下单时间：" + bill.getOrderTime());
            // Needs at least one entry in getGoodList. The text is the first good's name, then 等,
            // the buy count and 件商品.
            holder.goodNameText.setText(bill.getGoodList().get(0).getGoodName() + "等" + bill.getBuyNum() + "件商品");
            holder.amountText.setText("￥" + bill.getOrderPrice());
            holder.stateText.setText(bill.getTransStatName() + "");
            // Concatenating with "" makes this a text comparison, whatever type transStat has.
            if ((bill.getTransStat() + "").equals("2")) {
                holder.refuseButton.setVisibility(View.VISIBLE);
            } else {
                holder.refuseButton.setVisibility(View.GONE);
            }
            // Set even when the button is hidden; position is the value captured at bind time.
            holder.refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseListener.onItemClick(position, null);
                }
            });
        }
    }

    /**
     * Looks up the row's views once, when the holder is created.
     */
    class OrderBillViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, goodNameText, amountText, stateText, refuseButton;

        public OrderBillViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            goodNameText = (TextView) view.findViewById(R.id.tv_goodName);
            amountText = (TextView) view.findViewById(R.id.tv_amt);
            stateText = (TextView) view.findViewById(R.id.tv_state);
            refuseButton = (TextView) view.findViewById(R.id.tv_refuse);
        }
    }
}
