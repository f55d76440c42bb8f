/*
 * Shows AccountBean entries in a RecyclerView, one account_item row per entry. onCreateViewHolder
 * inflates a row and caches its three text views in AccountViewHolder. onBindViewHolder then fills
 * those views from the entry at the given position and attaches a click handler that forwards to
 * the listener passed to the constructor.
 */
package com.branevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevio.activity.R;
import com.branevio.bean.AccountBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private View itemView;
    private OnItemClickListener listener;
    private ArrayList<AccountBean> accounts;

    public AccountAdapter(Context context, ArrayList<AccountBean> accounts, OnItemClickListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView requests no rows and onBindViewHolder
        // is not reached.
        if (accounts == null){
            return 0;
        }
        return accounts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent without being attached. The next line replaces its
        // layout params, so the row is full width and as tall as its content whatever the layout
        // file sets. The field keeps only the most recently created row.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item,parent,false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AccountViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       if (holder instanceof AccountViewHolder){
           // A new listener is set on every bind, replacing the one a recycled row carried from
           // its earlier position.
           holder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Passes null as the second argument, so the listener receives only the clicked
                   // view and not the tapped position.
                   listener.onItemClick(v,null);

               }
           });
           // Concatenating with an empty string shows a null memo or creation time as the text
           // null instead of throwing. For example, price 12.5 with withdraw "2" shows -12.5,
           // while withdraw "0" shows +12.5.
           AccountBean account = accounts.get(position);
           ((AccountViewHolder)holder).nameView.setText(""+account.getMemo());
           ((AccountViewHolder)holder).dateView.setText(""+account.getCreateTime());
           // withdraw types "1" and "2" are shown as negative amounts
           if (account.getWithdraw().equals("1") || account.getWithdraw().equals("2")){
               ((AccountViewHolder)holder).priceView.setText("-"+account.getPrice());
           }else {
               ((AccountViewHolder)holder).priceView.setText("+"+account.getPrice());
           }
       }
    }

    /**
     * Looks up the price, date and name views once per row, so each bind avoids repeated
     * findViewById calls.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, dateView, priceView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

    }

}
