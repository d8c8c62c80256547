/*
 * Login entry points: checks login state, asks an activity to log in, and hands the account to a
 * callback.
 */
package com.evrira.doyao.skeleton.account;

import android.app.Activity;
import android.content.Context;

public interface UserCenterNavigator {
    boolean checkHasLogin(Context context);

    void promptLogin(Activity activity);

    void getAccount(AccountDetail.AccountCallBack listener);
}
