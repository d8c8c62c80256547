/*
 * Shows a list of placeholder rows on the task detail screen. onCreate fills mArrayList with the
 * strings "0" through "9". onCreateView, which the fragment lifecycle runs afterwards, inflates
 * the layout through BaseFragment, finds the ListView and attaches an adapter that reads that
 * list. The adapter takes its row count and row text straight from mArrayList, so the list must be
 * filled before the ListView first asks for rows.
 */
package com.baidu.classroom.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * @Filename: TaskDetailFragment
 * @Description: 任务列表下的详情页
 */
public class TaskDetailFragment extends BaseFragment {

    private ListView mListView;

    private MyAdapter mAdapter;

    private ArrayList<String> mArrayList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the view, and it must be non-null here because findViewById is
        // called on it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.learning_lv);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing and reusing the existing list keeps the same data object and prevents duplicate
        // rows if onCreate runs again on this instance.
        if (mArrayList == null)
            mArrayList = new ArrayList<String>();
        else
            mArrayList.clear();
        for (int i =0; i<10; i++){
            mArrayList.add(i+ "");
        }


    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_task_detail;
    }

    @Override public void onClick(View v) {

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the list size, so with 10 items the ListView asks for
            // positions 0 to 9.
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, so inflating and view
            // lookup happen only for new rows.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.app_item_task_list, null);
                holder.answerSheetItem = (TextView) view.findViewById(R.id.task_title_tv);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The text is set on every call, for fresh and recycled rows alike, so a reused row
            // never shows a stale entry.
            holder.answerSheetItem.setText(mArrayList.get(i));
            return view;
        }
    }

    class ViewHolder {

        TextView answerSheetItem;
    }
}
