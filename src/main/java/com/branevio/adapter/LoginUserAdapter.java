/*
 * Binds a list of LoginBean accounts to rows that show the user name, with the organisation name
 * and cmps name joined as the second line. A tap on a row is reported to the OnItemClickListener
 * with that account's userId. The list and listener are the references passed to the constructor,
 * so any change the caller makes to the list shows only after the adapter is notified.
 */
package com.branevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevio.activity.R;
import com.branevio.bean.LoginBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

/**
 * 类说明： 可切换的账户适配器
 */
public class LoginUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<LoginBean> users;
	private OnItemClickListener listener;

	public LoginUserAdapter(Context context, ArrayList<LoginBean> users, OnItemClickListener listener) {
		this.context = context;
		this.users = users;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows instead of failing.
		return users == null ? 0 : users.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
		// parent still supplies the layout params.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.login_user_item, parent, false);
		return new UserViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// The texts below are built by concatenating with "", so a null name or org shows as the
		// text null rather than throwing.
		final LoginBean user = users.get(position);
		((UserViewHolder) holder).userName.setText("" + user.getUserName());
		((UserViewHolder) holder).address.setText("" + user.getOrgName() + user.getCmpsName());
		// The listener is replaced on every bind, so a recycled row always reports the account it
		// currently shows.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 传入行的根视图，调用方用它求位置
				listener.onItemClick(holder.itemView, user.getUserId());
			}
		});
	}

	class UserViewHolder extends RecyclerView.ViewHolder {
		TextView userName;
		TextView address;

		public UserViewHolder(View view) {
			super(view);
			userName = (TextView) view.findViewById(R.id.tv_name);
			address = (TextView) view.findViewById(R.id.tv_address);
		}
	}
}
