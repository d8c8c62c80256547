/*
 * Takes an array of titles for the base row and overrides styleTab: the selected segment gets
 * highlight-coloured text on a white fill, and the others get white text on a transparent fill.
 */
package com.baidu.skeleton.widget.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A segmented control (title bar switch): the selected segment is filled white.
 */
public class SegmentTabLayout extends BaseTabLayout {

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(String[] titles) {
        setTitles(Arrays.asList(titles));
    }

    @Override
    protected void styleTab(TextView tab, boolean selected) {
        tab.setTextColor(selected ? SELECTED_COLOR : Color.WHITE);
        tab.setBackground(filled(selected ? Color.WHITE : Color.TRANSPARENT));
    }
}
