/*
 * Application base that logs display and SDK details at startup and installs the process-wide
 * Picasso instance. Picasso's OkHttp client caches images on external storage and sends each
 * request through ServerUrlInterceptor. Static accessors expose the application, the main looper,
 * a context and a main-thread Handler. The constructor sets the static context early so onCreate
 * can use it before it reassigns every static field at its end. Me, Looper and postRunable have
 * nothing to work with until then.
 */
package com.evrira.doyao.skeleton.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.evrira.doyao.skeleton.config.AppConfig;
import com.evrira.doyao.skeleton.http.ServerUrlInterceptor;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class BaseApplication extends Application
{
	/**
	 * 唯一实例
	 */
	private static BaseApplication mInstance = null;
	private static Looper mLooper;
	private static Context mContext;
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		WindowManager sWindowsManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		int sScreenWidth = sWindowsManager.getDefaultDisplay().getWidth();  
		int sScreenHeight = sWindowsManager.getDefaultDisplay().getHeight();  
		
		Log.d("app", "screen width: " + sScreenWidth + ",height: " + sScreenHeight);
		DisplayMetrics sDisplayMetrics = new DisplayMetrics();  
		sWindowsManager.getDefaultDisplay().getMetrics(sDisplayMetrics);  
		Log.d("app", "screen densityDpi: " + sDisplayMetrics.densityDpi + ",density: " + sDisplayMetrics.density + ",scaledDensity: " + sDisplayMetrics.scaledDensity);
		Log.d("app", "screen heightPixels: " + sDisplayMetrics.heightPixels + ",widthPixels: " + sDisplayMetrics.widthPixels);
		
		try {
			// mContext is already the application here because the constructor set it.
			PackageInfo sPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			int targetSdkVersion = sPackageInfo.applicationInfo.targetSdkVersion;
			Log.d("app", "targetSdkVersion: " + targetSdkVersion + " ,buildVersion: " + Build.VERSION.SDK_INT);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Picasso.Builder builder = new Picasso.Builder(mContext);
		try {
			// The disk cache is capped at 1024 * 1024 * 500 = 524,288,000 bytes under
			// SDCARD_IMAGE_CACHE_PATH.
			builder.downloader(new OkHttp3Downloader(new OkHttpClient.Builder()
					.cache(new Cache(new File(AppConfig.SDCARD_IMAGE_CACHE_PATH), 1024 * 1024 * 500))
					.addInterceptor(new ServerUrlInterceptor())
					.build()));
		} catch (Exception e) {
			// If building the cached client throws, the fallback client keeps the interceptor but
			// has no disk cache.
			builder.downloader(new OkHttp3Downloader(new OkHttpClient.Builder()
					.addInterceptor(new ServerUrlInterceptor())
					.build()));
		}
		Picasso picasso = builder.build();
		picasso.setLoggingEnabled(true);
		// Picasso allows the singleton to be set only once and before first use, so this must stay
		// ahead of any Picasso use.
		Picasso.setSingletonInstance(picasso);


		mInstance = this;
		mLooper = getMainLooper();
		mContext = this;
		// Created on the main thread during onCreate, so it is bound to the main looper and posted
		// runnables run on the UI thread.
		mHandler = new AppHandler(this);
	}
	
	private static Handler mHandler;
	/**
	 * handleMessage is empty, so only posted runnables do anything and sent messages are ignored.
	 */
	public static class AppHandler extends Handler {
		WeakReference<BaseApplication> mApp;
		public AppHandler(BaseApplication app) {
			mApp = new WeakReference<BaseApplication>(app);
		}
		@Override
		public void handleMessage(Message msg) {
		}
	}

    public BaseApplication() {
        mContext = this;
    }

    public static Context getInstance() {
        return mContext;
    }

	/**
	 * Replaces the context returned by getInstance and Context; Me still returns the application.
	 */
	public void setProxy(Context context) {
		mContext = context;
    }

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
	/**
	 * @return BaseApplication
	 */
	public static BaseApplication Me()
	{
		return mInstance;
	}
	/**
	 * @return Looper
	 */
	public static Looper Looper()
	{
		return mLooper;
	}
	/**
	 * @return Context
	 */
	public static Context Context()
	{
		return mContext;
	}
	/**
	 * 获取xml的尺寸资源（dp）转换为像素
	 * @param id
	 * @return int 像素
	 */
	public static int getDimensionPixels(int id)
	{
		// Returns 0 before onCreate sets the instance. Otherwise, for example, a 16dp resource at
		// density 2.0 gives 32 pixels.
		return Me() != null ? (int) Me().getResources().getDimensionPixelSize(id) : 0;
	}
	/**
	 * execute runOnUiThread
	 * @param run
	 */
	public static void postRunable(Runnable run)
	{
		// Before onCreate creates the handler, the runnable is dropped without running.
		if (mHandler != null) {
			mHandler.post(run);
		}
	}
}
