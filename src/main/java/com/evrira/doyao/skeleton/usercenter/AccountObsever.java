package com.evrira.doyao.skeleton.usercenter;

import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountDetail;

public interface AccountObsever {
    /**
     * 登录通知，返回用户信息
     * @param account
     */
    public void onLogin(Account account);

    /**
     * 用户信息发生变化时通知
     * @param account
     */
    public void onAccountInfoChange(Account account);

    /**
     * 用户扩展信息发生变化时通知
     * @param accountDetail
     */
    public void onAccountExtraInfoChange(AccountDetail accountDetail);
    /**
     * 注销账号,返回当前用户信息
     * @param account 当前用户的信息
     */
    public void onLogout(Account account);
}
