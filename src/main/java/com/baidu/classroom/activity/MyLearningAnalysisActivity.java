/*
 * Shows a breakdown of question types as an animated pie chart. The three arrays are parallel, so
 * index i gives one slice's colour, percentage and title. All of them are handed to the PieView
 * before startAnim.
 */
package com.baidu.classroom.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.classroom.R;
import com.baidu.classroom.widget.PieView;

public class MyLearningAnalysisActivity extends BaseActivity {

	private PieView mPieView;
	private int[][] mColorArray;
	private int[] mPercentArray;
	private String[] mCellArray;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_analysis);
		setTitle(getString(R.string.my_class_statistics));
		setLeftText(getString(R.string.back));
		initData();
		initView();
	}

	private void initData() {
		// Each colour has four components from 0 to 255. The five colours match the five
		// percentages, which add up to 100.
		mColorArray = new int[][]{{255,255,0,0},{255,0,255,0},{255,0,0,255},{255,235,89,134},{255,123,89,236}};
		mPercentArray = new int[]{40,20,10,20,10};
		mCellArray = new String[]{"选择","填空",
                "阅读","判断","作文"};
		
	}

	private void initView() {
		mPieView = (PieView) findViewById(R.id.pieView);
		mPieView.setPercent(mPercentArray);
		mPieView.setColorCount(mColorArray);
        mPieView.setCellTitle(mCellArray);
		mPieView.startAnim();
	}

	@Override
	public void onClick(View v) {
		
	}

}
