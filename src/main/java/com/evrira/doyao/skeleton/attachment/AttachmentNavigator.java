package com.evrira.doyao.skeleton.attachment;

import android.content.Context;

/**
 * 统一的导航接口
 * 
 */
public interface AttachmentNavigator {

	/**
	 * 跳转至附件管理列表页
	 */
	void actionManageActivity(Context mContext,int category);
}
