package com.baidu.classroom.usercenter;

import com.baidu.classroom.IkkApp;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The program's application as each test starts it, after forgetting the Picasso singleton an
 * earlier test's application set (one JVM runs many applications; a device runs one).
 */
public class AccountTestApp extends IkkApp {
    @Override
    public void onCreate() {
        forgetPicasso();
        super.onCreate();
    }

    /** Also called after each test, for the test classes that follow. */
    public static void forgetPicasso() {
        try {
            Field f = Picasso.class.getDeclaredField("singleton");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
