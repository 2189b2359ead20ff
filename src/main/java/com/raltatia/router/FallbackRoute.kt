package com.raltatia.router

/**
 * Marks a method of the routes object that takes the URLs no [Route] matches (or those forced to
 * the web browser), by [scheme] and [host]. The method takes only the [RouteContext].
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class FallbackRoute(
    val host: String = RouteHosts.NOT_APP,
    val scheme: String = ".*"
)
