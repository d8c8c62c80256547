package com.baidu.skeleton.widget.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A segmented control (title bar switch): the selected segment is filled.
 */
public class SegmentTabLayout extends BaseTabLayout {

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(String[] titles) {
        setTitles(Arrays.asList(titles));
    }

    @Override
    protected void styleTab(TextView tab, boolean selected) {
        tab.setTextColor(selected ? Color.WHITE : SELECTED_COLOR);
        tab.setBackground(filled(selected ? SELECTED_COLOR : Color.WHITE));
    }
}
