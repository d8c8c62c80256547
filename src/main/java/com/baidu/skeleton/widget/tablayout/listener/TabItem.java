package com.baidu.skeleton.widget.tablayout.listener;

/**
 * One tab of a {@link com.baidu.skeleton.widget.tablayout.CommonTabLayout}.
 */
public interface TabItem {
    String getTabTitle();
}
