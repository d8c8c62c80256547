package com.baidu.classroom.blocks.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base of the chart blocks: a view that draws its chart through {@link #drawChart(Canvas)} each
 * time it is drawn, and draws it again after {@link #refreshChart()}.
 */
public abstract class BaseChartView extends ImageView {

    public BaseChartView(Context context) {
        super(context);
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void drawChart(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    public void refreshChart() {
        invalidate();
    }
}
