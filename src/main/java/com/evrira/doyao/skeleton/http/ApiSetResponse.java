/*
 * Envelope for collections: a count and a typed list, with its own Retrofit converter factory.
 */
package com.evrira.doyao.skeleton.http;

import com.evrira.doyao.skeleton.http.adapter.ApiResponseAdapterFactory;
import com.google.gson.annotations.SerializedName;

import retrofit2.Converter;

/**
 * 集合类的Response,包含 total_num(或 tot_num) 和 list 两个字段
 */
public class ApiSetResponse<T> {

    public static final Converter.Factory ADAPTER_FACTORY = new ApiResponseAdapterFactory<>(ApiSetResponse.class, true);

    /**
     * Gson reads the count from either "total_num" or "tot_num".
     */
    @SerializedName(alternate = "tot_num", value = "total_num")
    public int total_num;

    @SerializedName("list")
    public T list;

    public ApiSetResponse() {

    }

    public ApiSetResponse(T list) {
        this.list = list;
    }
}
