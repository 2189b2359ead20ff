/*
 * Shows a status message as a long-duration toast styled by a FlashItem status, while the view
 * itself stays hidden and only receives the item. setItem stores the item and shows it at once if
 * the view is already attached; otherwise onAttachedToWindow shows it. Each later attach while an
 * item is held shows it again. showFlash(message, status) inflates the toast layout and picks the
 * icon, text color, background tint and icon tint through the same three-way status mapping.
 */
package com.raltatia.cobalt.presentation.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.FlashItem

/**
 * Displays a floating warning,
 * warning can be information, success message or an error message
 */
class FlashView @JvmOverloads constructor(context: Context, set: AttributeSet? = null) : View(context, set) {

    private var flashItem: FlashItem? = null

    init {
        // Gone so the view takes no room in its parent; all visible output goes through the toast.
        visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        showFlash()
    }

    fun setItem(item: FlashItem) {
        flashItem = item

        // Before the view is attached the flash is left to onAttachedToWindow.
        if (ViewCompat.isAttachedToWindow(this)) {
            showFlash()
        }
    }

    @SuppressLint("InflateParams")
    fun showFlash() {
        // Nothing is shown until setItem has stored an item.
        val item = flashItem ?: return

        showFlash(item.message, item.status)
    }

    fun showFlash(message: String, status: FlashItem.Status?) {
        // SUCCESS and ERROR get their own resources; any other status, including null, falls back
        // to the info variant, and the three when blocks below repeat this mapping.
        val drawable = when (status) {
            FlashItem.Status.SUCCESS -> R.drawable.ic_cobalt_check_circle_filled

            FlashItem.Status.ERROR -> R.drawable.ic_cobalt_warning_circle_filled

            else -> R.drawable.ic_cobalt_info_circle_filled
        }

        // Inflated with a null parent because the toast, not a view hierarchy, holds this view,
        // which is what the InflateParams suppression covers.
        val toastView = View.inflate(context, R.layout.view_toast, null)
        // The layout must contain a TextView with android.R.id.message, or the non-null assertion
        // throws.
        val textView = toastView.findViewById<TextView>(android.R.id.message)!!

        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)

        textView.text = message

        textView.setTextColor(
            ContextCompat.getColor(
                context,
                when (status) {
                    FlashItem.Status.SUCCESS -> R.color.text_successAlt

                    FlashItem.Status.ERROR -> R.color.text_error

                    else -> R.color.text_info
                }
            )
        )

        // Tinting rather than replacing the background keeps whatever drawable the layout sets and
        // only changes its color.
        toastView.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                when (status) {
                    FlashItem.Status.SUCCESS -> R.color.background_successAlt

                    FlashItem.Status.ERROR -> R.color.background_errorAlt

                    else -> R.color.background_info
                }
            )
        )

        TextViewCompat.setCompoundDrawableTintList(
            textView,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    when (status) {
                        FlashItem.Status.SUCCESS -> R.color.icon_successAlt

                        FlashItem.Status.ERROR -> R.color.icon_errorAlt

                        else -> R.color.icon_info
                    }
                )
            )
        )

        // The toast takes the view built above in place of its default layout.
        Toast(context).apply {
            duration = Toast.LENGTH_LONG
            view = toastView

            show()
        }
    }
}
