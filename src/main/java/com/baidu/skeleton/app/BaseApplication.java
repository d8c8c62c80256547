/*
 * Application subclass that initializes the SDK at startup, logs package, screen, SDK level and
 * heap figures, and publishes itself through static fields for code that has no Context of its
 * own. The constructor sets the static context first, so getContext and getAppContext return this
 * object even before onCreate runs. attachBaseContext runs before onCreate and only logs package
 * details. onCreate then stores the instance, the main looper and a MainHandler.
 */
package com.baidu.skeleton.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.skeleton.sdk.SdkInitializer;
import com.baidu.skeleton.util.Logger;
import com.baidu.skeleton.util.PackageUtil;
import com.baidu.skeleton.util.SizeFormatter;

import java.lang.ref.WeakReference;

/**
 * 应用基类，使用此类或者继承此类可做相应的初始化操作
 */
public class BaseApplication extends Application {
  /**
   * Assigned in onCreate; instance, mainLooper and handler stay null until then.
   */
  private static BaseApplication instance = null;
  private static Looper mainLooper;
  private static Context context;
  private static Handler handler;


  /**
   * Holds the application only through a WeakReference, so the handler does not keep it reachable;
   * handleMessage does nothing with the messages it receives.
   */
  public static class MainHandler extends Handler {

    WeakReference<BaseApplication> appRef;

    public MainHandler(BaseApplication app) {
      appRef = new WeakReference<BaseApplication>(app);
    }

    @Override
    public void handleMessage(Message msg) {
    }
  }

  public BaseApplication() {
    context = this;
  }

  /**
   * getContext and getAppContext return the same static field.
   */
  public static Context getContext() {
    return context;
  }

  public static Context getAppContext() {
    return context;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);

    // Runs after super.attachBaseContext because package lookups need the base context in place;
    // the log is skipped when PackageUtil returns null.
    PackageInfo packageInfo = PackageUtil.getPackageInfo(this);
    if (packageInfo != null) {
      Logger.info("BaseApplication", "pacakageName: " + packageInfo.packageName
          + " ,versionCode: " + packageInfo.versionCode + " ,versionName: " + packageInfo.versionName);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The SDK gets the application context before any of the logging below runs.
    SdkInitializer.getInstance().init(getApplicationContext());

    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    final Point outsize = new Point();
    windowManager.getDefaultDisplay().getSize(outsize);
    int width = outsize.x;
    int height = outsize.y;

    Logger.info("BaseApplication", "screen width: " + width + ",height: " + height);
    DisplayMetrics displaysMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displaysMetrics);

    Logger.info("BaseApplication", "screen densityDpi: " + displaysMetrics.densityDpi
        + ",density: " + displaysMetrics.density + ",scaledDensity: " + displaysMetrics.scaledDensity);

    Logger.info("BaseApplication", "screen heightPixels: " + displaysMetrics.heightPixels
        + ",widthPixels: " + displaysMetrics.widthPixels);

    try {
      // Reads this app's own package with flags 0 only to get targetSdkVersion; the
      // NameNotFoundException branch just logs, so startup continues.
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context
          .getPackageName(), 0);
      int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
      int buildVersion = Build.VERSION.SDK_INT;

      Logger.info("BaseApplication", "targetSdkVersion: " + targetSdkVersion
          + " ,buildVersion: " + buildVersion);

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      Logger.error("BaseApplication", e.getMessage());
    }

    long maxMemory = Runtime.getRuntime().maxMemory();
    long freeMemory = Runtime.getRuntime().freeMemory();
    long currentTotalMemory = Runtime.getRuntime().totalMemory();
    Logger.info("BaseApplication", "maxMemory: " + SizeFormatter.format(maxMemory)
        + " ,freeMemory: " + SizeFormatter.format(freeMemory)
        + " ,currentTotalMemory: " + SizeFormatter.format(currentTotalMemory));

    // Static fields are published last, so code reached from SdkInitializer.init above still sees
    // instance, mainLooper and handler as null.
    instance = this;
    mainLooper = getMainLooper();
    context = this;
    handler = new MainHandler(this);

  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }
}
