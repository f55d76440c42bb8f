/*
 * Shows a list of canteen beans as cmps_item rows, each with the bean's self name and address. A
 * tap on any row reports to the shared click listener with a null payload, so the receiver learns
 * only that a row was tapped, not which one. The list is stored by reference, and a null list is
 * treated as empty.
 */
package com.branevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevio.activity.R;
import com.branevio.bean.MyCmpsBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

/**
 * 类说明： 我的食堂适配器
 */
public class CmpsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Context context;
	private ArrayList<MyCmpsBean> cmps;
	private View itemView;
	private OnItemClickListener listener;

	public CmpsAdapter(Context context, ArrayList<MyCmpsBean> cmps, OnItemClickListener listener) {
		this.context = context;
		this.cmps = cmps;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// Zero rows when no list has been supplied.
		return cmps == null ? 0 : cmps.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// Keeps only the latest inflated row in this field; each call replaces it.
		itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.cmps_item, parent, false);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new CmpsViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof CmpsViewHolder) {
			// The listener is called with null data, so callers cannot tell rows apart from the
			// payload.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onItemClick(v, null);
				}
			});
			// The `"" +` prefix makes a null name or address display as "null" instead of
			// throwing.
			MyCmpsBean cmp = cmps.get(position);
			((CmpsViewHolder) holder).cmpsName.setText("" + cmp.getSelfName());
			((CmpsViewHolder) holder).cmpsAdd.setText("" + cmp.getAddress());
		}
	}

	/**
	 * Caches the two text views of a cmps_item row.
	 */
	class CmpsViewHolder extends RecyclerView.ViewHolder {
		TextView cmpsName;
		TextView cmpsAdd;
		
		public CmpsViewHolder(View view) {
			super(view);
			cmpsName = (TextView) view.findViewById(R.id.tv_cmpsName);
			cmpsAdd = (TextView) view.findViewById(R.id.tv_cmpsAdd);
		}
	}
}
