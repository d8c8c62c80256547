/*
 * Holds a title fixed at construction and hands it to a tab bar through TabItem.
 */
package com.baidu.skeleton.widget.tablayout.entity;

import com.baidu.skeleton.widget.tablayout.listener.TabItem;

/**
 * A text-only tab.
 */
public class TabEntity implements TabItem {

    private final String title;

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }
}
