/*
 * Displays an ActionItem as a text row with an optional start icon and an end icon from the style,
 * and opens the item's URL through Router when clicked. Clicks go through the overridden
 * setOnClickListener: each non-null listener is wrapped so the analytics callback sees the current
 * item first. If that callback returns a ClickableAction, its callback runs before the wrapped
 * listener. setItem replaces the title, start icon and click listener together.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionActions
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.ActionItem
import com.raltatia.router.Router

/**
 * An action view that shows either an action title or an action title with left and right icons
 * */
internal class ActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.actionViewStyle
) : AppCompatTextView(
    context,
    attrs,
    defStyle
),
    ComponentViewAnalyzable,
    ComponentView<ActionItem> {

    private var actionItem: ActionItem? = null
    private var onViewClickListener: OnClickListener? = null
    /**
     * Kept from the style so bindIcon can swap the start icon without dropping the end icon; 0
     * means no drawable.
     */
    private var drawableEndResId: Int = 0
    var analyticsCallback: ActionActions? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ActionView, defStyle, 0)
        // This calls the overridden setOnClickListener during construction, so a url attribute
        // already gets the analytics wrapper.
        setUrl(ta.getString(R.styleable.ActionView_url))
        val drawableStartResId = ta.getResourceId(R.styleable.ActionView_android_icon, 0)
        drawableEndResId = ta.getResourceId(R.styleable.ActionView_android_drawableEnd, 0)
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            drawableStartResId, 0, drawableEndResId, 0
        )
        ta.recycle()
    }

    override fun setComponentActions(componentActions: ComponentActions) {
        analyticsCallback = componentActions.actionActions
    }

    override fun setOnClickListener(l: OnClickListener?) {
        if (l == null) {
            super.setOnClickListener(null)
            onViewClickListener = null
        } else {
            // On click, analytics runs first, then any ClickableAction callback, then the caller's
            // listener; with no item bound, only the caller's listener runs.
            val listener = OnClickListener { v ->
                actionItem?.let {
                    when (val actionType = analyticsCallback?.onClick(it)) {
                        is ActionType.ClickableAction -> actionType.callback.invoke()
                        else -> {
                        }
                    }
                }
                l.onClick(v)
            }
            super.setOnClickListener(listener)
            onViewClickListener = listener
        }
    }

    override fun setItem(item: ActionItem) {
        actionItem = item
        text = item.title
        bindIcon(item.iconResId)
        setUrl(item.url)
    }

    private fun bindIcon(@DrawableRes iconResId: Int?) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            iconResId ?: 0, 0, drawableEndResId, 0
        )
    }

    private fun setUrl(url: String?) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null URL removes any click listener, including one set earlier from
            // outside.
            setOnClickListener(null)
        } else {
            setOnClickListener {
                url?.let {
                    Router.open(context, it)
                }
            }
        }
    }
}
