/*
 * Sits in a layout as an invisible placeholder and turns a FlashItem into a long toast with a
 * status icon. An item can be set before or after the view is attached to a window. setItem shows
 * it at once if the view is attached, and otherwise onAttachedToWindow shows it later. flashItem
 * is cleared after showing, so each item set is shown at most once.
 */
package com.syvafen.android.presentation.common

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.syvafen.android.R
import com.syvafen.android.data.model.common.items.FlashItem

class FlashView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    private var flashItem: FlashItem? = null

    init {
        // The view takes no space in the layout; only its context and its attach state are used.
        visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Shows an item that was set before the view was attached. setItem shows it directly once
        // the view is attached.
        showFlash()
    }

    fun setItem(item: FlashItem) {
        flashItem = item
        if (ViewCompat.isAttachedToWindow(this)) {
            showFlash()
        }

    }

    @SuppressLint("InflateParams")
    fun showFlash() {
        flashItem?.let {
            // SUCCESS and ERROR each get their own icon, and any other status falls back to the
            // info icon.
            val drawable = when (it.status) {
                FlashItem.Status.SUCCESS -> R.drawable.ic_flash_success
                FlashItem.Status.ERROR -> R.drawable.ic_flash_error
                else -> R.drawable.ic_flash_info
            }
            val message = it.message

            val toastView = View.inflate(context, R.layout.transient_flash_message, null)
            toastView.findViewById<TextView>(android.R.id.message).run {
                setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
            }

            // Create a toast using that View
            val toast = Toast(context)
            toast.duration = Toast.LENGTH_LONG
            toast.view = toastView
            toast.setText(message)
            toast.show()
            flashItem = null
        }
    }
}
