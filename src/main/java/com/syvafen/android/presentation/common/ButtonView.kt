/*
 * A button that opens a URL through Router, or shows an Alert dialog whose actions open the URL
 * they return. Each setter rebuilds the click listener. When both are set, bindUrl runs last and
 * its listener replaces the alert one.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import androidx.appcompat.widget.AppCompatButton
import android.util.AttributeSet

import com.syvafen.android.data.model.common.Alert
import com.syvafen.android.data.model.common.items.ButtonItem
import com.syvafen.android.router.Router
import androidx.appcompat.R
import com.syvafen.android.util.AlertUtils

/**
 *
 * App specific [AppCompatButton]
 *
 * Opens its url or shows its alert when clicked
 *
 */
class ButtonView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private var url: String? = null
    private var alert: Alert? = null

    init {
        val a = context.obtainStyledAttributes(attrs, com.zalnorex.voiturelib.R.styleable.ButtonView, defStyleAttr, 0)
        setUrl(a.getString(com.zalnorex.voiturelib.R.styleable.ButtonView_url))
        a.recycle()
    }

    fun bindItem(item: ButtonItem) {
        text = item.title
        // A null enabled flag counts as enabled, and only an explicit false disables the button.
        isEnabled = item.enabled != false
        setUrl(item.url)
        setAlert(item.alert)
    }


    private fun setUrl(url: String?) {
        this.url = url

        bindActions()
    }

    private fun setAlert(alert: Alert?) {
        this.alert = alert

        bindActions()
    }

    private fun bindActions() {
        // A blank URL counts as absent, so a button with neither a URL nor an alert ends up with
        // no listener.
        if (url.isNullOrBlank() && alert == null) setOnClickListener(null)
        else {
            bindAlert()
            bindUrl()
        }
    }

    private fun bindUrl() {
        if (url.isNullOrBlank() == true) return

        setOnClickListener { Router.open(context, url) }
    }

    private fun bindAlert() {
        if (alert == null) return

        setOnClickListener {
            // Both dialog action callbacks share this lambda, which does nothing when the action
            // gives back a null URL.
            val onClickListener = { url: String? -> url?.let { Router.open(context, url) } }
            AlertUtils.getAlertDialog(alert, context,
                    AlertUtils.ActionCallBack { onClickListener(it) },
                    AlertUtils.ActionCallBack { onClickListener(it) }
            )?.show()
        }
    }

}
