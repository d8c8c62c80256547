/*
 * Passes the titles of the TabItem objects to the base row in list order and keeps the base
 * styling, where only the selected title takes the highlight colour.
 */
package com.baidu.skeleton.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.skeleton.widget.tablayout.listener.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain tab bar: the selected tab's title is coloured.
 */
public class CommonTabLayout extends BaseTabLayout {

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<TabItem> items) {
        List<String> titles = new ArrayList<String>();
        for (TabItem item : items) {
            titles.add(item.getTabTitle());
        }
        setTitles(titles);
    }
}
