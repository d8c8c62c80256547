/*
 * Starts a payment from an Activity and reports through OnPayCallBack: failure with error text,
 * success with a PayLog, or a waiting state.
 */
package com.evrira.doyao.skeleton.pay;

import android.app.Activity;

public interface PayFacade {

    void pay(Activity activity, String loginCookie, String userId, String payMethod, String token,
             String shopId, String categoryId, OnPayCallBack onPayCallBack);

    interface OnPayCallBack {

        void onFailure(String error);

        void onSuccess(PayLog payLog);

        void onWaiting();
    }
}
