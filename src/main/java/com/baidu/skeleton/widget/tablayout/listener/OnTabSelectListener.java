package com.baidu.skeleton.widget.tablayout.listener;

/**
 * Told when a tab is tapped: a new tab is selected, or the current one tapped again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
