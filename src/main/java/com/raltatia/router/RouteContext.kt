package com.raltatia.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * What a route method gets: the context and URL it was opened with, the title given by the
 * caller, the dialog callback, and whether the URL asks for the web browser.
 */
class RouteContext internal constructor(
    val context: Context,
    val uri: Uri,
    val title: String?,
    val hybridDialogCallback: HybridDialogCallback?,
    private val starter: ((Intent) -> Unit)? = null
) {

    val forceWebBrowser: Boolean
        get() = Router.isForceWebBrowserUri(uri)

    /**
     * Starts the screen for a result when the router was asked for one; from a context that is
     * not an activity, the screen starts in a new task.
     */
    fun startActivity(intent: Intent) {
        if (starter != null) {
            starter.invoke(intent)
            return
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    override fun toString(): String {
        return "RouteContext(context=$context, uri=$uri, title=$title, hybridDialogCallback=$hybridDialogCallback)"
    }
}
