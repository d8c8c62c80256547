/*
 * Shows a list of class names, each row with a checkbox and a label, and a footer that opens
 * AssignStudentActivity. initData builds the names and the adapter before initView attaches that
 * adapter to the ListView. The adapter reads the activity's mClassName list directly, so changes
 * to the list need notifyDataSetChanged to appear. Row taps reach onItemClick, while footer taps
 * reach onClick.
 */
package com.baidu.classroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.classroom.R;

import java.util.ArrayList;

/**
 * 任务分配活动
 *
 */
public class TaskDistributionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * 班级名字
     */
    private ArrayList<String> mClassName;
    private ClassListAdapter mAdapter;
    private ListView mListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_distribution);
        // initData must come first because initView passes mAdapter to setAdapter.
        initData();
        initView();
    }

    /**
     * 初始化view
     *
     */
    private void initView() {
        // 设置标题文字
        setTitle(getString(R.string.task_to));
        setLeftText(getString(R.string.back));
        setRightText(getString(R.string.finish));
        mListView = (ListView) findViewById(R.id.class_lv);
        mListView.setAdapter(mAdapter);
        //设置已经分配的用户
        View footView = LayoutInflater.from(this).inflate(R.layout.footer_listview_text,null);
        // The footer is not counted by the adapter; getCount covers only mClassName.
        mListView.addFooterView(footView);
        mAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(this);
        footView.findViewById(R.id.assigned_stu_tv).setOnClickListener(this);
    }

    /**
     * 初始化数据
     *
     */
    private void initData() {
        // 设置班级名字
        mClassName = new ArrayList<String>();
        // 测试数据
        mClassName.add("1");
        mClassName.add("2");
        mClassName.add("3");
        // 设置适配器
        mAdapter = new ClassListAdapter();
    }

    /**
     * 班级列表适配器
     *
     */
    private class ClassListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With the three entries from initData, the list shows three rows plus the footer.
            return mClassName.size();
        }

        @Override
        public String getItem(int position) {
            return mClassName.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because the names carry no ids of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // When the ListView supplies a recycled convertView, the row is not inflated again; it
            // is only relabeled for the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(TaskDistributionActivity.this).inflate(
                        R.layout.class_list_item_layout, null);
            }
            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.class_cb);
            TextView className = (TextView)convertView.findViewById(R.id.class_name_tv);
            className.setText(mClassName.get(position));
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.assigned_stu_tv: //已经分配
                // Opened by the footer's text, which initView wires to this activity.
                Intent intent = new Intent(this,AssignStudentActivity.class);
                startActivity(intent);
                break;
                default:
                    break;
        }
    }

    /**
     * Row taps are delivered here, but nothing is done with them.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        
    }
}
