package com.evrira.doyao.skeleton.location;

import android.support.annotation.Nullable;

import java.util.Timer;

public interface LocationFacade {

    /**
     * 请求一次地理位置。
     *
     * @param callback 结果回调，可为null
     */
    void requestOnce(@Nullable ResultCallback callback);

    /**
     * 定时获取地理位置。
     *
     * @param timer 定时器
     * @param firstRequestDelay 第一次获取地理位置的延迟，毫秒
     * @param requestPeriod 之后定时获取地理位置的间隔，毫秒
     */
    void requestPeriodically(Timer timer, long firstRequestDelay, long requestPeriod);

    /**
     * Compare getTimeMillis() with the current time before relying on this result.
     */
    Geolocation lastKnownLocation();

    /**
     * 读取定位日志内容。
     */
    String readLocationLog() throws Exception;

    void clearLocationLog();

    interface ResultCallback {
        /**
         * geolocation may be null; handlers must check it before reading.
         */
        void onReceiveLocation(@Nullable Geolocation geolocation);
    }
}
