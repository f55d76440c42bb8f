/*
 * Shows the payment methods as rows with a name, a balance line for type "3", and a tick on the
 * row chosen by selected(). The default choice is worked out again on every bind from the first
 * item and transPrice, so nothing about it is stored. A tap only forwards the row's view to the
 * listener: the caller must call setSelectPosition and then refresh the adapter to move the tick.
 */
package com.branevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevio.activity.R;
import com.branevio.bean.PaywayListBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

/**
 * 支付方式列表，选中项打勾。未选过时默认第一项；第一项是余额且不足 transPrice 时默认第二项
 */
public class PaywayAdapter extends RecyclerView.Adapter<PaywayAdapter.PaywayViewHolder> {
    private Context context;
    private ArrayList<PaywayListBean> payways;
    private OnItemClickListener listener;
    private String transPrice;
    /**
     * -1 means the user has not chosen yet, so selected() falls back to its computed default.
     */
    private int selectPosition = -1;

    public PaywayAdapter(Context context, ArrayList<PaywayListBean> payways, OnItemClickListener listener, String transPrice) {
        this.context = context;
        this.payways = payways;
        this.listener = listener;
        this.transPrice = transPrice;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    /**
     * An explicit choice wins, and an empty list returns -1, so no row is ticked. Example: the
     * first item is type "3" with balance "5.00" and transPrice is "12.50", so 5.0 < 12.5 and row
     * 1 is ticked. With a balance of "20" it would be row 0. Both strings go through
     * Double.valueOf, so a value that is not a number throws NumberFormatException. If the list
     * has only the balance row and it falls short, the result is 1, which matches no row.
     */
    private int selected() {
        if (selectPosition >= 0 || payways.isEmpty()) {
            return selectPosition;
        }
        PaywayListBean first = payways.get(0);
        if (first.getPayTypeId().equals("3")
                && Double.valueOf(first.getBalance()) < Double.valueOf(transPrice)) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return payways == null ? 0 : payways.size();
    }

    @Override
    public PaywayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.payway_item, parent, false);
        return new PaywayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaywayViewHolder holder, int position) {
        PaywayListBean bean = payways.get(position);
        holder.name.setText("" + bean.getPayTypeName());
        if (bean.getPayTypeId().equals("3")) {
            holder.balance.setVisibility(View.VISIBLE);
            holder.balance.setText("可用余额￥" + bean.getBalance());
        } else {
            // INVISIBLE rather than GONE keeps the balance line's space, so all rows keep the same
            // height.
            holder.balance.setVisibility(View.INVISIBLE);
        }
        holder.select.setSelected(position == selected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter passes null as the second argument and does not change
                // selectPosition itself.
                listener.onItemClick(v, null);
            }
        });
    }

    class PaywayViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView balance;
        ImageView select;

        PaywayViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_name);
            balance = (TextView) view.findViewById(R.id.tv_balance);
            select = (ImageView) view.findViewById(R.id.iv_select);
        }
    }
}
