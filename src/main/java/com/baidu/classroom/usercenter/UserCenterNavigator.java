/*
 * Answers login questions and loads the current user's details for the skeleton framework, using
 * the SapiAccountManager session as the sole test of being logged in. getAccount resolves in
 * stages. With no session it fails at once. With an account already in AccountCache it succeeds
 * without a request. Otherwise it enqueues a signed user-info request, whose reply is stored in
 * AccountCache and in local storage before success is reported. Each path shown ends by calling
 * either getAccountFail or getAccountCallSuccese on the caller's callback.
 */
package com.baidu.classroom.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.classroom.usercenter.activity.sapi_package.LoginActivity;
import com.baidu.classroom.usercenter.util.AccountCache;
import com.baidu.classroom.usercenter.util.AccountUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserCenterNavigator implements com.evrira.doyao.skeleton.account.UserCenterNavigator {

    protected Dialog openingDialog;

    @Override
    public void promptLogin(Activity activity) {
        // Request code 1 identifies the login result when it comes back to the launching
        // activity's onActivityResult.
        activity.startActivityForResult(LoginActivity.actionLaunch(activity), 1);
    }

    @Override
    public boolean checkHasLogin(final Context context) {
        // A non-null session is the only test; cached or locally saved profile data plays no part
        // here.
        SapiAccount baiduAccount = SapiAccountManager.getInstance().getSession();
        if (baiduAccount != null){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public  void getAccount(final com.evrira.doyao.skeleton.account.AccountDetail.AccountCallBack accountCallBack) {
        final SapiAccount baiduAccount = SapiAccountManager.getInstance().getSession();
        if (baiduAccount == null){
            accountCallBack.getAccountFail();
            return;
        } else {
            // Any cached account counts as success, so no network request is made while the cache
            // holds one.
            if(AccountCache.getInstance().getAccount() != null){
                accountCallBack.getAccountCallSuccese();
                return;
            }

            if(baiduAccount != null){
                Map<String,Object> requestParam = new HashMap<>();
                // The uid goes both into the signed parameter map and in as the direct argument of
                // getUserInfo.
                requestParam.put("user_id",baiduAccount.uid);
                Call<ApiResponse<AccountDetail>> apiUserInfoReponseCall = null;
                try {
                    apiUserInfoReponseCall = Skeleton.component().interactorApiService().getUserInfo(baiduAccount.uid, ApiConstants.ApiClientHelper.singParams(requestParam));
                apiUserInfoReponseCall.enqueue(new Callback<ApiResponse<AccountDetail>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<AccountDetail>> call, Response<ApiResponse<AccountDetail>> response) {
                        // Retrofit leaves body() null for non-2xx replies, so an HTTP error
                        // reports failure here.
                        if (response.body() == null) {
                            accountCallBack.getAccountFail();
                            return;
                        }
                        Log.e("interactorApiService2", "response:" + response.body().description);
                        AccountDetail userInfo = response.body().data;
                        // The cache and the local copy are both updated before the success
                        // callback, so a caller reading AccountCache inside it sees the new
                        // detail.
                        AccountCache.getInstance().resetAccount(response.body().data);
                        AccountUtil.saveUserInfoToLocal(Skeleton.app(),response.body().data);
                        accountCallBack.getAccountCallSuccese();
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<AccountDetail>> call, Throwable t) {
                        // A network failure also shows the throwable's message as a short toast on
                        // the application context.
                        Toast.makeText(Skeleton.app(),t.getMessage(),Toast.LENGTH_SHORT).show();
                        accountCallBack.getAccountFail();
                    }
                });
                } catch (ApiException e) {
                    e.printStackTrace();
                    accountCallBack.getAccountFail();
                }
            }
        }
    }
}
