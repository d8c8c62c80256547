/*
 * Static wrappers over the SAPI account manager singleton: reading the current session and its
 * uid, checking login state, logging out, and opening the LoginActivity screen.
 */
package com.baidu.classroom.usercenter.center;

import android.content.Context;
import android.content.Intent;

import com.baidu.classroom.usercenter.activity.sapi_package.LoginActivity;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public class BaiduLoginManager {
     public static SapiAccount getBaiduAccount(){
        return SapiAccountManager.getInstance().getSession();
    }

    public static void showBaiduLoginPage(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context
        // LoginManger passes, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void baiduLogout(){
        SapiAccountManager.getInstance().logout();
    }

    public static boolean isBaiduLogin(){
        return SapiAccountManager.getInstance().isLogin();
    }

    /**
     * Returns null when there is no current session.
     */
    public static String getBaiduUid(){
        SapiAccount sapiAccount=SapiAccountManager.getInstance().getSession();
        if(null!=sapiAccount){
            return sapiAccount.uid;
        }
        return null;
    }
}
