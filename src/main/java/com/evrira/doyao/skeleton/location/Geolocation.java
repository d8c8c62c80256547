package com.evrira.doyao.skeleton.location;

import java.io.Serializable;

/**
 * 地理位置，包括经纬度、地名、详细地址等信息。
 */
public  interface Geolocation extends Serializable {

    /**
     * Returned as stored by the implementation; Location performs no range check, so out-of-range
     * coordinates are not rejected.
     */
    double getLatitude();

    double getLongitude();

    /**
     * 请求地理位置时的时间，毫秒。
     * @return long
     */
    long getTimeMillis();

    /**
     * @return 省级行政区
     */
    String getProvince();

    /**
     * @return 市级行政区
     */
    String getCity();

    /**
     * @return 区级行政区
     */
    String getDistrict();

    /**
     * @return 街道、门牌，不包括省市县区
     */
    String getStreetAddress();

    /**
     * @return 详细地址，包括省市县区街道门牌
     */
    String getFullAddress();

    /**
     * 地址描述。
     * @return String
     */
    String getDescription();
}
