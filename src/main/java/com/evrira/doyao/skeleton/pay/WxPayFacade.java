/*
 * Starts a payment from an Activity with its request values as separate strings; OnPayCallBack
 * reports success, cancel or failure, none with detail.
 */
package com.evrira.doyao.skeleton.pay;

import android.app.Activity;

public  interface WxPayFacade {

    void pay(Activity activity, String partnerId, String prepayId, String nonceStr,
             String timeStamp, String packageValue, OnPayCallBack onPayCallBack);

    interface OnPayCallBack {

        void onSuccess();

        void onCancel();

        void onFailure();
    }
}
