/*
 * A tappable row built on ConstraintLayout shows a title, an optional description, an icon and an
 * optional info icon. A tap opens an alert dialog or routes to a link. Values come either from XML
 * attributes read in init or from setItem, which copies a BasicItem into the plain fields.
 * bindView then pushes those fields into the subviews and click listeners. It runs on attach and
 * again from the setters, but the setters only rebind once the view has been laid out. Tap and
 * alert-button events reach an optional AnalyticsCallback only when an item was supplied through
 * setItem.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.Alert
import com.syvafen.android.data.model.common.Item
import com.syvafen.android.data.model.common.items.BasicItem
import com.syvafen.android.data.model.common.items.GenericItem
import com.raltatia.router.Router
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.mayBind
import com.syvafen.android.util.AlertUtils
import com.squareup.picasso.Picasso

open class BasicItemView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = R.attr.basicViewStyle)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    // region Subviews
    val textView by bind<TextView>(android.R.id.text1)

    val iconView by bind<ImageView>(android.R.id.icon)

    /**
     * Bound with mayBind, so it is null when the inflated layout has no text2 view, and
     * bindTextView then does nothing for it.
     */
    val descriptionView by mayBind<TextView>(android.R.id.text2)

    /**
     * Null when the layout lacks an icon2 view, in which case bindAction leaves it alone.
     */
    val infoIconView by mayBind<View>(android.R.id.icon2)

    // endregion

    // region Data
    protected var basicItem: BasicItem? = null

    var text: CharSequence? = null

    var description: CharSequence? = null

    var iconUri: String? = null

    var iconName: String? = null

    @DrawableRes
    private var iconResId: Int = 0

    var uri: String? = null

    var alert: Alert? = null

    @StyleRes
    private var textAppearance: Int = 0

    @LayoutRes
    private var layoutRes: Int = 0

    var showInfoIcon: Boolean = false

    var analyticsCallback: AnalyticsCallback? = null

    /**
     * Records that the last bindAction found an alert or uri, so a later rebind without either
     * clears the old click listener once.
     */
    private var actionListenerSet: Boolean = false

    // endregion

    // region Init
    init {
        // The layout is inflated into this view before the tint helpers run, because they reach
        // iconView through the inflated children.
        context.obtainStyledAttributes(attrs, R.styleable.BasicItemView, defStyleAttr, 0).apply {
            text = getString(R.styleable.BasicItemView_android_text)
            description = getString(R.styleable.BasicItemView_basicItemDescription)
            iconResId = getResourceId(R.styleable.BasicItemView_android_icon, 0)
            uri = getString(R.styleable.BasicItemView_basicItemUri)
            textAppearance = getResourceId(R.styleable.BasicItemView_android_textAppearance, 0)
            // Any layout given through android:layout must contain text1 and icon views, since
            // those bindings are not optional.
            layoutRes = getResourceId(R.styleable.BasicItemView_android_layout, R.layout.view_basic_item)
            showInfoIcon = getBoolean(R.styleable.BasicItemView_basicItemShowInfoIcon, false)

            inflate(context, layoutRes, this@BasicItemView)
            initIconTint(this)
            initIconBackground(this)

            // Recycled only after both tint helpers, which still read from this TypedArray.
            recycle()
        }
    }

    private fun initIconTint(typedArray: TypedArray) {
        ImageViewCompat.setImageTintList(iconView, typedArray.getColorStateList(R.styleable.BasicItemView_basicItemIconTint))
    }

    /**
     * Without a background tint attribute, the icon background is removed entirely rather than
     * kept untinted.
     */
    private fun initIconBackground(typedArray: TypedArray) {
        val tintStateList = typedArray.getColorStateList(R.styleable.BasicItemView_basicItemIconBackgroundTint)
        if (tintStateList == null) {
            iconView.background = null
        } else {
            wrapBackground()
            iconView.background?.let {
                DrawableCompat.setTintList(it, tintStateList)
            }
        }
    }

    /**
     * Below Android M the background is wrapped with DrawableCompat so the following setTintList
     * applies through the compat wrapper. On M and later the drawable is tinted directly.
     */
    private fun wrapBackground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            iconView.background = DrawableCompat.wrap(iconView.background)
        }
    }

    // endregion

    // region View methods
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Binding on attach picks up values that were stored before layout, which the setters do
        // not bind themselves.
        bindView()
    }

    // endregion

    // region Setter / Getter
    fun setText(@StringRes resId: Int) {
        setText(context.getString(resId))
    }

    fun setText(text: String?) {
        this.text = text

        // Before layout the new text is only stored, and onAttachedToWindow binds it later.
        if (ViewCompat.isLaidOut(this)) {
            bindView()
        }
    }

    fun setDescription(@StringRes resId: Int) {
        this.description = context.getString(resId)

        if (ViewCompat.isLaidOut(this)) {
            bindView()
        }
    }

    /**
     * Converts a generic Item into a BasicItem, using BASIC_SUBTITLED when the type is missing,
     * and hands it to the BasicItem overload.
     */
    fun setItem(item: Item) {
        val type = item.type ?: GenericItem.Type.BASIC_SUBTITLED
        val basicItem = BasicItem(
            type,
            item.identifier,
            item.title,
            item.subtitle,
            item.url,
            item.alert,
            item.iconUrl,
            item.iconName,
            item.code,
            item.detailText,
            item.detailText
        )
        setItem(basicItem)
    }

    /**
     * Keeps the item for analytics and copies its fields. iconResId from XML is left unchanged, so
     * a resource icon set in the layout still wins over the item's icon name or URL.
     */
    fun setItem(item: BasicItem) {
        basicItem = item
        text = item.title
        description = item.subtitle
        iconUri = item.iconUrl
        iconName = item.iconName
        uri = item.url
        alert = item.alert

        if (ViewCompat.isLaidOut(this)) {
            bindView()
        }
    }

    /**
     * A zero id removes the background. After that, later calls with a real color do nothing,
     * because there is no drawable left to tint.
     */
    fun setIconBackgroundTint(@ColorRes colorResId: Int) {
        if (colorResId == 0) {
            iconView.background = null
        } else {
            iconView.background?.let {
                DrawableCompat.setTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, colorResId)))
            }
        }
    }

    // endregion

    // region Bindings
    fun bindView() {
        // Each step reads only the current fields and overwrites earlier results, so bindView can
        // run any number of times.
        bindTextView(text, textView)
        bindTextView(description, descriptionView)
        bindAction()
        bindIcon()
    }

    /**
     * Open so subclasses can replace the click handling. When both alert and uri are set, bindUri
     * runs second and its listener replaces the alert one.
     */
    open fun bindAction() {
        bindAlert()
        bindUri()

        // For example, a rebind after setItem with no alert and a blank url reaches the else
        // branch only if an earlier bind had set a listener, and then clears it.
        if (alert != null || !TextUtils.isEmpty(uri)) {
            actionListenerSet = true
        } else if (actionListenerSet) {
            setOnClickListener(null)
            actionListenerSet = false
        }

        // setOnClickListener makes the view clickable, so an alert alone shows the info icon.
        // showInfoIcon only has an effect once something has made the view clickable.
        infoIconView?.visibility = if (isClickable && (showInfoIcon || alert != null)) View.VISIBLE else View.GONE
    }

    private fun bindAlert() {
        alert?.let {
            // Each dialog button routes to its URL when it is given one and reports its own
            // analytics event. onClick is reported as soon as the dialog is requested, before any
            // button is pressed.
            setOnClickListener {
                AlertUtils.getAlertDialog(alert, context,
                    AlertUtils.ActionCallBack { url ->
                        url?.let { Router.open(context, it) }
                        dispatchAnalytics { callback, item -> callback.onAlertPositiveClick(item) }
                    },
                    AlertUtils.ActionCallBack { url ->
                        url?.let { Router.open(context, it) }
                        dispatchAnalytics { callback, item -> callback.onAlertNegativeClick(item) }
                    })?.show()
                dispatchAnalytics { callback, item -> callback.onClick(item) }
            }
        }
    }

    /**
     * An empty uri string adds no listener, matching the TextUtils.isEmpty check in bindAction.
     */
    private fun bindUri() {
        uri?.let { theUri ->
            if (!TextUtils.isEmpty(theUri)) {
                setOnClickListener {
                    Router.open(context, theUri)
                    dispatchAnalytics { callback, item -> callback.onClick(item) }
                }
            }
        }
    }

    /**
     * Null or empty text hides the view with GONE so it takes no space in the constraint layout.
     */
    private fun bindTextView(text: CharSequence?, textView: TextView?) {
        textView?.run {
            this.text = text

            // set visibility
            visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        }
    }

    /**
     * Sources are tried in order: XML resource, icon name, then icon URL, and the || stops at the
     * first that binds. With no resource and the name tag, the name binds and the URL is never
     * loaded. With an unlisted name, the URL is used.
     */
    private fun bindIcon() {
        var bound = false

        bound = bound || bindIconRes(iconResId)
        bound = bound || bindIconName(iconName)
        bound = bound || bindIconUri(iconUri)

        iconView.visibility = if (bound) View.VISIBLE else View.GONE
    }

    private fun bindIconRes(@DrawableRes iconResId: Int): Boolean {
        var bound = false
        if (iconResId != 0) {
            iconView.setImageResource(iconResId)
            bound = true
        }

        return bound
    }

    private fun bindIconName(iconName: String?): Boolean {
        var bound = false

        if (!TextUtils.isEmpty(iconName)) {
            var iconRes = 0
            // Only the names listed here map to a drawable. Any other name leaves iconRes at zero,
            // so bindIconRes reports false and the caller falls through to the URL.
            when (iconName) {
                "suitcase" -> iconRes = 2131231188
                "question" -> iconRes = 2131231174
                "tag" -> iconRes = 2131231189
                "mail" -> iconRes = 2131231125
                "clock" -> iconRes = 2131231045
                "phone" -> iconRes = 2131231163
                "stars" -> iconRes = 2131231046
                "fuel_tank" -> iconRes = 2131231103
            }
            bound = bindIconRes(iconRes)
        }

        return bound
    }

    private fun bindIconUri(iconUri: String?): Boolean {
        var bound = false

        if (!TextUtils.isEmpty(iconUri)) {
            // Picasso loads the image asynchronously, so the bitmap may arrive after the icon is
            // made visible.
            Picasso.get().load(Uri.parse(iconUri)).into(iconView)
            bound = true
        }

        return bound
    }

    // endregion

    private fun dispatchAnalytics(call: (AnalyticsCallback, BasicItem) -> Unit) {
        // Reports only when both an item from setItem and a registered callback exist, so rows set
        // up only from XML attributes never report.
        basicItem?.let { item -> analyticsCallback?.let { callback -> call(callback, item) } }
    }

    /**
     * Implemented by the host to receive tap events together with the item that was bound.
     */
    interface AnalyticsCallback {
        fun onClick(item: BasicItem)

        fun onAlertPositiveClick(item: BasicItem)

        fun onAlertNegativeClick(item: BasicItem)
    }
}
