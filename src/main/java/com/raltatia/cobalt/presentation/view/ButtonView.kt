package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.router.Router
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.buttonStyle
) : MaterialButton(context, attrs, defStyleAttr), ComponentViewAnalyzable, ComponentView<ButtonItem> {

    /**
     * Callback for click interactions.
     */
    var analyticsCallback: ButtonActions? = null

    /**
     * Callback triggered after an alert action was pressed
     */
    private var alertButtonCallback: ButtonActions? = null

    /**
     * Reference for the provided view's click listener (if any).
     */
    private var onViewClickListener: OnClickListener? = null

    /**
     * Current [ButtonItem] data object.
     */
    var buttonItem: ButtonItem? = null

    /**
     * Url to use as CTA.
     */
    private var url: String? = null

    /**
     * Alert to be used as CTA.
     */
    private var alert: Alert? = null

    /**
     * Target receiving the icon loaded by [Picasso] from [ButtonItem.iconUrl]
     * and setting it as the button icon.
     */
    private val target = object : Target {
        // The target is kept in a field because Picasso holds a Target only weakly, and a local
        // one could be collected before the bitmap arrives.
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            icon = BitmapDrawable(resources, bitmap)
        }

        // On failure the icon set from iconResId, or no icon, stays in place.
        override fun onBitmapFailed(e: java.lang.Exception, errorDrawable: Drawable?) {
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }

    }

    /**
     * Takes care of special attributes such as [url].
     */
    init {
        // This init block comes after the property declarations so that the url read from XML is
        // not reset by their initializers. The TypedArray must be recycled once read.
        context.obtainStyledAttributes(attrs, R.styleable.ButtonView, defStyleAttr, 0).run {
            setUrl(getString(R.styleable.ButtonView_url))
            recycle()
        }
    }

    /**
     * Binds provided [ComponentActions] to the current view, ready to communicate
     * with external callers of the lib.
     *
     * @param componentActions actions to be provided to current view.
     */
    override fun setComponentActions(componentActions: ComponentActions) {
        // Overriding parent callback with type specific one
        analyticsCallback = componentActions.buttonActions
    }

    /**
     * Interceptor that applies tracking mechanism from [analyticsCallback]
     * before calling user provided {@param listener}.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        if (listener == null) {
            // Remove listeners
            super.setOnClickListener(null);
            onViewClickListener = null
        } else {
            // Set composite listener
            val compositeListener = OnClickListener { view ->
                if (buttonItem != null) {
                    // Tracking runs first, then a ClickableAction callback, then the caller's
                    // listener. Before setItem, with buttonItem null, only the listener runs.
                    val clickAction = analyticsCallback?.onClick(buttonItem!!)
                    if (clickAction != null && clickAction is ActionType.ClickableAction) {
                        clickAction.callback.invoke()
                    }
                }

                listener.onClick(view)
            }

            super.setOnClickListener(compositeListener)
            // The listener passed in is stored, not the wrapped one, and bindActions passes it
            // back here.
            onViewClickListener = listener
        }
    }

    /**
     * Binds item data to current view.
     *
     * @param item ComponentItem that contains the data.
     */
    override fun setItem(item: ButtonItem) {
        buttonItem = item
        text = item.title
        isEnabled = item.enabled != false       // When enabled is null consider it as true
        // setUrl and setAlert each rebind actions, so the final click behaviour follows from both.
        setUrl(item.url)
        setAlert(item.alert)
        bindIconResId(item.iconResId)
        bindIconUrl(item.iconUrl)
    }

    private fun setUrl(url: String?) {
        this.url = url
        bindActions()
    }

    private fun setAlert(alert: Alert?) {
        this.alert = alert
        bindActions()
    }

    fun setAlertButtonCallback(alertButtonCallback: ButtonActions) {
        this.alertButtonCallback = alertButtonCallback
    }

    private fun bindActions() {
        when {
            // With no usable url and no alert, the last listener given to setOnClickListener is
            // restored.
            url.isNullOrBlank() && alert == null -> setOnClickListener(onViewClickListener)
            else -> {
                // When both are present, bindUrl runs last, so its listener replaces the alert
                // one.
                val viewClickListener = onViewClickListener
                bindAlert()
                bindUrl()
                onViewClickListener = viewClickListener
            }
        }
    }


    private fun bindUrl() {
        url?.takeIf { it.isNotBlank() }?.let { url ->
            setOnClickListener {
                Router.open(context, url)
            }
        }
    }

    private fun bindAlert() {
        alert?.let { alert ->
            setOnClickListener {
                // Opens the url of the picked alert action, if any
                val onClickListener: (String?) -> Unit = { action ->
                    if (action != null) {
                        Router.open(context, action)
                    }
                }
                // Each click builds and shows a new dialog.
                AlertDialogBuilder.getAlertDialog(
                    alert, context,
                    object : AlertDialogBuilder.ActionCallBack {
                        // Both dialog actions open their url when it is non-null, then notify
                        // alertButtonCallback.
                        override fun onClick(url: String?) {
                            onClickListener(url)
                            alertButtonCallback?.apply {
                                onAlertPositiveClick(alert)
                            }
                        }
                    },
                    object : AlertDialogBuilder.ActionCallBack {
                        override fun onClick(url: String?) {
                            onClickListener(url)
                            alertButtonCallback?.apply {
                                onAlertNegativeClick(alert)
                            }
                        }
                    })
                    .show()
            }
        }
    }

    /**
     * Binds icon url using [Picasso] library if [iconUrl] is not null.
     */
    private fun bindIconUrl(iconUrl: String?) {
        // A null iconUrl keeps the icon set by bindIconResId. Otherwise the loaded bitmap replaces
        // it.
        if (iconUrl == null) {
            Picasso.get().cancelRequest(target)
            return
        }
        Picasso.get()
            .load(Uri.parse(iconUrl))
            .into(target)
    }

    /**
     * Binds icon res id, or clears the icon if [iconResId] is null.
     */
    private fun bindIconResId(iconResId: Int?) {
        // Zero clears the icon, so a null iconResId removes any icon from an earlier bind.
        setIconResource(iconResId ?: 0)
    }
}
