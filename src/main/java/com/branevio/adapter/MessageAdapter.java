/*
 * Displays message beans in message_item rows showing issue time, title and content. Every row tap
 * calls the same listener with null data, so the receiver learns only that a row was tapped, not
 * which one. The list is kept by reference, and null is treated as no messages.
 */
package com.branevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevio.activity.R;
import com.branevio.bean.MessageBean;
import com.branevio.view.recycler.OnItemClickListener;

import java.util.ArrayList;

/**
 * 类说明： 消息适配器
 */
public class MessageAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Context context;
	private ArrayList<MessageBean> messages;
	private View itemView;
	private OnItemClickListener listener;

	public MessageAdapter(Context context, ArrayList<MessageBean> messages, OnItemClickListener listener) {
		this.context = context;
		this.messages = messages;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// Zero rows while the list is null.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// The field is reassigned on each new row, so it only references the latest one.
		itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.message_item, parent, false);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new MessageViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MessageViewHolder) {
			// Row clicks do not carry the message; the payload is always null.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onItemClick(v, null);
				}
			});
			// The `"" +` prefixes make null fields display as "null" rather than failing.
			MessageBean bean = messages.get(position);
			((MessageViewHolder) holder).date.setText("" + bean.getIssueTime());
			((MessageViewHolder) holder).title.setText("" + bean.getTitle());
			((MessageViewHolder) holder).content.setText("" + bean.getContent());
		}
	}

	/**
	 * Caches the date, title and content views of one message row.
	 */
	class MessageViewHolder extends RecyclerView.ViewHolder {
		TextView date;
		TextView title;
		TextView content;

		public MessageViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.tv_title);
			date = (TextView) view.findViewById(R.id.tv_date);
			content = (TextView) view.findViewById(R.id.tv_content);
		}
	}
}
