package com.evrira.doyao.skeleton.location;

/**
 * Success and failure are reported through separate methods; the failure callback carries no
 * details.
 */
public interface LocationObserver {

    /**
     * 请求到新的地理位置时回调。
     *
     * @param geo 地理位置
     */
    void onLocationReceived(Geolocation geo);

    /**
     * 请求地理位置失败时回调。
     */
    void onLocationRequestFailed();
}
