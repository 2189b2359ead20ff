/*
 * Draws a link without an underline and, on click, reports the URL to an optional analytics
 * callback and then opens it through Router with a dialog callback. If that dialog's positive
 * action supplies a URL, that URL is opened too and the positive click is reported.
 */
package com.syvafen.android.presentation.common

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import com.raltatia.router.HybridDialogCallback
import com.raltatia.router.Router

class URLSpanNoUnderline(url: String) : URLSpan(url){

    var analyticsCallback: AnalyticsCallback? = null

    fun setUrlSpanCallBack(callback: URLSpanCallBack?) {
        // no-op
    }

    interface URLSpanCallBack

    interface AnalyticsCallback {
        fun onActionClick(actionUrl: String)
        fun onPositiveActionClick()
    }

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        // Set after super, because super's draw state turns the underline on; this overrides it.
        textPaint.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        val context = widget.context
        analyticsCallback?.onActionClick(url)
        Router.open(context, url, null, object: HybridDialogCallback {
            override fun onPositiveAction(url: String?) {
                // A null URL from the dialog opens nothing and reports nothing.
                url?.let {
                    Router.open(context, it)
                    analyticsCallback?.onPositiveActionClick()
                }
            }
        })
    }
}
