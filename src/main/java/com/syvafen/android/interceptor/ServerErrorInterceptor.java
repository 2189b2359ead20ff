/*
 * Turns unsuccessful HTTP responses whose body is a JSON error object into a ServerException. The
 * exception is built from the first listed error and carries the response. Successful responses
 * pass through, and failed ones without such an error keep their body text.
 */
package com.syvafen.android.interceptor;

import com.syvafen.android.data.model.RestError;
import com.syvafen.android.data.model.RestErrorResponse;
import com.syvafen.android.exception.ServerException;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ServerErrorInterceptor implements Interceptor {

    private final Gson mGson;

    public ServerErrorInterceptor(Gson gson) {
        mGson = gson;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Response response = chain.proceed(chain.request());
        // isSuccessful covers codes 200 to 299; those responses are returned untouched, with the
        // body unread.
        if (!response.isSuccessful()) {
            String content = response.body().string();
            // Only bodies that start with "{" are parsed; other error responses are returned
            // with the same body.
            if (!content.isEmpty() && content.startsWith("{")) {
                RestErrorResponse restErrorResponse = mGson.fromJson(content, RestErrorResponse.class);
                List<RestError> errors = restErrorResponse.getErrors();
                if (errors != null && !errors.isEmpty()) {
                    // Later errors in the list are ignored, and the exception propagates out of
                    // the interceptor chain to the caller.
                    RestError error = errors.get(0);
                    throw new ServerException(error.getLocalizedDescription(), error.getCode(), error.getAttribute(), error.getAlert(), response);
                }
            }
            // The body was read above, so it is handed on as a fresh one.
            response = response.newBuilder().body(ResponseBody.create(content, response.body().contentType())).build();
        }
        return response;
    }
}
