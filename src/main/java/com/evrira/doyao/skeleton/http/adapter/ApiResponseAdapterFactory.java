/*
 * Retrofit converter factory that stores only whether null data should be checked, and has two
 * helpers. One decides from a declared response type whether a null payload is allowed. The other
 * reads an error message from a response object whose result code is not OK and returns that
 * object.
 */
package com.evrira.doyao.skeleton.http.adapter;

import com.evrira.doyao.skeleton.http.ApiResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import retrofit2.Converter;

public class ApiResponseAdapterFactory<T> extends Converter.Factory {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_MSG = "message";
    private static final String KEY_DATA = "data";
    /**
     * KEY_ERROR holds the same key string as KEY_DATA, so the error object is looked up under the
     * same field as the payload.
     */
    private static final String KEY_ERROR = "data";
    private static final int RESULT_OK = 0;

    private final boolean checkNullData;

    public ApiResponseAdapterFactory(Class<T> cls, boolean checkNullData) {
        this.checkNullData = checkNullData;
    }

    /**
     * Looks only at the first type argument. An unbounded wildcard such as ApiResponse<?> or a
     * type variable such as ApiResponse<T> gives true. A concrete argument such as
     * ApiResponse<Account>, or a bounded wildcard, gives false. Raw classes and every other Type
     * give true.
     */
    private boolean isNullDataAllowed(Type type) {
        if (type instanceof ParameterizedType) {
            Type typeParameter = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (typeParameter instanceof WildcardType) {
                // A bounded wildcard prints its bound, as in "? extends Account", so only the bare
                // "?" matches here.
                return "?".equals(typeParameter.toString());
            } else if (typeParameter instanceof TypeVariable) {
                return true;
            } else {
                return false;
            }
        } else if (type instanceof Class) {
            return true;
        }
        return true;
    }

    private JsonElement handleResultNotOk(int result, JsonObject jsonObject) {
        // Reads the error message from the nested error object or the top level; failures are ignored
        try {
            JsonElement error = jsonObject.get(KEY_ERROR);
            // A missing or non-primitive message makes getAsJsonPrimitive or getAsString throw,
            // which lands in the catch below.
            String errorMsg = error != null && error.isJsonObject()
                    ? error.getAsJsonObject().getAsJsonPrimitive(KEY_ERROR_MSG).getAsString()
                    : jsonObject.getAsJsonPrimitive(KEY_ERROR_MSG).getAsString();
        } catch (Exception e) {

        }
        // The object comes back unchanged whatever the result code was.
        return jsonObject;
    }
}
