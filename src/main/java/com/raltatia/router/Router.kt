package com.raltatia.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import java.lang.reflect.Method
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.reflect.KFunction

/**
 * Sends a URL to the method of the routes object whose [Route] matches it, or else to a
 * [FallbackRoute] that takes its scheme and host.
 *
 * When several routes match one URL, the most specific wins: one that names a fragment before one
 * that does not, then one whose path has no ".*" wildcard before one that has.
 */
object Router {

    private const val FORCE_WEB_BROWSER = "force_web_browser"

    private class MappedRoute(val route: Route, val method: Method) {
        val scheme: Pattern = Pattern.compile(route.scheme)
        val host: Pattern = Pattern.compile(route.host)
        val path: Pattern = Pattern.compile(route.path)
        val fragment: Pattern? = route.fragment.takeIf { it.isNotEmpty() }?.let { Pattern.compile(it) }
    }

    private class MappedFallback(val route: FallbackRoute, val method: Method) {
        val scheme: Pattern = Pattern.compile(route.scheme)
        val host: Pattern = Pattern.compile(route.host)
    }

    private var routes: Any? = null
    private var mappedRoutes: List<MappedRoute> = emptyList()
    private var mappedFallbacks: List<MappedFallback> = emptyList()

    @JvmStatic
    fun init(routes: Any) {
        val methods = routes.javaClass.declaredMethods
        val found = methods.mapNotNull { method ->
            method.getAnnotation(Route::class.java)?.let { MappedRoute(it, method) }
        }
        if (found.isEmpty()) throw IllegalStateException("No routes found in class ${routes.javaClass}.")

        mappedRoutes = found.sortedWith(
            compareBy<MappedRoute>(
                { if (it.fragment != null) 0 else 1 },
                { if (it.route.path.contains(".*")) 1 else 0 },
                { it.method.name }
            )
        )
        mappedFallbacks = methods.mapNotNull { method ->
            method.getAnnotation(FallbackRoute::class.java)?.let { MappedFallback(it, method) }
        }.sortedBy { it.method.name }
        mappedRoutes.forEach { it.method.isAccessible = true }
        mappedFallbacks.forEach { it.method.isAccessible = true }
        this.routes = routes
    }

    /**
     * Opens [url] through its route. Returns false when neither a route nor (with
     * [fallbackToBrowser]) a fallback route took it.
     */
    @JvmStatic
    @JvmOverloads
    fun open(
        context: Context,
        url: String,
        title: String? = null,
        callback: HybridDialogCallback? = null,
        fallbackToBrowser: Boolean = true
    ): Boolean {
        val hybridCallback = callback ?: getDefaultHybridCallback(context, fallbackToBrowser)
        return dispatch(RouteContext(context, Uri.parse(url), title, hybridCallback), fallbackToBrowser)
    }

    /**
     * Like [open], but the screen a route starts is started from [fragment] for [requestCode].
     */
    @JvmStatic
    @JvmOverloads
    fun openForResult(
        fragment: Fragment,
        requestCode: Int,
        url: String,
        title: String? = null,
        callback: HybridDialogCallback? = null
    ): Boolean {
        val context = fragment.requireContext()
        val hybridCallback = callback ?: getDefaultHybridCallback(context, true)
        @Suppress("DEPRECATION")
        val starter = { intent: Intent -> fragment.startActivityForResult(intent, requestCode) }
        return dispatch(RouteContext(context, Uri.parse(url), title, hybridCallback, starter), true)
    }

    /**
     * Whether [url] is opened by the route method [function].
     */
    @JvmStatic
    fun isRoute(url: String, function: KFunction<*>): Boolean {
        return find(Uri.parse(url))?.first?.method?.name == function.name
    }

    /**
     * Whether the URL asks, with force_web_browser=true, to be opened in the web browser.
     */
    @JvmStatic
    fun isForceWebBrowserUri(uri: Uri): Boolean {
        return uri.isHierarchical && uri.getBooleanQueryParameter(FORCE_WEB_BROWSER, false)
    }

    private fun dispatch(routeContext: RouteContext, fallbackToBrowser: Boolean): Boolean {
        val routes = routes ?: throw IllegalStateException("Call Router.init(Routes) to initialize Routes.")
        val uri = routeContext.uri

        if (!isForceWebBrowserUri(uri)) {
            val found = find(uri)
            if (found != null) {
                val (mapped, matcher) = found
                mapped.method.invoke(routes, routeContext, *extractParameters(matcher, mapped.method))
                return true
            }
            if (!fallbackToBrowser) return false
        }

        val fallback = findFallback(uri) ?: return false
        fallback.method.invoke(routes, routeContext)
        return true
    }

    private fun getDefaultHybridCallback(context: Context, fallbackToBrowser: Boolean): HybridDialogCallback {
        return object : HybridDialogCallback {
            override fun onBothAction(url: String?) {
                url?.let { open(context, it, fallbackToBrowser = fallbackToBrowser) }
            }
        }
    }

    private fun find(uri: Uri): Pair<MappedRoute, Matcher>? {
        val scheme = uri.scheme ?: return null
        val host = uri.host ?: ""
        val path = uri.path ?: ""
        val fragment = uri.fragment

        for (mapped in mappedRoutes) {
            if (!mapped.scheme.matcher(scheme).matches()) continue
            if (!hostMatches(mapped.host, host)) continue
            if (mapped.fragment != null && (fragment == null || !mapped.fragment.matcher(fragment).matches())) continue
            val pathMatcher = mapped.path.matcher(path)
            if (pathMatcher.matches()) return Pair(mapped, pathMatcher)
        }
        return null
    }

    /**
     * A route (or fallback route) that names the app's hosts itself takes a developer's tunnels
     * (drivy1.ngrok.io to the web site, m-drivy1.ngrok.io to the mobile site of the web views),
     * which reach the server on the developer's machine; it takes a server on this machine (where
     * the endpoint setting points the app, for both sites) the same way.
     */
    private fun hostMatches(pattern: Pattern, host: String): Boolean =
        pattern.matcher(host).matches() ||
            (LOCAL_HOST.matcher(host).matches() && TUNNEL_HOSTS.any { pattern.matcher(it).matches() })

    private val LOCAL_HOST: Pattern = Pattern.compile("localhost|127\\.0\\.0\\.1")
    private val TUNNEL_HOSTS = listOf("drivy1.ngrok.io", "m-drivy1.ngrok.io")

    private fun findFallback(uri: Uri): MappedFallback? {
        val scheme = uri.scheme ?: return null
        val host = uri.host ?: ""
        return mappedFallbacks.firstOrNull {
            it.scheme.matcher(scheme).matches() && hostMatches(it.host, host)
        }
    }

    /**
     * The first parameter of a route method is the RouteContext; the path's groups follow it.
     */
    private fun extractParameters(matcher: Matcher, method: Method): Array<Any?> {
        val types = method.parameterTypes
        val count = minOf(matcher.groupCount(), types.size - 1)
        return Array(count) { index -> cast(types[index + 1], matcher.group(index + 1)) }
    }

    private fun cast(type: Class<*>, value: String?): Any? {
        if (value == null) return null
        return when (type) {
            java.lang.Long.TYPE, java.lang.Long::class.java -> value.toLong()
            Integer.TYPE, Integer::class.java -> value.toInt()
            else -> value
        }
    }
}
