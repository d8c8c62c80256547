/*
 * Converts Retrofit bodies with one Gson instance. Requests are passed to Gson's own converter
 * factory. Responses are parsed once into a JSON tree, checked for a non-zero result code, and
 * only then bound to the call's declared type. The error text comes from description, with message
 * as the fallback, and the body is closed whether conversion succeeds or throws.
 */
package com.evrira.doyao.skeleton.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads the server's envelope {"result":0,"description":…,"data":…} with Gson. A non-zero result
 * becomes an {@link ApiException.ResultException} carrying the server's message, so the call's
 * onFailure gets it.
 */
public class ResponseConverterFactory extends Converter.Factory {
    private static final String KEY_RESULT = "result";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_MESSAGE = "message";

    private final Gson gson;
    private final GsonConverterFactory requestFactory;

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory(new Gson());
    }

    private ResponseConverterFactory(Gson gson) {
        this.gson = gson;
        this.requestFactory = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // Parsing into a tree first lets the result field be checked without knowing
                    // the target type; the same tree is then bound, so the stream is read only
                    // once.
                    JsonElement json = new JsonParser().parse(value.charStream());
                    if (json.isJsonObject()) {
                        JsonObject object = json.getAsJsonObject();
                        // A missing or non-primitive result skips the check, so arrays and other
                        // bodies convert as usual. For example, {"result":3,"description":"x"}
                        // throws ResultException(3, "x"), while an envelope with "result":0 is
                        // bound whole, envelope included.
                        if (object.has(KEY_RESULT) && object.get(KEY_RESULT).isJsonPrimitive()) {
                            int result = object.get(KEY_RESULT).getAsInt();
                            if (result != 0) {
                                throw new ApiException.ResultException(result, message(object));
                            }
                        }
                    }
                    return gson.fromJson(json, type);
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return requestFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    /**
     * Returns the first of description or message that is a JSON primitive, or null when neither
     * is; for example, {"message":"m"} gives "m".
     */
    private static String message(JsonObject object) {
        for (String key : new String[]{KEY_DESCRIPTION, KEY_MESSAGE}) {
            JsonElement element = object.get(key);
            if (element != null && element.isJsonPrimitive()) {
                return element.getAsString();
            }
        }
        return null;
    }
}
