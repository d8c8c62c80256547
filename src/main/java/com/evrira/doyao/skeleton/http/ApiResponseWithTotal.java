/*
 * Same envelope as ApiResponse plus a total count for paged lists. It has its own ADAPTER_FACTORY,
 * keyed on this subclass rather than the parent.
 */
package com.evrira.doyao.skeleton.http;

import com.evrira.doyao.skeleton.http.adapter.ApiResponseAdapterFactory;
import com.google.gson.annotations.SerializedName;

import retrofit2.Converter;

/**
 * 带有total的数量
 * 比如:分页请求详情里面同时有total,如果返回的泛型为 List
 * 则使用Call<ApiResponseWithTotal<List>> 进行请求
 */
public class ApiResponseWithTotal<T> extends ApiResponse<T> {

    public static final Converter.Factory ADAPTER_FACTORY = new ApiResponseAdapterFactory<>(ApiResponseWithTotal.class, true);

    @SerializedName("total")
    public int total;

    public ApiResponseWithTotal(T data) {
        super(data);
    }

}
