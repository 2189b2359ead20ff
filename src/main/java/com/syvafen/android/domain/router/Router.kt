/*
 * Dispatches URLs to methods of a registered routes object by matching the URL against regex
 * patterns in each method's Route or FallbackRoute annotation. Router.init must be called first:
 * it stores the object and reflects over its declared methods to fill two maps, one per annotation
 * type. Router.open then parses the URL, looks for a Route whose scheme, host and path all fully
 * match, converts the path's captured groups into arguments and invokes the method. If no Route
 * matches, or the URL asks for the web browser, a FallbackRoute method chosen by scheme and host
 * alone is invoked instead.
 */
package com.syvafen.android.domain.router

import android.content.Context
import android.net.Uri
import com.raltatia.router.HybridDialogCallback
import java.lang.reflect.Method
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.reflect.KFunction

class Router {

    companion object {

        /**
         * Keys are annotation instances, which compare by their values, so two methods with
         * identical Route values keep only one entry. HashMap order is unspecified, so if several
         * routes match a URL, which one wins is not defined.
         */
        private val routesMaps = HashMap<Route, Method>()
        private val fallbackRoutesMaps = HashMap<FallbackRoute, Method>()
        /**
         * Receiver for every reflective invoke, set only by init.
         */
        private var routes: Any? = null

        @JvmStatic
        fun init(routes: Any) {
            // Must be stored before mapRoutes, which reads it to find the class to scan.
            this.routes = routes

            mapRoutes()
        }

        fun open(context: Context, url: String, title: String? = null, callback: HybridDialogCallback? = null, fallbackToBrowser: Boolean = true): Boolean {


            if (routes == null) throw IllegalStateException("Call Router.init(Routes) to initialize Routes.")

            "Opening $url"

            val hybridCallback = callback ?: getDefaultHybridCallback(context, fallbackToBrowser)
            val uri = Uri.parse(url)
            val routeContext = RouteContext(context, uri, title, hybridCallback)
            when {
                // Android's getBooleanQueryParameter only works on hierarchical URIs, so the check
                // comes first. This branch skips regular routes and ignores fallbackToBrowser,
                // returning true only if a fallback method was found and invoked.
                uri.isHierarchical && uri.getBooleanQueryParameter("force_web_browser", false) -> {
                    val fallbackMethod = findFallback(uri)
                    fallbackMethod?.invoke(routes, routeContext)
                    return when (fallbackMethod) {
                        null -> false
                        else -> true
                    }
                }
                else -> {
                    val results: Pair<Method, Matcher>? = find(uri)

                    if (results != null) {
                        "Found $results"
                        val method = results.first
                        // Captured groups become the arguments that follow routeContext.
                        val parameters: Array<Any?> = extractParameters(results.second, method)
                        method.invoke(routes, routeContext, *parameters)
                    } else if (fallbackToBrowser) {
                        val fallbackMethod = findFallback(uri)
                        "Falling back to browser $fallbackMethod"
                        if (fallbackMethod != null) fallbackMethod.invoke(routes, routeContext)
                        return fallbackMethod != null
                    }

                    return results != null
                }
            }
        }

        /**
         * Compares only method names, so overloads with the same name count as the same route.
         */
        fun isRoute(url: String, function: KFunction<*>): Boolean {

            return url.which()?.name == function.name
        }

        private fun String.which(): Method? {

            val uri = Uri.parse(this)
            val results: Pair<Method, Matcher>? = find(uri)

            return results?.first
        }

        internal fun getDefaultHybridCallback(context: Context, fallbackToBrowser: Boolean): HybridDialogCallback {

            return object: HybridDialogCallback {
                override fun onBothAction(url: String?) {
                    url?.let {
                        // Each follow-up URL is opened with a new default callback carrying the
                        // same fallbackToBrowser flag, so chained dialog actions keep behaving the
                        // same way.
                        open(context, it, callback = getDefaultHybridCallback(context, fallbackToBrowser), fallbackToBrowser = fallbackToBrowser)
                    }
                }
            }
        }

        private fun find(uri: Uri): Pair<Method, Matcher>? {

            // One matcher is reused for every check. All three checks run before the if, and path
            // is checked last, so on a match the returned matcher still holds the path pattern's
            // groups.
            val regex = Pattern.compile("")
            val matcher = regex.matcher("")

            val scheme = uri.scheme
            val host = uri.host
            val path = uri.path

            routesMaps.entries.forEach { entry ->

                val route = entry.key
                val method = entry.value

                val schemeMatches = schemeMatches(route, matcher, scheme)
                val hostMatches = hostMatches(route, matcher, host)
                val pathMatches = pathMatches(route, matcher, path)

                if (schemeMatches
                    && hostMatches
                    && pathMatches
                ) {
                    return Pair(method, matcher)
                }
            }

            return null
        }

        private fun findFallback(uri: Uri): Method? {

            // Only scheme and host are checked; the path is ignored for fallbacks.
            val regex = Pattern.compile("")
            val matcher = regex.matcher("")

            val scheme = uri.scheme
            val host = uri.host

            fallbackRoutesMaps.entries.forEach { entry ->

                val route = entry.key
                val method = entry.value

                val schemeMatches = schemeMatches(route, matcher, scheme)
                val hostMatches = hostMatches(route, matcher, host)

                if (schemeMatches
                    && hostMatches
                ) {
                    return method
                }
            }

            return null
        }

        /**
         * Group i is converted to the type of parameter i, which is shifted by one past
         * RouteContext. For example, path pattern /cars/(\d+), a URL path /cars/42 and a Long
         * second parameter give 42L. The method needs one parameter for each group, nested groups
         * included.
         */
        private fun extractParameters(matcher: Matcher, method: Method): Array<Any?> {

            val methodParameterTypes = method.parameterTypes

            // The first parameter of a route method is the RouteContext, captured groups follow it
            return arrayOfNulls<Any?>(matcher.groupCount()).mapIndexed { index, _ ->
                cast(methodParameterTypes[index + 1], matcher.group(index + 1))
            }.toTypedArray()
        }

        private fun pathMatches(route: Route, matcher: Matcher, path: String?): Boolean {
            return path?.let {
                matcher.usePattern(Pattern.compile(route.path)).reset(it).matches()
            } ?: false
        }

        private fun hostMatches(route: Route, matcher: Matcher, host: String?): Boolean {
            return host?.let {
                matcher.usePattern(Pattern.compile(route.host)).reset(it).matches()
            } ?: false
        }

        /**
         * Unlike the Route version, a URI with no host counts as a match here.
         */
        private fun hostMatches(route: FallbackRoute, matcher: Matcher, host: String?): Boolean {
            return host?.let {
                matcher.usePattern(Pattern.compile(route.host)).reset(it).matches()
            } ?: true
        }

        private fun schemeMatches(route: Route, matcher: Matcher, scheme: String?): Boolean {
            return scheme?.let {
                matcher.usePattern(Pattern.compile(route.scheme)).reset(it).matches()
            } ?: false
        }

        private fun schemeMatches(route: FallbackRoute, matcher: Matcher, scheme: String?): Boolean {
            return scheme?.let {
                matcher.usePattern(Pattern.compile(route.scheme)).reset(it).matches()
            } ?: false
        }

        /**
         * Only Long and Int are converted; toLong and toInt throw NumberFormatException on
         * non-numeric text, and every other type receives the raw string.
         */
        private fun cast(clazz: Class<*>, value: String): Any {

            return when (clazz) {
                Long::class.java -> {
                    value.toLong()
                }
                Int::class.java -> {
                    value.toInt()
                }
                else -> value
            }
        }

        private fun mapRoutes() {

            // Clearing first lets a repeated init replace the previous routes instead of merging
            // with them.
            routesMaps.clear()
            fallbackRoutesMaps.clear()

            val cls = routes?.let { it::class.java }
            if (cls != null) {
                // declaredMethods covers only the class's own methods, not inherited ones.
                cls.declaredMethods
                    .forEach {
                        mapMethod(it)
                    }

                // A routes object with only fallback methods, or none, is rejected.
                if (routesMaps.isEmpty()) throw IllegalStateException("No routes founds in class $cls.")

                "${routesMaps.size} routes found."
                "${fallbackRoutesMaps.size} fallback routes found."
            }
        }

        /**
         * A method carrying both annotations is registered in both maps.
         */
        private fun mapMethod(method: Method) {
            method.annotations
                .find { annotation -> annotation is Route }
                ?.let { annotation ->
                    routesMaps[annotation as Route] = method
                }

            method.annotations
                .find { annotation ->  annotation is FallbackRoute }
                ?.let { annotation ->
                    fallbackRoutesMaps[annotation as FallbackRoute] = method
                }
        }
    }
}
