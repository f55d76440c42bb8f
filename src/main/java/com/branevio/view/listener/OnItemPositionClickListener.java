/*
 * Callback for a tap on a list row, passing the row position and an id string.
 */
package com.branevio.view.listener;

/**
 * 列表条目点击（位置与 id）
 */
public interface OnItemPositionClickListener {
    void onItemClick(int position, String id);
}
