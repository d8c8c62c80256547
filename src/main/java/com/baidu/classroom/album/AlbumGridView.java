package com.baidu.classroom.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Photo grid that keeps room below its last row for footer views (a grid has no footer rows of its
 * own): the footers' heights are added to the bottom padding, outside the clip.
 */
public class AlbumGridView extends GridView {
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    private int mBasePaddingBottom;

    public AlbumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBasePaddingBottom = getPaddingBottom();
    }

    public void addFooterView(View v) {
        mFooterViews.add(v);
        int footerHeight = 0;
        for (View footer : mFooterViews) {
            ViewGroup.LayoutParams lp = footer.getLayoutParams();
            if (lp != null && lp.height > 0) {
                footerHeight += lp.height;
            }
        }
        setClipToPadding(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), mBasePaddingBottom + footerHeight);
    }
}
