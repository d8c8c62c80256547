/*
 * Reports a response, an ApiException, or a transport-level Throwable.
 */
package com.evrira.doyao.skeleton.http;

import retrofit2.Call;
import retrofit2.Response;

public interface ApiResultCallBack<T>  {

    void  onSuccess(Call<T> call, Response<T> response);

    void onException(ApiException exception);

    void onFailed(Call<T> call, Throwable t);
}
