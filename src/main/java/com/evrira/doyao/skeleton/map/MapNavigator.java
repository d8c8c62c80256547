/*
 * Navigation contract for map screens. actionShowSelectLocation only builds an Intent, and
 * @CheckResult makes discarding it a flagged mistake; the chosen address, coordinates and
 * geolocation come back as extras under the EXTRA_SELECTED_* keys. The two showShopLocationInfo
 * overloads open a shop screen directly, one given a shop id and the other an explicit name,
 * description and coordinates.
 */
package com.evrira.doyao.skeleton.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.CheckResult;

public interface MapNavigator {

    /**
     * 存储在返回值Intent中的键名，用于获取地址。
     */
    String EXTRA_SELECTED_ADDRESS = "selected_address";

    /**
     * 存储在返回值Intent中的键名，用于获取纬度。
     */
    String EXTRA_SELECTED_LATITUDE = "selected_latitude";

    /**
     * 存储在返回值Intent中的键名，用于获取经度。
     */
    String EXTRA_SELECTED_LONGITUDE = "selected_longitude";

    /**
     * 存储在返回值Intent中的键名，用于获取地理位置。
     */
    String EXTRA_SELECTED_GEOLOCATION = "selected_geolocation";

    /**
     * 跳转到选择位置界面。
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @param desc 描述，例如商家的详细地址
     */
    @CheckResult
    Intent actionShowSelectLocation(Context context, Double latitude, Double longitude, String desc);

    /**
     * 跳转到商品取货地址界面。
     */
    void showShopLocationInfo(Activity activity, String shopId, String title);

    /**
     * 跳转到商品取货地址界面。
     */
    void showShopLocationInfo(Activity activity, String shopName, String shopDesc, double latitude, double longitude);
}
