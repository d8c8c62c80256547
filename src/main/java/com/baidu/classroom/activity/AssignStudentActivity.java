/*
 * Shows the students under alphabet sections, with a pinned header and a letter side bar that
 * jumps to a section. initData builds sample students, sorts them by sort key, counts how many
 * fall into each section and builds the adapter from those counts. initView then attaches that
 * adapter, so initData must run first, as onCreate does.
 */
package com.baidu.classroom.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.classroom.R;
import com.baidu.classroom.adapter.StudentListAdapter;
import com.baidu.classroom.bean.Student;
import com.baidu.classroom.util.PinyinUtils;
import com.baidu.classroom.widget.BladeView;
import com.baidu.classroom.widget.MySectionIndexer;
import com.baidu.classroom.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AssignStudentActivity extends BaseActivity implements BladeView.OnItemClickListener{

	private PinnedHeaderListView mListView;
	private MySectionIndexer mIndexer;
	private StudentListAdapter mAdapter;
	private ArrayList<Student> mStudentList;
	/**
	 * mSections and ALL_CHARACTER hold the same 27 labels in the same order, so an index into the
	 * string is also an index into mSections and mCounts.
	 */
	private String[] mSections = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private final static String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * mCounts[i] is the number of students under mSections[i], and is handed with mSections to
	 * MySectionIndexer.
	 */
	private int[] mCounts;
	private String[] tempSortKey = new String[]{"梵蒂冈","国防观","哈哈","会尽快","复合管","看看哈","啊啊啊"}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assign_student);
		initData();
		initView();
	}
	
	private void initView() {
		mListView = (PinnedHeaderListView) findViewById(R.id.student_list_lv);
        mListView.setAdapter(mAdapter);
        mListView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.student_list_item, mListView, false));		
        BladeView bladeView = (BladeView) findViewById(R.id.list_letter);
        bladeView.setOnItemClickListener(this);
	}

	private void initData() {
        mStudentList = new ArrayList<Student>();
        for(int i = 0;i<20;i++){
        	Student stu = new Student();
        	stu.name = i+"";
        	// Numeric keys such as "7" never occur in ALL_CHARACTER, so they are counted under
        	// "#".
        	stu.sortKey = i+"";
        	mStudentList.add(stu);
        }
        char arg = 'A';
        for(int i=0;i<20;i++){
        	Student stu = new Student();
        	// arg++ yields 'A' through 'T' over the 20 passes.
        	stu.name = (arg++)+"";
        	stu.sortKey = stu.name;
        	mStudentList.add(stu);
        }
        for(int i=0;i<20;i++){
        	Student stu = new Student();
        	// i%7 cycles through tempSortKey: the first six entries appear three times each and
        	// the last appears twice.
        	stu.name = tempSortKey[i%7];
        	stu.sortKey = PinyinUtils.getPinYinHead(PinyinUtils.getPinYin(tempSortKey[i%7]));
        	mStudentList.add(stu);
        }
        // Plain String order puts digits before uppercase letters, and "10" sorts before "2", so
        // the numeric group comes first and lines up with "#" at section 0.
        Collections.sort(mStudentList, new Comparator<Student>(){

			@Override
			public int compare(Student lhs, Student rhs) {
				return lhs.sortKey.compareTo(rhs.sortKey);
			}
        	
        });
        mCounts = new int[mSections.length];
        for (Student student : mStudentList) {
			String firstCharacter = student.sortKey;
			// The whole sort key is searched, not just its first character. A miss returns -1,
			// which Math.max folds into index 0 ("#"); for example "B" gives 2 and "15" gives 0.
			int index = ALL_CHARACTER.indexOf(firstCharacter);
			mCounts[Math.max(index, 0)]++;
		}
        mIndexer = new MySectionIndexer(mSections, mCounts);
        mAdapter = new StudentListAdapter(mStudentList,mIndexer,this);
	}

	@Override
	public void onItemClick(String s) {
        if (s != null) {
            // The tapped letter's position in ALL_CHARACTER is its section number, and a returned
            // position of -1 is never passed to setSelection.
            int position = mIndexer.getPositionForSection(ALL_CHARACTER.indexOf(s));
            if (position != -1) {
                mListView.setSelection(position);
            }
        }
	}

	@Override
	public void onClick(View v) {
	}


}
