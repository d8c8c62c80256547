/*
 * Generic JSON envelope with a result code, a description and a typed data payload.
 * ADAPTER_FACTORY is the Retrofit converter factory bound to this envelope class.
 */
package com.evrira.doyao.skeleton.http;

import com.evrira.doyao.skeleton.http.adapter.ApiResponseAdapterFactory;
import com.google.gson.annotations.SerializedName;

import retrofit2.Converter;

public class ApiResponse<T> {

    public static final Converter.Factory ADAPTER_FACTORY = new ApiResponseAdapterFactory<>(ApiResponse.class, true);

    @SerializedName("result")
    public int result;

    @SerializedName("description")
    public String description;

    @SerializedName("data")
    public T data;

    public ApiResponse() {

    }

    public ApiResponse(T data) {
        this.data = data;
    }
}
