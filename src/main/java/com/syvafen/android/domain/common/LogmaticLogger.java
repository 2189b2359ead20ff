/*
 * Thin static wrappers over the default logger of the Logmatic registry, for info, debug and error
 * events with a field map. Error events add the throwable's message to the map. For retrofit HTTP
 * errors or ServerException carrying a response, they also add the status code and request path.
 */
package com.syvafen.android.domain.common;

import android.util.Pair;

import com.syvafen.android.exception.ServerException;

import io.logmatic.android.Logger;
import io.logmatic.android.LoggerRegistry;

import java.util.Map;

import okhttp3.Response;

import retrofit2.HttpException;

public class LogmaticLogger {

    public static void i(String message, Map<String, Object> values) {
        LoggerRegistry.getDefaultLogger().i(message, values);
    }

    public static void d(String message, Map<String, Object> values) {
        LoggerRegistry.getDefaultLogger().d(message, values);
    }

    public static void e(String message, Map<String, Object> values, Throwable throwable) {
        Logger logger = LoggerRegistry.getDefaultLogger();
        // The caller's map is mutated, so it must be modifiable. An immutable map here would
        // throw.
        values.put("error_description", throwable.getMessage());
        Pair<Integer, String> status = extractRequestStatus(throwable);
        if (status != null) {
            values.put("error_code", status.first);
            values.put("path", status.second);
        }
        logger.e(message, values);
    }

    /**
     * Returns a status-code and path pair only when both can be found. Otherwise it returns null,
     * and the error fields for code and path are simply omitted.
     */
    private static Pair<Integer, String> extractRequestStatus(Throwable throwable) {
        Integer statusCode;
        String path;
        Response rawResponse = null;

        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            statusCode = exception.code();
            rawResponse = exception.response().raw();
        } else if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            rawResponse = exception.getResponse();
            // A ServerException without a raw response yields no status code, and therefore no
            // pair.
            statusCode = rawResponse != null ? rawResponse.code() : null;
        } else {
            statusCode = null;
        }

        if (rawResponse != null && rawResponse.request() != null) {
            // The encoded path leaves out the host and query. For example, a request to a URL
            // ending in /api/rentals?x=1 yields /api/rentals.
            path = rawResponse.request().url().encodedPath();
        } else {
            path = null;
        }

        if (statusCode != null && path != null) {
            return new Pair<>(statusCode, path);
        } else {
            return null;
        }
    }
}
