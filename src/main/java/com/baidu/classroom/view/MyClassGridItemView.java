/*
 * A plain RelativeLayout subclass whose three constructors only pass their arguments to the
 * matching superclass constructors, adding no state, layout or drawing of its own.
 */
package com.baidu.classroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyClassGridItemView extends RelativeLayout {

    public MyClassGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyClassGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyClassGridItemView(Context context) {
        super(context);
    }
}
