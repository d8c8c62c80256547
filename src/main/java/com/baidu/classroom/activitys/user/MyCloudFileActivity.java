/*
 * Hosts a FileFragment inside a simple container page and hands it the FileInfo passed in the
 * "super_file_info" extra as its parent. The fragment is looked up by tag first, so after the
 * activity is recreated the one restored by the FragmentManager is reused instead of adding a
 * second copy.
 */
package com.baidu.classroom.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.ui.fragment.FileFragment;
import com.evrira.doyao.skeleton.attachment.FileInfo;

public class MyCloudFileActivity extends SuperActivity{
	
	private FileFragment cloudFileFragment;
	private FileInfo fileInfo;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent  = getIntent();
		if(intent!=null){
			// When the extra is absent, fileInfo stays null and the fragment gets a null parent.
			fileInfo = ( FileInfo ) intent.getParcelableExtra("super_file_info");
		}
		setContentView(R.layout.base_simple_container_page);
		
		FragmentManager fm = getSupportFragmentManager();
		// A fragment found under this tag is one restored from saved state; only when none exists
		// is a new one added to R.id.page.
		cloudFileFragment = ( FileFragment ) fm.findFragmentByTag("my_cloudfile_list");
		if(cloudFileFragment == null){
			cloudFileFragment = new FileFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.page, cloudFileFragment, "my_cloudfile_list");
			ft.commit();
		}
		// The parent is set on a new or restored fragment before it attaches; commit runs the
		// transaction later.
		cloudFileFragment.setParentFile(fileInfo);
	}
}
