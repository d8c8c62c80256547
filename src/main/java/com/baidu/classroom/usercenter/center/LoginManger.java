/*
 * Drives the student-side sign-in. Both login overloads end in ketangLogin, which asks the server
 * for the account by user id. A teacher identity (1) is sent back to the login page. Any other
 * identity is stored in UserCenter and followed by getKetangUserInfo, which writes the detail to
 * UserCenter, AccountCache and the encrypted cache file. Both requests are asynchronous, so the
 * detail can arrive after the real-name screen has opened. logout clears the same stores plus the
 * SAPI session and reopens the login page.
 */
package com.baidu.classroom.usercenter.center;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.classroom.usercenter.activity.StudentSetRealNameActivity;
import com.baidu.classroom.usercenter.util.AccountCache;
import com.baidu.classroom.usercenter.util.AccountUtil;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.usercenter.UserCenter;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginManger {
    public static void logout() {
        // Clears UserCenter, then the in-memory cache (which fires a logout notification), then
        // the cache file, then the SAPI session; only after that does the login page open.
        UserCenter.shared().logout();
        AccountCache.getInstance().logoutAccount();
        AccountUtil.clearUserInfoFromLocal(Skeleton.app());
        BaiduLoginManager.baiduLogout();

        BaiduLoginManager.showBaiduLoginPage(Skeleton.app());
    }

    /**
     * 设置用户信息到本地，然而是先判断了身份才能登录课堂端
     *
     * @param userId 用户id
     */
    public static void login(String userId) {
        // Builds an account holding only the id; UserCenter keeps it until ketangLogin's response
        // replaces it with the server's account.
        Account account = new Account();
        account.setUser_id(userId);

        UserCenter.shared().setAccount(account);
        UserCenter.shared().login(account);

        ketangLogin(userId);
    }

    /**
     * 若查找到用户缓存，尝试登录
     */
    public static void login() {
        // Reuses an account UserCenter already holds; with no account or a null id, the user is
        // sent to the login page instead.
        Account account = UserCenter.shared().getAccount();
        if (account != null && account.getUser_id() != null) {
            ketangLogin(account.getUser_id());
        } else {
            BaiduLoginManager.showBaiduLoginPage(Skeleton.app());
        }

    }

    /**
     * 登录后返回的用户信息存储到本地，然而用户信息里面包含身份信息
     *
     * @param uid 用户id
     */
    private static void ketangLogin(final String uid) {
        // The same id goes to checkIsLogin directly and also inside the map that singParams signs.
        Map<String, Object> requestParam = new HashMap<>();
        requestParam.put("user_id", uid);
        // An ApiException raised while building the call means no request is sent; the user only
        // sees an error toast.
        try {
            Skeleton.component()
                    .interactorApiService()
                    .checkIsLogin(uid, ApiConstants.ApiClientHelper.singParams(requestParam))
                    .enqueue(new Callback<ApiResponse<Account>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<Account>> call, Response<ApiResponse<Account>> response) {
                            // Retrofit leaves the body null for unsuccessful HTTP statuses, so
                            // such responses end the flow with no message to the user.
                            if (response.body() == null) {
                                return;
                            }
                            Log.e("ketangLogin", "response:" + response.body().description);

                            // A null data field also ends the flow with no further calls.
                            Account account = response.body().data;
                            if (account != null) {
                                //登录的是老师
                                if (account.getIdentity() == 1) {
                                    Toasts.show(Skeleton.app(), "你的身份是老师，请登录老师端。");
                                    BaiduLoginManager.showBaiduLoginPage(Skeleton.app());
                                } else {
                                    // Puts the requested id on the returned account, so the stores
                                    // and getKetangUserInfo see that id whatever the response
                                    // carried.
                                    account.setUser_id(uid);

                                    UserCenter.shared().setAccount(account);
                                    UserCenter.shared().infoChange(account);

                                    // The detail request starts before the real-name check and
                                    // runs whether or not that screen opens.
                                    LoginManger.getKetangUserInfo(account);

                                    //未设置真实姓名时跳转到实名设置页
                                    if (TextUtils.isEmpty(account.getReal_name())) {
                                        Intent i = new Intent(Skeleton.app(), StudentSetRealNameActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Skeleton.app().startActivity(i);
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<Account>> call, Throwable t) {
                            // Retrofit calls onFailure for transport errors, and the user is told
                            // to check the network.
                            Toasts.show(Skeleton.app(), "登录失败，请检查网络设置");
                        }
                    });
        } catch (ApiException e) {
            e.printStackTrace();
            Toasts.show(Skeleton.app(), "登录账号异常");
        }
    }

    /**
     * 根据用户id获取用户信息
     * @param account 用户信息
     */
    private static void getKetangUserInfo(Account account) {
        Map<String, Object> requestParam = new HashMap<>();
        requestParam.put("user_id", account.getUser_id());
        try {
            Skeleton.component()
                    .interactorApiService()
                    .getUserInfo(account.getUser_id(), ApiConstants.ApiClientHelper.singParams(requestParam))
                    .enqueue(new Callback<ApiResponse<AccountDetail>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<AccountDetail>> call, Response<ApiResponse<AccountDetail>> response) {
                            // As in ketangLogin, a response without a body is dropped silently.
                            if (response.body() == null) {
                                return;
                            }
                            Log.e("getKetangUserInfo", "response:" + response.body().description);

                            AccountDetail account = response.body().data;
                            if (account != null) {
                                // Stores in this order: UserCenter detail, the in-memory cache
                                // (which fires a login notification), the encrypted file, then the
                                // extra-info change event.
                                UserCenter.shared().setAccountDetail(account);
                                AccountCache.getInstance().loginAccount(account);
                                AccountUtil.saveUserInfoToLocal(Skeleton.app(), account);
                                UserCenter.shared().infoExtraChange(account);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<AccountDetail>> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }
}
