/*
 * Adds app identification headers to every outgoing request: the build-config API token, charset,
 * language, device UUID, app and build versions, pixel density, a user agent, the anonymous id,
 * the device's 12- or 24-hour setting and the supported features. A user token from the session is
 * added as Authorization only when the request has none of its own. Most values are computed once
 * at construction, while the UUID, hour format, feature list and session token are read on each
 * request.
 */
package com.syvafen.android.data.network.interceptor

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.text.format.DateFormat

import com.zalnorex.voiturelib.BuildConfig
import com.zalnorex.voiturelib.R
import com.syvafen.android.config.SupportedFeatures
import com.syvafen.android.data.repository.AnonymousIdRepository
import com.syvafen.android.domain.common.LanguageUtils
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.manager.UUIDManager
import com.syvafen.android.util.StringUtils

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UserAuthInterceptor(private val context: Context) : Interceptor {

    private val authorization: String = BuildConfig.SYVAFEN_API_TOKEN
    private val appVersion: String = "9.71.0"
    private val appBuildVersion: String = "14942"
    private val language: String = LanguageUtils.getCurrentLanguage()
    private val uuidManager: UUIDManager = UUIDManager()
    private val anonymousId: String = AnonymousIdRepository(context).anonymousId
    private val devicePixelRatio: String = context.resources.displayMetrics.density.toString()
    /**
     * Gives a string of the form name/appVersion.buildVersion (Android release; Manufacturer
     * model), with the manufacturer run through StringUtils.capitalize.
     */
    private val userAgent: String = String.format("%s/%s (Android %s; %s %s)",
            context.getString(R.string.app_name),
            "$appVersion.$appBuildVersion",
            Build.VERSION.RELEASE,
            StringUtils.capitalize(Build.MANUFACTURER), Build.MODEL)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Using header rather than addHeader replaces any value of the same name already on the
        // original request instead of adding a second one.
        val builder = originalRequest.newBuilder()
                .header("X-VL-Authorization", authorization)
                .header("Accept-Charset", "UTF-8")
                .header("Accept-Language", language)

        val syvafenUUID = uuidManager.getUUID(context)
        builder.header("Syvafen-User-Identifier", syvafenUUID)
                .header("Syvafen-App-Version", appVersion)
                .header("Syvafen-App-Build-Version", appBuildVersion)
                .header("Syvafen-Device-Pixel-Ratio", devicePixelRatio)
                .header("User-Agent", userAgent)
                .header("Syvafen-Anonymous-Id", anonymousId)
                .header("Getaround-Hours-Format", getHoursFormat(context))
                .header("Getaround-Supported-Features", SupportedFeatures.getSupportedFeatures())

        // A caller that set its own Authorization keeps it, and the session token is not written
        // over it.
        if (originalRequest.header("Authorization") == null) {
            appendUserApiToken(builder)
        }

        return chain.proceed(builder.build())
    }

    private fun appendUserApiToken(builder: Request.Builder) {
        val apiToken = SessionManager.getInstance().apiToken
        // With no logged-in token, whether null or empty, the header is simply left off.
        if (!TextUtils.isEmpty(apiToken)) {
            val tokenHeader = String.format("Token token=\"%s\"", apiToken)
            builder.header("Authorization", tokenHeader)
        }
    }

    private fun getHoursFormat (context:Context): String =
            if (DateFormat.is24HourFormat(context)) "24_hours" else "12_hours"
}
