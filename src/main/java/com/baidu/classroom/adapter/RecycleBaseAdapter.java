package com.baidu.classroom.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of RecyclerView adapters whose rows report clicks and long clicks on their views.
 */
public abstract class RecycleBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public interface OnItemLongClickListener {
        /** Returns true when the long click was handled. */
        boolean onItemLongClick(View v);
    }
}
