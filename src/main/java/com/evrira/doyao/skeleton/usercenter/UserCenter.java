/*
 * Holds the current account and its extra details, backed by the offline cache under two fixed
 * keys, and passes account events to registered observers. Callers reach one shared instance
 * through shared() and register observers. login and the change methods only notify, so storing
 * goes through setAccount and setAccountDetail, while logout notifies and then clears both.
 */
package com.evrira.doyao.skeleton.usercenter;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.utils.OfflineCache;

import java.util.ArrayList;

public class UserCenter {

    private Account mAccount;
    private AccountDetail mAccountDetail;
    /**
     * Kept in registration order and duplicates are allowed: an observer registered twice gets
     * each event twice, and one unregister call removes one entry.
     */
    private ArrayList<com.evrira.doyao.skeleton.usercenter.AccountObsever> obsevers=new ArrayList<com.evrira.doyao.skeleton.usercenter.AccountObsever>();

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance, and the volatile field makes the built instance visible
     * to other threads.
     */
    public static UserCenter shared(){
        if (userCenter==null){
            synchronized (UserCenter.class){
                if (userCenter==null){
                    userCenter=new UserCenter();
                }
            }
        }
        return userCenter;
    }
    private static volatile UserCenter userCenter;
    /**
     * 注册监听用户登出登入的相关事件
     * @param obsever
     */
    public void registerAccountObsever(com.evrira.doyao.skeleton.usercenter.AccountObsever obsever){
        if (obsever!=null){
            obsevers.add(obsever);
        }

    }
    /**
     * 取消注册监听用户登出登入的相关事件
     * @param obsever
     */
    public void unregisterAccountObsever(com.evrira.doyao.skeleton.usercenter.AccountObsever obsever){
        if (obsever!=null){
            obsevers.remove(obsever);
        }
    }
    /**
     * 通知所有注册的监听者执行登录操作
     * @param account 登录的用户信息
     */
    public void login(Account account){
        // A null account is ignored and no observer is called.
        if (account!=null){
            for(com.evrira.doyao.skeleton.usercenter.AccountObsever obsever:obsevers){
                obsever.onLogin(account);
            }
        }
    }

    /**
     * 通知所有注册的监听者用户信息执行变动
     * @param account 用户信息修改子类中包含的信息
     */
    public void infoChange(Account account){
        if (account!=null){
            for(com.evrira.doyao.skeleton.usercenter.AccountObsever obsever:obsevers){
                obsever.onAccountInfoChange(account);
            }
        }
    }
    /**
     * 通知所有注册的监听者用户扩展信息信息变动
     * @param account 用户信息修改子类中包含的信息
     */
    public void infoExtraChange(AccountDetail account){
        if (account!=null){
            for(com.evrira.doyao.skeleton.usercenter.AccountObsever obsever:obsevers){
                obsever.onAccountExtraInfoChange(account);
            }
        }
    }
    /**
     * 注销账号，通知所有监听者
     */
    public void logout(){
        // getAccount may load the account from the cache, so observers see the last stored account
        // before it is cleared.
        for(com.evrira.doyao.skeleton.usercenter.AccountObsever obsever:obsevers){
            obsever.onLogout(getAccount());
        }
        // Clearing after notification also writes null to both cache keys, so getAccount keeps
        // returning null, reading the cache again on each call, until setAccount stores a new
        // account.
        this.setAccount(null);
        this.setAccountDetail(null);
    }


    public Account getAccount(){
        if (mAccount == null) {
            mAccount = (Account) OfflineCache.read("UserCenterAccount", Skeleton.app());
        }
        return mAccount;
    }

    public void setAccount(Account account){
        mAccount = account;
        OfflineCache.save(account, "UserCenterAccount", Skeleton.app());
    }

    public void setAccountDetail(AccountDetail accountDetail){
        mAccountDetail = accountDetail;
        OfflineCache.save(accountDetail, "UserCenterAccountDetail", Skeleton.app());
    }

    public AccountDetail getAccountDetail(){
        if (mAccountDetail == null) {
            mAccountDetail = (AccountDetail) OfflineCache.read("UserCenterAccountDetail", Skeleton.app());
        }

        return mAccountDetail;
    }

    public String getUserId(){
        Account account = getAccount();
        // With no stored account these getters return null, or 0 for sex.
        return (account != null) ? account.getUser_id() : null;
    }

    public int getUserSex(){
        Account account = getAccount();
        return (account != null) ? account.getSex() : 0;
    }

    public String getUserAvatar(){
        Account account = getAccount();
        return (account != null) ? account.getAvatar() : null;
    }

    public String getUserName(){
        Account account = getAccount();
        return (account != null) ? account.getName() : null;
    }
}
