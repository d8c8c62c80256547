package com.baidu.skeleton.net;

import com.evrira.doyao.skeleton.http.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the classroom service. A reply whose envelope says result 0 goes to
 * onSuccess (→ onRequestSuccess); an empty reply or another result becomes a
 * {@link RequestErrors.RequestException} with the server's description and goes, like a transport
 * failure, to onFailure (→ onError → onRequestFailure). Override the pair you use.
 */
public abstract class ApiCallback<T extends ApiResponse> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (body == null) {
            onFailure(call, new RequestErrors.RequestException(response.message()));
        } else if (body.result != 0) {
            onFailure(call, new RequestErrors.RequestException(body.description));
        } else {
            onSuccess(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(call, t);
    }

    public void onSuccess(Call<T> call, Response<T> response) {
        onRequestSuccess(call, response);
    }

    public void onError(Call<T> call, Throwable t) {
        onRequestFailure(call, t);
    }

    public void onRequestSuccess(Call<T> call, Response<T> response) {
    }

    public void onRequestFailure(Call<T> call, Throwable t) {
    }
}
