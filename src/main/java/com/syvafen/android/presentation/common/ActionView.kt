/*
 * A TextView that opens a URL through Router when tapped. The URL comes from the
 * ActionViewCommon_url attribute at inflation, and each bindItem call replaces it; both paths go
 * through setUrl.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.items.ActionItem
import com.raltatia.router.Router

class ActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.actionViewStyle) : TextView(context, attrs, defStyleAttr) {

    init {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ActionViewCommon, defStyleAttr, 0)
        setUrl(styledAttrs.getString(R.styleable.ActionViewCommon_url))
        styledAttrs.recycle()
    }

    fun bindItem(item: ActionItem) {
        text = item.title
        setUrl(item.url)
    }

    private fun setUrl(url: String?) {
        // A null or empty URL removes the listener, so rebinding to an item without a URL leaves
        // no stale click action.
        if (TextUtils.isEmpty(url)) {
            setOnClickListener(null)
        } else {
            setOnClickListener { url?.let { Router.open(context, it) } }
        }
    }
}
