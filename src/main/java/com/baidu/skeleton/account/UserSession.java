package com.baidu.skeleton.account;


import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.usercenter.UserCenter;

/**
 * The classroom screens' view of the signed-in user. The account itself lives in the program's
 * UserCenter; this holds nothing of its own.
 */
public class UserSession {

    private static final UserSession INSTANCE = new UserSession();

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return UserCenter.shared().getUserId();
    }

    public Account getAccount() {
        return UserCenter.shared().getAccount();
    }

}
