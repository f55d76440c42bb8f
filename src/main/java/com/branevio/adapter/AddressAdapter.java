/*
 * Renders a list of address beans as address_item rows in a RecyclerView. Each row shows the
 * address name joined to the room number, the user name, the phone and a default label. A tap on
 * the whole row goes to `listener`, and a tap on the arrow image goes to `selectListener` with the
 * row's position. The list is stored by reference, and a null list shows no rows.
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
import com.branevio.bean.MyAddBean;
import com.branevio.view.recycler.OnItemClickListener;
import com.branevio.view.listener.OnItemPositionClickListener;

import java.util.ArrayList;

/**
 * 类说明： 地址适配器
 */
public class AddressAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Context context;
	private ArrayList<MyAddBean> addresses;
	private View itemView;
	private OnItemClickListener listener;
	private OnItemPositionClickListener selectListener;

	public AddressAdapter(Context context, ArrayList<MyAddBean> addresses, OnItemClickListener listener, OnItemPositionClickListener selectListener) {
		this.context = context;
		this.addresses = addresses;
		this.listener = listener;
		this.selectListener = selectListener;
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
		return addresses == null ? 0 : addresses.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// This field is overwritten on every inflation, so it holds only the most recently created
		// row.
		itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.address_item, parent, false);
		// Replaces the inflated root's params: full parent width, with height wrapped to content.
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new AddressViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof AddressViewHolder) {
			// The row click carries no data (null), so the receiver only learns that a row was
			// tapped, not which one.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onItemClick(v, null);
				}
			});
			// Name and room number are joined with no separator, e.g. "Block A" + "301" gives
			// "Block A301". The `""+` prefixes turn a null name or phone into the text "null".
			MyAddBean bean = addresses.get(position);
			((AddressViewHolder) holder).address.setText(bean.getAddName()+bean.getRoomNo());
			((AddressViewHolder) holder).name.setText(""+bean.getUserName());
			((AddressViewHolder) holder).phone.setText("" + bean.getUserMp());
			// Only an `isDefault` of exactly 1 shows the label. Both branches set visibility
			// because recycled holders keep the previous row's state.
			if(bean.getIsDefault() == 1){
				((AddressViewHolder) holder).selectLabel.setVisibility(View.VISIBLE);
			}else{
				((AddressViewHolder) holder).selectLabel.setVisibility(View.GONE);
			}
			((AddressViewHolder) holder).arrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// `position` is the final value captured at bind time, sent both as an int and
					// as its decimal string, e.g. row 3 gives (3, "3").
					selectListener.onItemClick(position,""+ position);
				}
			});
			
		}
	}

	/**
	 * Looks up the row's child views once per inflated row so that binding does not search the
	 * layout again.
	 */
	class AddressViewHolder extends RecyclerView.ViewHolder {
		TextView address;
		TextView selectLabel;
		TextView name;
		TextView phone;
		ImageView arrow;
		public AddressViewHolder(View view) {
			super(view);
			address = (TextView) view.findViewById(R.id.tv_address);
			selectLabel = (TextView) view.findViewById(R.id.tv_select);
			name = (TextView) view.findViewById(R.id.tv_name);
			phone = (TextView) view.findViewById(R.id.tv_phone);
			arrow = (ImageView) view.findViewById(R.id.tv_arrow);
		}
	}
}
