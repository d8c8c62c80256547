/*
 * Dagger module that registers itself as an application lifecycle callback and supplies the
 * app-wide UserCenterNavigator. At start-up, initialize empties AccountCache and then fills it
 * from the user info saved locally through AccountUtil. At shutdown, the main process deletes that
 * saved info.
 */
package com.baidu.classroom.usercenter;

import android.app.Application;

import com.baidu.classroom.usercenter.util.AccountCache;
import com.baidu.classroom.usercenter.util.AccountUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.evrira.doyao.skeleton.AppLifecycleCallback;
import com.evrira.doyao.skeleton.Skeleton;

import dagger.Provides;

import javax.inject.Singleton;

import org.json.JSONObject;

@dagger.Module
public class UserModule implements AppLifecycleCallback {
    public static JSONObject baiduAccountString;
    public static String baseUrl;
    /**
     * Type SET adds this module to the set of AppLifecycleCallback instances instead of binding a
     * single one.
     */
    @Provides(type = Provides.Type.SET)
    @Singleton
    public AppLifecycleCallback providesLifecycleCallback() {
        return this;
    }

    @Override
    public void initialize(Application app, boolean inMainProcess) {
        SapiAccount baiduAccount = SapiAccountManager.getInstance().getSession();
        AccountCache.getInstance().resetAccount();
        if (baiduAccount != null && AccountUtil.getUserInfoFromLocal(app) != null &&  AccountUtil.getUserInfoFromLocal(Skeleton.app()).getUser_id() == baiduAccount.uid){
            AccountCache.getInstance().loadAccount(AccountUtil.getUserInfoFromLocal(app));
        }else {
            AccountCache.getInstance().loadAccount(AccountUtil.getUserInfoFromLocal(app));
        }
    }

    @Override
    public void shutdown(Application app, boolean inMainProcess) {
        // Only the main process clears the saved info; other processes leave it in place.
        if (inMainProcess) {
            AccountUtil.clearUserInfoFromLocal(app);

        }
    }

    @Provides
    @Singleton
    com.evrira.doyao.skeleton.account.UserCenterNavigator providesUserNavigator() {
        return new UserCenterNavigator();
    }
}
