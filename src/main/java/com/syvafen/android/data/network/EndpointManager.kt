package com.syvafen.android.data.network

import android.content.Context
import com.syvafen.android.config.Env
import java.util.Locale

/**
 * The base URLs of the API and of the web pages. They follow the developer-options server setting
 * (Env): with a server set there (a base URL such as http://127.0.0.1:8080) every URL is built on
 * it; without one the production servers are used.
 */
object EndpointManager {

    private const val PRODUCTION_API_BASE_URL = "https://www.carshare.example/api/v1/"
    private const val PRODUCTION_WEBVIEW_BASE_URL = "https://m.carshare.example"
    private const val PRODUCTION_WEB_DOMAIN = "carshare.example"

    private var server: String? = null

    /** Ends with a slash, as Retrofit requires. */
    @JvmStatic
    val apiBaseUrl: String
        get() = server?.let { "$it/api/v1/" } ?: PRODUCTION_API_BASE_URL

    /**
     * Has no trailing slash: callers append "/path". A field (set with the server), as the Java
     * callers read it as one.
     */
    @JvmField
    var webviewBaseUrl: String = PRODUCTION_WEBVIEW_BASE_URL

    @JvmStatic
    fun initEndpoint(context: Context) {
        Env.init(context)
        applyTunnel(Env.getCurrentTunnelKey())
    }

    /** The public web site for a country: www for none, else the country's sub-domain. */
    @JvmStatic
    fun getWebBaseUrl(locale: Locale): String {
        server?.let { return it }
        val country = locale.country.lowercase(Locale.ENGLISH)
        return "https://${country.ifEmpty { "www" }}.$PRODUCTION_WEB_DOMAIN"
    }

    internal fun applyTunnel(tunnelKey: String?) {
        server = tunnelKey?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
        webviewBaseUrl = server ?: PRODUCTION_WEBVIEW_BASE_URL
    }
}
