package com.evrira.doyao.skeleton.map;

import com.evrira.doyao.skeleton.location.LatLng;

import rx.Observable;

/**
 * The coordinate comes back through an rx Observable, not as a direct return value.
 */
public interface MapFacade {

    /**
     * 地址转坐标。
     *
     * @param city       地址所在的城市
     * @param address    待解析地址
     * @return 坐标
     */
    Observable<LatLng> geocode(final String city, final String address);

}
