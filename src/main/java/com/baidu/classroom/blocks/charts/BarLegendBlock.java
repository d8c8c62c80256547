/*
 * Draws a horizontal bar chart with a legend as a custom view built on BaseChartView. Each
 * constructor runs initChart once to configure the chart, axes and legend, handing it the labels
 * and dataList lists. setChartData later refills those same lists, sets the title, maximum and
 * value format, and then asks for a new layout and a redraw. onMeasure sizes the view's height
 * from how many labels and data sets there are. On a finger lift, the touched record is reported
 * in a Toast and its bar is redrawn with a green outline.
 */
package com.baidu.classroom.blocks.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.classroom.R;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.a.a_2;
import org.xclcharts.a.b;
import org.xclcharts.b.c;
import org.xclcharts.b.d;
import org.xclcharts.d.e.m;
import org.xclcharts.d.e_2;

public class BarLegendBlock extends BaseChartView{

	/**
	 * These sizes pass through a_2.a before use; titleSpace, barHeight and bottomSpace also set
	 * the measured height in onMeasure.
	 */
	private float titleSpace = 50;
	private float barHeight = 30;
	private float bottomSpace = 30;
	
	private float leftSpace = 60;
	private float rightSpace = 150;

	private a_2 chart = new a_2();
	/**
	 * Only setChartData fills these lists, and it does so with clear and addAll, so the instances
	 * handed to the chart in initChart are never replaced.
	 */
	private List<String> labels = new LinkedList<String>();
	private List<b> dataList = new LinkedList<b>();
	
	public BarLegendBlock(Context context) {
		super(context);
		init();
	}

	public BarLegendBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public BarLegendBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		initChart();
	}
	
	 @Override  
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
         // getDefaultSize with a minimum of 0 gives the spec size for AT_MOST and EXACTLY, and 0
         // for UNSPECIFIED; only the width is kept from this call.
         setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
         //Get the width measurement  
         int childWidthSize = getMeasuredWidth();
         //Get the height measurement: title, one bar per label and data set, bottom padding
         int titleHeight = org.xclcharts.b.a_2.a(getContext(), titleSpace);
         int perBarHeight = org.xclcharts.b.a_2.a(getContext(), barHeight);
         int paddingBottom = org.xclcharts.b.a_2.a(getContext(), bottomSpace);
         // One bar height is counted for each label in each data set: with 4 labels and 2 data
         // sets this is 8 bar heights plus the title and bottom heights, and an empty list leaves
         // only those two.
         int childHeightSize = labels.size() * perBarHeight * dataList.size() + titleHeight + paddingBottom;
         
         // Both specs are rebuilt as EXACTLY before super.onMeasure, so the parent's height mode
         // and size are discarded in favour of the computed height.
         int heightSize = View.MeasureSpec.makeMeasureSpec(childHeightSize, View.MeasureSpec.EXACTLY);  
         int widthSize = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);  
                
         super.onMeasure(widthSize, heightSize);  
    }  
 	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(chart != null){
			chart.g(w, h);
		}
	}
	
	private void initChart() {
		// Any exception here is logged and swallowed, so the view still constructs, though the
		// chart may be only partly configured.
		try {
			chart.W();
			
			//Set the view padding
			float topSpace = org.xclcharts.b.a_2.a(getContext(), titleSpace);
			// These locals shadow the fields of the same name; the this. prefix reads the field
			// values.
			float leftSpace = org.xclcharts.b.a_2.a(getContext(), this.leftSpace);
			float rightSpace = org.xclcharts.b.a_2.a(getContext(), this.rightSpace);
			float bottomSpace = org.xclcharts.b.a_2.a(getContext(), this.bottomSpace);
			chart.b(leftSpace, topSpace, rightSpace, bottomSpace);

			chart.I().a(org.xclcharts.b.a_2.a(getContext(), 10));
			chart.I().b(org.xclcharts.b.a_2.a(getContext(), 10));
			
			//Set the chart title
			Paint chartTitlePaint = chart.I().e();
			chartTitlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_title));
			chartTitlePaint.setColor(getResources().getColor(R.color.text_color_title));
			
			//Set chart data
			chart.b(dataList);

			//Set chart horizontal label
			chart.a(labels);
			
			//Data axis: max 100, min 0, step 10
			chart.m().b(100d);
			chart.m().a(0d);
			chart.m().c(10d);
			chart.m().a();
			chart.m().f().setColor(Color.rgb(199, 88, 122));
			// Axis labels pass through unchanged, apart from concatenation with an empty string
			// turning a null label into "null".
			chart.m().a(new d() {
				@Override
				public String a(String label) {
					String tmp = "" + label;
					return tmp;
				}
			});

			chart.n().a(0.f);
			chart.n().f().setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));
			chart.n().d().setColor(Color.LTGRAY);
			chart.n().e().setColor(Color.LTGRAY);
	
			//Horizontal bars
			chart.a(e_2.i.HORIZONTAL);
			chart.b().a(true);
			chart.b().f().setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));
			chart.b().a(0.1f);
			chart.b().a(e_2.f.FILL);
			chart.c();
			
			//Legend
			m legendChart = chart.F();
			legendChart.a();
			legendChart.a(false);
			float legendMarginRight = org.xclcharts.b.a_2.a(getContext(), 10);
			float legendMarginBottom = org.xclcharts.b.a_2.a(getContext(), -30);
			legendChart.c(legendMarginRight);
			legendChart.d(legendMarginBottom);
			legendChart.a(e_2.s.COLUMN);
			legendChart.a(e_2.m.RIGHT);
			legendChart.a(e_2.aa.BOTTOM);
			legendChart.e();
			legendChart.d();
			legendChart.b(org.xclcharts.b.a_2.a(getContext(), 5));
			legendChart.a(org.xclcharts.b.a_2.a(getContext(), 5));
			legendChart.i().setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_normal));
		} catch (Exception e) {
			Log.e("BarLegendBlock", e.toString());
		}
	}
	
	/**Sets the bar data, axis labels, title and axis maximum*/
	public void setChartData(List<b> dataList, List<String> labels, String title, double yMax, final String suffix) {
		// A null dataList leaves the previous data, axis maximum and value formatter in place; the
		// labels are handled on their own below.
		if (dataList != null) {
			//Set the data source
			this.dataList.clear();
			this.dataList.addAll(dataList);
			chart.m().b(yMax);
			
			//Format each value label with the suffix
			chart.a(new c(){
				@Override
				public String a(Double value) {
					// Gives one decimal place and no grouping: 85.0 with suffix "%" becomes
					// "85.0%", and 1234.56 becomes "1234.6%".
					DecimalFormat df = new DecimalFormat("###0.0");
					String label = df.format(value).toString(); 
					return label + suffix;
				}
			});
		}

		if (labels != null) {
			//Set the horizontal axis labels
			this.labels.clear();
			this.labels.addAll(labels);
		}
		// The title is set on every call, even when both lists are null.
		chart.a(title);

		//Re-measure (onMeasure sizes the height from the data) and re-draw
		this.requestLayout();
		this.invalidate();
	}

	@Override
	public void drawChart(Canvas canvas) {
		try {
			// This runs before every render; any exception is logged rather than thrown out of the
			// draw pass.
			chart.z().a(org.xclcharts.b.a_2.a(getContext(), 50));
			chart.b_(canvas);
		} catch (Exception e) {
			Log.e("BarLegendBlock", e.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// The method returns true for every event so the view keeps getting the gesture through
		// ACTION_UP, which is the only action that acts.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.onChartTouch(event.getX(), event.getY());
		}
		return true;
	}
	
	private void onChartTouch(float x, float y) {
		org.xclcharts.c.a.b record = chart.a(x, y);
		if (null != record) {
			// record.g() indexes dataList and record.h() indexes that series' values, which are
			// cast to Double.
			b  bData = dataList.get(record.g());
			Double dValue = (Double) bData.b().get(record.h());
			Toast.makeText(
				getContext(),
				"info:" + record.a() 
				+" Key:" + bData.c()
				+" Current Value:" + Double.toString(dValue), 
				Toast.LENGTH_SHORT
			).show();
			// The highlight paint is restyled on each tap, and invalidate redraws with the new
			// outline.
			chart.a(record.b());
			chart.E().setStyle(Paint.Style.STROKE);
			chart.E().setStrokeWidth(3.f);
			chart.E().setColor(Color.GREEN);
			this.invalidate();
		}
	}
}
