/*
 * Adds a fixed set of identification headers to every outgoing request. It also adds an
 * Authorization header from the current session token, unless the request already carries one.
 * Most header values are computed once in the constructor, while the device identifier and the
 * session token are read on each request.
 */
package com.syvafen.android.interceptor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalnorex.voiturelib.BuildConfig;
import com.zalnorex.voiturelib.R;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.manager.UUIDManager;
import com.syvafen.android.util.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAuthInterceptor implements Interceptor {

    private final Context mContext;
    private final String mAuthorization;
    private final UUIDManager mUUIDManager;
    private final String mAppVersion;
    private final String mAppBuildVersion;
    private final String mLanguage;
    private final String mDevicePixelRatio;
    private final String mUserAgent;

    public UserAuthInterceptor(Context context) {
        mContext = context;
        mUUIDManager = new UUIDManager();
        mAuthorization = BuildConfig.SYVAFEN_API_TOKEN;
        // These version literals match those in ReportHelper, and both places need the same
        // update.
        mAppVersion = "7.6.0";
        mAppBuildVersion = String.valueOf(4851);
        // Language and pixel density are captured once, so a later language change is not sent
        // until a new interceptor is built.
        mLanguage = LanguageUtils.getCurrentLanguage();
        mDevicePixelRatio = String.valueOf(context.getResources().getDisplayMetrics().density);
        // Produces a value like "<app name>/7.6.0.4851 (Android <release>; <Manufacturer>
        // <model>)", with the manufacturer passed through StringUtils.capitalize.
        mUserAgent = String.format("%s/%s (Android %s; %s %s)", context.getString(R.string.app_name),
                "7.6.0.4851", Build.VERSION.RELEASE,
                StringUtils.capitalize(Build.MANUFACTURER), Build.MODEL);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        // header() replaces any existing value with the same name, so these values override ones
        // the caller set on the request.
        Request.Builder builder = originalRequest.newBuilder()
                .header("X_VL_AUTHORIZATION", mAuthorization)
                .header("Accept-Charset", "UTF-8")
                .header("Accept-Language", mLanguage)
                .header("Syvafen-User-Identifier", mUUIDManager.getUUID(mContext))
                .header("Syvafen-App-Version", mAppVersion)
                .header("Syvafen-App-Build-Version", mAppBuildVersion)
                .header("Syvafen-Device-Pixel-Ratio", mDevicePixelRatio)
                .header("User-Agent", mUserAgent);

        // a request that already carries its own Authorization header keeps it
        if (originalRequest.headers().get("Authorization") == null) {
            appendUserApiToken(builder);
        }

        Request request = builder.build();
        return chain.proceed(request);
    }

    private void appendUserApiToken(Request.Builder builder) {
        String apiToken = SessionManager.getInstance().getApiToken();
        // A null or empty token adds no header, so requests made without a session go out with no
        // Authorization header.
        if (!TextUtils.isEmpty(apiToken)) {
            // A token abc yields the value Token token="abc".
            builder.header("Authorization", String.format("Token token=\"%s\"", apiToken));
        }
    }
}
