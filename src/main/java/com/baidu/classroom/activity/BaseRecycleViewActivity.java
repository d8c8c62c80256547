/*
 * Gives activities no-op handlers for clicks, item clicks and long clicks from RecycleBaseAdapter,
 * with long clicks reported as unconsumed.
 */
package com.baidu.classroom.activity;

import android.view.View;

import com.baidu.classroom.adapter.RecycleBaseAdapter;

public class BaseRecycleViewActivity extends BaseActivity implements RecycleBaseAdapter.OnItemClickListener,
		RecycleBaseAdapter.OnItemLongClickListener {

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onItemLongClick(View v) {
		
		return false;
	}

	@Override
	public void onItemClick(View v) {
		
	}

}
