/*
 * Sets the value of a TitleValueTextView, or clears it and hides the view with GONE when the text
 * is null or empty. The generic helper takes the setter as a function, so it works for any View
 * type.
 */
package com.syvafen.android.utils

import android.text.TextUtils
import android.view.View
import com.syvafen.android.view.TitleValueTextView

fun TitleValueTextView.setTextOrHide(text: CharSequence?) {
    setTextOrHide(this, text, TitleValueTextView::setValue)
}

private fun <T : View> setTextOrHide(
    view: T,
    text: CharSequence?,
    setTextFunction: (T, CharSequence?) -> Unit
) {
    if (TextUtils.isEmpty(text)) {
        setTextFunction(view, null)
        view.visibility = View.GONE
    } else {
        setTextFunction(view, text)
        view.visibility = View.VISIBLE
    }
}
