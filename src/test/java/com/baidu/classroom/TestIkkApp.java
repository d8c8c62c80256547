package com.baidu.classroom;

import android.app.Activity;
import android.content.Context;

import com.baidu.classroom.config.AppPreferences;
import com.baidu.classroom.upload.UploadingCenter;
import com.baidu.classroom.usercenter.util.AccountCache;
import com.baidu.sapi2.SapiAccountManager;
import com.evrira.doyao.skeleton.app.ActivityRegistry;
import com.evrira.doyao.skeleton.config.AppConfig;
import com.evrira.doyao.skeleton.eventcenter.EventCenter;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The program's application as each test starts it (robolectric.properties), as on a fresh
 * install: one JVM runs many applications, a device one per process, so what an earlier test's
 * application left in statics (singletons, the activity registry) is forgotten first, and the
 * folders AppConfig fixed once, in the first test's storage, are emptied.
 */
public class TestIkkApp extends IkkApp {
    @Override
    protected void attachBaseContext(Context base) {
        TestSupport.forget(Picasso.class, "singleton");
        TestSupport.forget(UserCenter.class, "userCenter");
        TestSupport.forget(AccountCache.class, "accountCache");
        TestSupport.forget(SapiAccountManager.class, "sInstance");
        TestSupport.forget(AppPreferences.class, "mAppPreferences");
        TestSupport.forget(AppPreferences.class, "mPreferences");
        TestSupport.forget(AppPreferences.class, "mEditor");
        TestSupport.forget(EventCenter.class, "eventCenter");
        TestSupport.forget(UploadingCenter.class, "uploadingCenter");
        for (Activity activity : ActivityRegistry.getActivities(Activity.class)) {
            ActivityRegistry.unregisterActivity(activity);
        }
        empty(new File(AppConfig.SDCARD_PATH + AppConfig.SDCARD_DIR));
        empty(new File(AppConfig.APP_PATH));
        super.attachBaseContext(base);
    }

    /** Deletes the files below dir and keeps the folders, as the code made them when it loaded. */
    private static void empty(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                empty(children[i]);
            } else {
                children[i].delete();
            }
        }
    }
}
