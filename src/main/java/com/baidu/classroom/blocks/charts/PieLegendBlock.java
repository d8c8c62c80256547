/*
 * Draws a pie chart with a legend as a custom view built on BaseChartView. Setup runs once from
 * each constructor. onSizeChanged works out the pie's position and size from the new height and
 * shifts the legend past the pie. setChartData refills the shared dataList and redraws. run, meant
 * to execute on a worker thread, sleeps between steps and calls postInvalidate to rotate the pie
 * through a full turn. Taps toggle the selected state of slices, with selectedIndex tracking the
 * last slice tapped.
 */
package com.baidu.classroom.blocks.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.baidu.classroom.R;

import java.util.ArrayList;

import org.xclcharts.a.d;
import org.xclcharts.a.e;
import org.xclcharts.b.a_2;
import org.xclcharts.d.e.m;
import org.xclcharts.d.e_2;

public class PieLegendBlock extends BaseChartView implements Runnable{
	private String TAG = "PieLegendBlock";
	private d pieChart = new d();
	private ArrayList<e> dataList = new ArrayList<e>();
	/**
	 * -1 means no slice has been tapped yet.
	 */
	private int selectedIndex = -1;
	
	public PieLegendBlock(Context context) {
		super(context);
		init();
	}

	public PieLegendBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public PieLegendBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		initChart();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		pieChart.g(w,h);

		float lrPadding = a_2.a(getContext(), 30);
		float topPadding = a_2.a(getContext(), 40);
		// If topPadding came out as 100 and h is 600, min is 500, the diameter is 400 and
		// circleTop is 100 + 50 = 150.
		float min = h - topPadding;
		
		//Pie diameter is 80% of the height below the title, centered vertically in it
		float circleDiameter = 0.8f * min;
		float circleTop = topPadding + (min - circleDiameter) / 2;
		pieChart.a(lrPadding, circleTop, circleDiameter);

		//Offset the legend past the pie
		m hLegend = pieChart.F();
		// The legend offset clears both side paddings plus the pie diameter, so it tracks the pie
		// on every size change.
		hLegend.c(lrPadding * 2 + circleDiameter);

	}

	private void initChart() {
		// Exceptions are logged and swallowed, so the view still constructs with whatever setup
		// had finished.
		try {
			pieChart.W();
			float topPadding = a_2.a(getContext(), 40);
			pieChart.b(0, topPadding, topPadding, 0);
			
			pieChart.I().a(a_2.a(getContext(), 10));
			pieChart.I().b(a_2.a(getContext(), 10));
			//Set the chart title
			Paint chartTitlePaint = pieChart.I().e();
			chartTitlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_title));
			chartTitlePaint.setColor(getResources().getColor(R.color.text_color_title));

			pieChart.a(e_2.x.HIDE);
			pieChart.k().setColor(Color.WHITE);

			pieChart.a(true);
			pieChart.c().setColor(Color.WHITE);
			pieChart.a(0.77F);
			
			pieChart.A();
			pieChart.C();
			pieChart.e().setStrokeWidth(a_2.a(getContext(), 2));
			pieChart.e().setColor(Color.WHITE);
			
			//Legend
			m hLegend = pieChart.F();
			hLegend.a();
			hLegend.a(true);
			
			float legendTop = a_2.a(getContext(), -30);
			hLegend.d(legendTop);

			hLegend.a(e_2.s.COLUMN);
			hLegend.a(e_2.m.LEFT);
			hLegend.a(e_2.aa.BOTTOM);
			hLegend.e();
			hLegend.d();
			hLegend.b(a_2.a(getContext(), 5));
			hLegend.a(a_2.a(getContext(), 5));
			hLegend.i().setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_normal));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**Sets the pie chart title and data*/
	public void setChartData(String title, ArrayList<e> dataList) {
		pieChart.a(title);
		// A null list keeps the previous slices, but they are still passed to the chart again with
		// the new title.
		if (dataList != null) {
			//Set the data source
			this.dataList.clear();
			this.dataList.addAll(dataList);
		}
		pieChart.a(this.dataList);
		//Re-draw
		this.postInvalidate();
	}

	@Override
	public void drawChart(Canvas canvas) {
		try {
			pieChart.b_(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	@Override  
	public void run() {  
		try {  
			startAnimation();
		} catch (Exception e) {  
			// Restores the interrupt flag on the worker thread so its owner can see it was
			// interrupted.
			Thread.currentThread().interrupt(); 
		}  
	}

	private void startAnimation(){
		try{
			//Animate
			pieChart.a(dataList);
			int i=1;
			// Steps i = 1 to 35 set angles of 10 to 350 degrees at 40 ms each, about 1.4 s in
			// total; the last step then overrides 350 with 360.
			int count = 36;
			//Rotation angle range
			while (i < count) {  
				//Set the thread to sleep time, control the rotation speed
				Thread.sleep(40);  
				//Provide a rotation angle
				pieChart.b(i * 10);  
				//Last step
				if(i == count-1){
					//Finish at a full turn
					pieChart.b(360f);  
					pieChart.A();  
					pieChart.e().setColor(Color.YELLOW);	
					pieChart.e().setStrokeWidth(3);	
				}
				// postInvalidate, rather than invalidate, because this loop runs off the UI
				// thread.
				postInvalidate();
				
				i++;
			}
		}catch (Exception e) {  
			// Thread.sleep clears the interrupt flag when it throws, so it is set again here; the
			// animation stops at that step.
			Thread.currentThread().interrupt(); 
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only taps that pass pieChart.d reach slice selection.
			if(pieChart.d(event.getX(),event.getY())){
				this.onChartTouch(event.getX(), event.getY());
			}
		}
		return true;
	}
	private void onChartTouch(float x, float y) {
		if (pieChart.B()) {
			org.xclcharts.c.a.a_2 record = pieChart.a(x, y);
			if (record != null) {
				e  pieData = dataList.get(record.g());
				// Tapping the current slice again flips its flag; tapping another slice clears the
				// previous one first, so at most one slice set here stays selected.
				if(record.g() == selectedIndex) {
					// Toggle the already selected slice
					boolean bStatus = dataList.get(selectedIndex).e();
					dataList.get(selectedIndex).a(bStatus ? false : true);
				} else {
					if (selectedIndex >= 0) {
						//Deselect the previous slice
						dataList.get(selectedIndex).a(false);
					}
					pieData.a(true);;
				}
				// The index is updated in both branches, so a second tap on the same slice keeps
				// toggling it.
				selectedIndex = record.g();
				refreshChart();
			}
		}
	}
}
