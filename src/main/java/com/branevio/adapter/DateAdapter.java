/*
 * Feeds the date strip of OptionalMealActivity. It binds each entry's receive date into a
 * date_item row and marks the row at selectedPosition as selected. A click passes the row's
 * adapter position, as a string, to the listener. The caller changes the selection with
 * setSelectedPosition and must then call refresh, because setting the position alone rebinds
 * nothing.
 */
package com.branevio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevio.activity.OptionalMealActivity;
import com.branevio.activity.R;
import com.branevio.bean.GoodTopdataBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

/**
 * 订餐页顶部的日期条，选中项高亮
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {
    private OptionalMealActivity activity;
    private ArrayList<GoodTopdataBean> dates;
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first date shows as selected before any click.
     */
    private int selectedPosition = 0;

    public DateAdapter(OptionalMealActivity activity, ArrayList<GoodTopdataBean> dates, OnItemClickListener listener) {
        this.activity = activity;
        this.dates = dates;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return dates == null ? 0 : dates.size();
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.date_item, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DateViewHolder holder, int position) {
        holder.date.setText("" + dates.get(position).getReceiveDate());
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after items move. While
                // layout updates are pending it can be RecyclerView.NO_POSITION, which is passed
                // as "-1".
                listener.onItemClick(holder.itemView, "" + holder.getAdapterPosition());
            }
        });
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView date;

        DateViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.tv_day);
        }
    }
}
