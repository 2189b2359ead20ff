package com.raltatia.router

/**
 * Marks a method of the routes object as the screen for the URLs it matches.
 *
 * Each pattern must match its whole URL part: [scheme], [host], [path] (an absent path is "").
 * A non-empty [fragment] must match the URL's fragment as well; an empty one accepts any fragment.
 * The path's capturing groups are passed, in order, as the method's parameters after the
 * [RouteContext], converted to the parameter's type (Long, Int or String).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Route(
    val host: String = RouteHosts.APP,
    val path: String,
    val scheme: String = "http[s]?",
    val fragment: String = ""
)
