/*
 * Read-only set of payment record fields handed to PayFacade's success callback; being
 * Serializable, implementations can be passed or stored whole.
 */
package com.evrira.doyao.skeleton.pay;

import java.io.Serializable;

public interface PayLog extends Serializable {
    String getAppId();

    String getBody();

    String getInputCharset();

    String getItBPay();

    String getAppCaller();

    String getAppenv();

    String getModuleCaller();

    String getNotifyUrl();

    String getOutTradeNo();

    String getPartner();

    String getPaymentType();

    String getSellerId();

    String getService();

    String getShowUrl();

    String getSignType();

    String getSubject();

    /**
     * The only numeric getter; every other field is a String.
     */
    double getTotalFee();

    String getPayMethod();

    String getExternToken();

    String getSign();
}
