/*
 * Declares the runtime annotation that gives a route method its scheme, host and path regex
 * patterns.
 */
package com.syvafen.android.domain.router

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Route(
    val host: String = "((en\\.|fr\\.|m\\.|www\\.)?(staging\\.)?(dev)?drivy\\..*)|(drivy[1-4].ngrok.io)",
    val path: String,
    val scheme: String = "http[s]?"
)
