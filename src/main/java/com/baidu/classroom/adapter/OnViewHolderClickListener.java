package com.baidu.classroom.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 列表项的点击回调接口。
 */
public interface OnViewHolderClickListener<E> {
	/**
	 * 回调item中的点击事件。
	 */
	public void onViewHolderClick(RecyclerView.ViewHolder viewHolder, E item);
}
