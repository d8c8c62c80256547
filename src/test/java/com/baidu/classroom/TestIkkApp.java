package com.baidu.classroom;

import android.content.Context;

import com.baidu.classroom.usercenter.util.AccountCache;
import com.baidu.sapi2.SapiAccountManager;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The program's application as each test starts it (robolectric.properties), in a fresh process:
 * one JVM runs many applications, a device one per process, so the statics an earlier test's
 * application set (Picasso's singleton, the account holders) are forgotten first.
 */
public class TestIkkApp extends IkkApp {
    @Override
    protected void attachBaseContext(Context base) {
        forgetPicasso();
        clear(UserCenter.class, "userCenter");
        clear(AccountCache.class, "accountCache");
        clear(SapiAccountManager.class, "sInstance");
        super.attachBaseContext(base);
    }

    /** Also called after each test, for the test classes that follow. */
    public static void forgetPicasso() {
        clear(Picasso.class, "singleton");
    }

    private static void clear(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
