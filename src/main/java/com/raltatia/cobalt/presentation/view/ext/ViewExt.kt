package com.raltatia.cobalt.presentation.view.ext

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.presentation.view.CircleTransform
import com.raltatia.cobalt.presentation.view.ComponentView
import com.squareup.picasso.Picasso

/**
 * Shows [text], or hides the view when there is none.
 */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/**
 * Loads the image at [url], or hides the view when there is none.
 */
fun ImageView.loadUrlOrHide(url: String?) {
    if (url.isNullOrBlank()) {
        visibility = View.GONE
        return
    }
    visibility = View.VISIBLE
    Picasso.get().load(url).into(this)
}

/**
 * Loads the image at [url] cut in a circle, or hides the view when there is none.
 */
fun ImageView.loadUrlRoundOrHide(url: String?) {
    if (url.isNullOrBlank()) {
        visibility = View.GONE
        return
    }
    visibility = View.VISIBLE
    Picasso.get().load(url).transform(CircleTransform()).into(this)
}

/**
 * Shows [item] in this component view, or hides the view when there is none.
 */
fun <T : ComponentItem, V> V.setItemOrHide(item: T?) where V : View, V : ComponentView<T> {
    if (item == null) {
        visibility = View.GONE
        return
    }
    setItem(item)
    visibility = View.VISIBLE
}
