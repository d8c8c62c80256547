/*
 * Builds a horizontal row of equally weighted TextView tabs from a list of titles and tracks which
 * index is selected. setTitles rebuilds all children and restyles them. A tab's click handler
 * either reports a reselect or moves the selection and then reports the new tab. All styling goes
 * through styleTab, which subclasses override to change how selected and normal tabs look.
 */
package com.baidu.skeleton.widget.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.skeleton.widget.tablayout.listener.OnTabSelectListener;

import java.util.List;

/**
 * A row of equal text tabs, one of them selected. Tapping a tab selects it and tells the
 * listener; {@link #setCurrentTab(int)} selects without telling it.
 */
class BaseTabLayout extends LinearLayout {

    protected static final int SELECTED_COLOR = Color.rgb(0x3c, 0xb3, 0x71);
    protected static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

    private OnTabSelectListener listener;
    /**
     * Index of the selected tab; it starts at 0, and setCurrentTab does not range-check it.
     */
    private int currentTab;

    BaseTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    protected void setTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Captured for each tab so that its click handler knows its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = (int) (getResources().getDisplayMetrics().density * 12);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected only reports a reselect; the
                    // selection and styling stay unchanged.
                    if (position == currentTab) {
                        if (listener != null) {
                            listener.onTabReselect(position);
                        }
                    } else {
                        // The selection is restyled before the listener runs, so the listener sees
                        // the new tab already highlighted.
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Keeps the selection within the new list; for example, index 3 with two titles falls back
        // to 0, and an empty list also leaves it at 0 with no tab shown.
        if (currentTab >= titles.size()) {
            currentTab = 0;
        }
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * An out-of-range position leaves every tab unselected, because updateTabs matches no child.
     */
    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            styleTab(tab, selected);
        }
    }

    protected void styleTab(TextView tab, boolean selected) {
        tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
    }

    protected static GradientDrawable filled(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }
}
