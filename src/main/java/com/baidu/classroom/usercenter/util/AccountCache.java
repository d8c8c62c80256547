/*
 * Holds the signed-in AccountDetail in memory as a lazily created singleton. Every change is
 * reported to Skeleton.notifyAccountChanged with the user id, token and a FireType naming the
 * cause. loadAccount accepts null, loginAccount ignores null, logoutAccount and resetAccount()
 * clear the account, and resetAccount(AccountDetail) replaces it. hasAccountLogin is true exactly
 * when an account is held.
 */
package com.baidu.classroom.usercenter.util;

import android.support.annotation.Nullable;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.account.AccountObserver;

public class AccountCache {

    private AccountDetail account;

    private static AccountCache accountCache;

    /**
     * Creates the instance on first use and returns that same instance on later calls.
     */
    public static AccountCache getInstance() {
        if (accountCache == null) {
            accountCache = new AccountCache();
        }
        return accountCache;
    }

    @Nullable
    public AccountDetail getAccount() {
        return account;
    }

    public void loadAccount(AccountDetail account) {
        if (account == null) {
            this.account = null;
            onAccountChanged(null, null, AccountObserver.FireType.ACCOUNT_LOAD);
        } else {
            this.account = account;
            onAccountChanged(account.getUser_id(), account.getToken(), AccountObserver.FireType.ACCOUNT_LOAD);
        }
    }

    /**
     * A null argument leaves the current account in place and fires no notification.
     */
    public void loginAccount(AccountDetail account) {
        if (account != null) {
            this.account = account;
            onAccountChanged(account.getUser_id(), account.getToken(),
                    AccountObserver.FireType.ACCOUNT_LOGIN);
        }
    }

    public void logoutAccount() {
        account = null;
        onAccountChanged(null, null, AccountObserver.FireType.ACCOUNT_LOGOUT);
    }

    public void resetAccount() {
        account = null;
        onAccountChanged(null, null, AccountObserver.FireType.ACCOUNT_RESET);
    }

    private void onAccountChanged(String uid, String token, AccountObserver.FireType fireType) {
        Skeleton.notifyAccountChanged(uid, token, fireType);
    }

    public boolean hasAccountLogin() {
        return getAccount() != null;
    }

    /**
     * Reads the id and token without a null check, so the argument must not be null; use
     * resetAccount() to clear.
     */
    public void resetAccount(AccountDetail account) {
        this.account = account;
        onAccountChanged(account.getUser_id(), account.getToken(), AccountObserver.FireType.ACCOUNT_RESET);
    }
}
