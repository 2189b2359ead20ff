/*
 * Bundles what a route method needs to act on an opened URL: the Android context, the parsed URI,
 * an optional title and the hybrid dialog callback. Router builds one for each open call and
 * passes it as the first argument to the chosen method.
 */
package com.syvafen.android.domain.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.raltatia.router.HybridDialogCallback

class RouteContext(
    val context: Context,
    val uri: Uri,
    private val title: String?,
    val hybridDialogCallback: HybridDialogCallback?
) {

    fun startActivity(intent: Intent) {
        context.startActivity(intent)
    }

    /**
     * Equality and hashing use context, uri and title only, so two instances that differ only in
     * hybridDialogCallback are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RouteContext

        if (context != other.context) return false
        if (uri != other.uri) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + uri.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RouteContext(context=$context, uri=$uri, title=$title, hybridDialogCallback=$hybridDialogCallback)"
    }
}
