/*
 * Fixes app-wide path names and paging size as static constants. On class load it joins each
 * sub-directory name onto either the app's private data directory or external storage plus
 * "Classroom/", and passes the result to FileUtils.makeDirs. That means the directories are set up
 * the first time any field of this class is read.
 */
package com.evrira.doyao.skeleton.config;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.evrira.doyao.skeleton.utils.FileUtils;

public class AppConfig {
	/**
	 * SD卡路径
	 */
	public static final String SDCARD_DIR = "Classroom/"; // sd卡存放的文件夹名
	/**
	 * This is read once at class load from Environment, with "/" appended. The external paths
	 * below are this value, then SDCARD_DIR, then the sub-directory name.
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory() + "/";
	/**
	 * App包名
	 */
	@SuppressLint("SdCardPath")
	public static String PACKAGE_NAME = "com.baidu.classroom";

	/**
	 * 版本名称
	 */
	public static String VERSION_NAME = "1.0.1";

	/**
	 * 版本号
	 */
	public static int VERSION_CODE = 1;

	/**
	 * APP文件目录
	 */
	public static final String APP_PATH = "/data/data/" + PACKAGE_NAME + "/";

	/**
	 * APP二级目录名：相关资料
	 */
	public static final String IMAGE_PATH = "images/"; // 图片
	public static final String IMAGE_CACHE_PATH = "cache_images/"; // 图片缓存
	public static final String TEMP_PATH = "temp/"; // 临时目录
	public static final String DOWNLOAD_PATH = "downloads/"; // 文件下载目录
	public static final String OFFLINE_CACHE_PATH = "offline_cache/"; // 离线文件缓存目录
	public static final String ATTACH_PATH = "attach_cache/"; // 任务附件目录
	public static final String RESOURCE_PATH = "resources/"; // APP资源文件目录
	public static final String LOG_PATH = "log/"; // 日志目录
	public static final String CACHE_PATH = "cache/"; // 缓存目录

	/**
	 * APP目录
	 */
	public static final String APP_IMAGE_PATH = FileUtils.makeDirs(APP_PATH + IMAGE_PATH);
	/**
	 * Static initialisers run in declaration order, so APP_PATH and the sub-directory names must
	 * be declared above these lines. APP_PATH is built from PACKAGE_NAME at load time, so
	 * reassigning PACKAGE_NAME later does not change APP_PATH or any path derived from it.
	 * Example: IMAGE_PATH here gives "/data/data/" + PACKAGE_NAME + "/images/".
	 */
	public static final String SDCARD_IMAGE_PATH = FileUtils.makeDirs(SDCARD_PATH + SDCARD_DIR + IMAGE_PATH);
	public static final String APP_IMAGE_CACHE_PATH = FileUtils.makeDirs(APP_PATH + IMAGE_CACHE_PATH);
	public static final String SDCARD_IMAGE_CACHE_PATH = FileUtils.makeDirs(SDCARD_PATH + SDCARD_DIR + IMAGE_CACHE_PATH);
	public static final String APP_DOWNLOAD_PATH = FileUtils.makeDirs(APP_PATH + DOWNLOAD_PATH);
	public static final String SDCARD_DOWNLOAD_PATH = FileUtils.makeDirs(SDCARD_PATH + SDCARD_DIR + DOWNLOAD_PATH);
	public static final String APP_OFFLINE_CACHE_PATH = FileUtils.makeDirs(APP_PATH + OFFLINE_CACHE_PATH);
	public static final String SDCARD_OFFLINE_CACHE_PATH = FileUtils.makeDirs(SDCARD_PATH + SDCARD_DIR + OFFLINE_CACHE_PATH);
	public static final String APP_ATTACH_PATH = FileUtils.makeDirs(APP_PATH + ATTACH_PATH);
	public static final String SDCARD_ATTACH_PATH = FileUtils.makeDirs(SDCARD_PATH + SDCARD_DIR + ATTACH_PATH);
	/**
	 * Log files go only under external storage; there is no private-directory variant.
	 */
	public static final String LOG_FILE_PATH = FileUtils.makeDirs(SDCARD_PATH + SDCARD_DIR + LOG_PATH);

	/**
	 * 每页分页条数(http)
	 */
	public static final int HTTP_PAGEING_COUNT = 20;
}
