/*
 * Callback for a tap on a list row, passing the tapped view and a string of row data.
 */
package com.branevio.view.recycler;

import android.view.View;

/**
 * 列表条目点击
 */
public interface OnItemClickListener {
    void onItemClick(View view, String data);
}
