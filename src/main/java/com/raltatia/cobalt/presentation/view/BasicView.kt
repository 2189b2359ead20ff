package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Matrix
import android.text.Spanned
import android.text.TextUtils
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat

import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.BasicItem.Modifier.HEADER
import com.raltatia.cobalt.model.BasicItem.Modifier.SEPARATOR
import com.raltatia.cobalt.model.IconStyle
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.bindAction
import com.raltatia.cobalt.presentation.view.ext.bindCobaltIcon
import com.raltatia.cobalt.presentation.view.ext.bindIcon
import com.raltatia.cobalt.presentation.view.ext.mayBind

/**
 * This view is basically a TextView, with an icon.
 * Use it to display a simple bit of information.
 *
 * Optionally, an info icon can be shown in the end of the view (stacking order),
 * bound to the alert of the item.
 *
 * Also, BasicView can be flagged as error, by setting its state to ERROR.
 */
open class BasicView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.basicViewStyle
) : ConstraintLayout(context, attrs, defStyleAttr), ComponentView<BasicItem>, ComponentViewAnalyzable {

    val textView: TextView by bind(android.R.id.text1)
    val iconView: ImageView by bind(android.R.id.icon)
    val descriptionView: TextView? by mayBind(android.R.id.text2)
    val infoIconView: ImageView? by mayBind(android.R.id.icon2)
    val progressView: View? by mayBind(android.R.id.progress)
    val badgeView: View? by mayBind(R.id.item_badge)

    var text: CharSequence? = null
    var description: CharSequence? = null
    var iconStyle: IconStyle? = null
    private var iconResId: Int? = 0
    var iconUri: String? = null
    private var uri: String? = null
    var alert: Alert? = null
    private var textAppearance: Int = 0
    private var layoutRes: Int = 0
    private var onViewClickListener: OnClickListener? = null
    private lateinit var defaultTextColors: ColorStateList
    var state: BasicItem.State? = null
    var modifier: BasicItem.Modifier? = null

    var basicActions: BasicActions<BasicItem>? = null

    protected var basicItem: BasicItem? = null

    // region Configuration
    /*
    If true, the icon will be aligned to the start (left) of the view.
    Otherwise the icon will be centered.
     */
    var iconAlignStart = false

    /*
    If false, it will ignore the `iconStyle` field of the item.
     */
    var useIconStyle = true

    // endregion

    // region View lifecycle methods

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BasicView, defStyleAttr, 0)

        text = typedArray.getString(R.styleable.BasicView_android_text)
        description = typedArray.getString(R.styleable.BasicView_description)
        iconResId = typedArray.getResourceId(R.styleable.BasicView_android_icon, 0)
        uri = typedArray.getString(R.styleable.BasicView_uri)
        textAppearance = typedArray.getResourceId(R.styleable.BasicView_android_textAppearance, 0)
        // A custom layout must contain `text1` and `icon`, because `textView` and `iconView` are
        // bound as non-null. The ids `text2`, `icon2`, `progress` and the badge are optional.
        layoutRes = typedArray.getResourceId(R.styleable.BasicView_android_layout, R.layout.view_basic)
        // The styleable int indexes `states`: 0 gives no state, 1 PENDING, 2 SUCCESS, 3 ERROR. Any
        // other value throws ArrayIndexOutOfBoundsException while the view is being constructed.
        state = states[typedArray.getInt(R.styleable.BasicView_state, 0)]
        // The styleable int indexes `modifiers`: 0 gives no modifier, 1 HEADER, 2 SEPARATOR. Any
        // other value throws while the view is being constructed.
        modifier = modifiers[typedArray.getInt(R.styleable.BasicView_basicModifier, 0)]
        iconAlignStart = typedArray.getBoolean(R.styleable.BasicView_iconAlignStart, false)
        useIconStyle = typedArray.getBoolean(R.styleable.BasicView_useIconStyle, true)

        // Inflation must come before initIconTint, which reaches `iconView` among the inflated
        // children. It must also come before recycle, because initIconTint still reads the typed
        // array.
        inflate(context, layoutRes, this)
        defaultTextColors = textView.textColors

        initIconTint(typedArray)

        typedArray.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Pushes the values read from XML attributes into the child views once inflation is
        // complete.
        bindView()
    }

    // endregion

    // region Custom field setters

    fun setText(@StringRes textRes: Int) = setText(context.getString(textRes))

    fun setText(text: String?) {
        this.text = text
        bindView()
    }

    fun setDescription(@StringRes descriptionRes: Int) = setDescription(context.getString(descriptionRes))

    fun setDescription(description: String?) {
        this.description = description
        bindView()
    }

    /**
     * The text goes straight to the view and is not stored. The next bindView, triggered by any
     * other setter, replaces it with `description`. Visibility is not updated here.
     */
    fun setDescription(description: Spanned) {
        descriptionView?.text = description
    }

    fun setIcon(@DrawableRes iconRes: Int) {
        this.iconResId = iconRes
        bindView()
    }

    fun setUri(uri: String?) {
        this.uri = uri
        bindView()
    }

    override fun setItem(item: BasicItem) {
        basicItem = item

        text = item.title
        description = item.subtitle
        iconUri = item.iconUrl
        iconResId = item.iconResId
        // When useIconStyle is false, the item's style is replaced with IconStyle.None rather than
        // kept.
        iconStyle = if (useIconStyle) {
            item.iconStyle
        } else {
            IconStyle.None
        }
        uri = item.url
        alert = item.alert
        state = item.state
        modifier = item.modifier
        bindView()
    }

    fun setIconBackgroundTint(@ColorRes tint: Int) {
        // A tint of 0 removes the icon background entirely instead of tinting it.
        if (tint == 0) {
            iconView.background = null
        } else {
            @Suppress("DEPRECATION")
            DrawableCompat.setTintList(
                    iconView.background.mutate(),
                    ColorStateList.valueOf(ContextCompat.getColor(context, tint))
            )
        }
    }

    fun setBadgeVisibility(visibility: Int) {
        badgeView?.visibility = visibility
    }

    // endregion

    // region View internal-use methods

    /**
     * Sets title, description, icon, state, modifier, alignment and uri to the underlying views.
     * Performs visibility operations on the views.
     * This gets called by the custom setters of this class.
     */
    fun bindView() {
        bindTextView(text, textView)
        bindTextView(description, descriptionView)
        bindAction(alert, uri, onViewClickListener, infoIconView)
        bindIcon(iconView, iconResId, iconUri, iconStyle)
        // bindState runs after bindAction. For PENDING, SUCCESS and ERROR, the visibility it sets
        // on infoIconView is therefore the last one applied.
        bindState()
        applyModifier(modifier)
        // Every bind with iconAlignStart registers a fresh listener. Each listener removes itself
        // after its first layout.
        initIconGravity()
    }

    /**
     * Set immediate obtaining of basic data by long click on BasicView's textView
     * @param isSelectable boolean showing ability to copy basic view's data
     */
    fun setTextSelectable(isSelectable: Boolean) {
        textView.setTextIsSelectable(isSelectable)
    }

    /**
     * Set the function of click on urls in the title of basic view
     * @param isClickable boolean showing ability to click on url giving an action
     */
    fun setUrlsClickable(isClickable: Boolean) {
        textView.autoLinkMask = if (isClickable) Linkify.ALL else 0
        // Reassigning the same text makes the TextView apply the new autoLinkMask, which takes
        // effect when text is set.
        textView.text = textView.text
    }

    private fun initIconTint(typedArray: TypedArray) {
        typedArray.getColorStateList(R.styleable.BasicView_drawableTint)?.let { tint ->
            ImageViewCompat.setImageTintList(iconView, tint)
        }
    }

    private fun initIconGravity() {
        if (iconAlignStart) {
            // This will align the icon to the start (left) side of the view,
            // vertically centered through a matrix translation.
            // The sizes are only known after the layout phase,
            // so the translation is performed in an OnLayoutChangeListener.
            iconView.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removing the listener first makes this run only once per registration, so
                    // the matrix is not recomputed on every layout.
                    view.removeOnLayoutChangeListener(this)
                    iconView.scaleType = ImageView.ScaleType.MATRIX
                    // iconView must hold a drawable by the time layout happens, because
                    // intrinsicHeight is read without a null check.
                    val drawableIntrinsicHeight = iconView.drawable.intrinsicHeight

                    // Move the drawable by half the height difference
                    // so that it is vertically centered in the view.
                    val drawableCenterX = 0
                    // Example: a measuredHeight of 48 with an intrinsicHeight of 24 gives (48 -
                    // 24) * 0.5 = 12 px downward. A drawable taller than the view gives a negative
                    // shift.
                    val drawableCenterY = (iconView.measuredHeight - drawableIntrinsicHeight).toFloat() * .5f
                    iconView.imageMatrix = Matrix().apply {
                        setTranslate(drawableCenterX.toFloat(), drawableCenterY)
                    }
                }
            })
        } else {
            // This will center the icon horizontally and vertically.
            iconView.scaleType = ImageView.ScaleType.CENTER
        }
    }

    private fun bindTextView(text: CharSequence?, textView: TextView?) {
        textView?.apply {
            this.text = text
            // Null or empty text hides the view, so it takes no space in the layout.
            visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        }
    }

    /**
     * Shows the progress or a status icon according to [state].
     */
    private fun bindState() {
        when (state) {
            BasicItem.State.PENDING -> {
                progressView?.visibility = View.VISIBLE
                infoIconView?.visibility = View.GONE
            }
            BasicItem.State.SUCCESS -> {
                progressView?.visibility = View.GONE
                infoIconView?.apply {
                    visibility = View.VISIBLE
                    bindCobaltIcon(R.drawable.ic_cobalt_check, R.color.icon_success)
                }
            }
            BasicItem.State.ERROR -> {
                progressView?.visibility = View.GONE
                infoIconView?.apply {
                    visibility = View.VISIBLE
                    bindCobaltIcon(R.drawable.ic_cobalt_info_circle, R.color.icon_error)
                }
            }
            else -> {
                // With no state, the progress is hidden and the tint changes. The visibility of
                // infoIconView stays whatever an earlier bind left.
                progressView?.visibility = View.GONE
                infoIconView?.imageTintList = ColorStateList.valueOf(context.getColor(R.color.text_subdued))
            }
        }
    }

    private fun applyModifier(modifier: BasicItem.Modifier?) {
        when (modifier) {
            // HEADER restores the start alignment and the default text color, then sets its text
            // appearance.
            HEADER -> applyHeaderModifier()
            SEPARATOR -> applySeparatorModifier()
            else -> resetModifier()
        }
    }

    private fun applyHeaderModifier() {
        textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        textView.setTextColor(defaultTextColors)
        TextViewCompat.setTextAppearance(textView, R.style.TextAppearance_Cobalt_Label_Medium)
    }

    private fun applySeparatorModifier() {
        TextViewCompat.setTextAppearance(textView, R.style.TextAppearance_Cobalt_Label_Small)
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_subdued))
    }

    private fun resetModifier() {
        textView.textAlignment = View.TEXT_ALIGNMENT_INHERIT
        // Restores the XML textAppearance, which is 0 when none was given. The alignment is then
        // set to start.
        TextViewCompat.setTextAppearance(textView, textAppearance)
        textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
    }

    // endregion

    override fun setComponentActions(componentActions: ComponentActions) {
        basicActions = componentActions.basicActions
    }

    /**
     * Also keeps the listener so that [bindView] binds it to the view's action.
     * @param l the on click listener
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // The listener is kept so that bindView can hand it to bindAction. super has already
        // registered it on the whole view.
        onViewClickListener = l
        bindView()
    }

    // region Analyzable implementation

    override fun trackClick() {
        // Does nothing until both setItem and setComponentActions have been called. The callback
        // runs only for a ClickableAction.
        basicItem?.let { item ->
            basicActions?.onClick(item)?.let { action ->
                if (action is ActionType.ClickableAction) action.callback()
            }
        }
    }

    override fun trackAlertPositiveClick() {
        basicItem?.let { item ->
            basicActions?.onAlertPositiveClick(item)?.let { action ->
                if (action is ActionType.ClickableAction) action.callback()
            }
        }
    }

    override fun trackAlertNegativeClick() {
        basicItem?.let { item ->
            basicActions?.onAlertNegativeClick(item)?.let { action ->
                if (action is ActionType.ClickableAction) action.callback()
            }
        }
    }

    // endregion

    companion object {
        /**
         * The order must match the integer values of the `state` attribute. Index 0 stands for
         * unset.
         */
        private val states: Array<BasicItem.State?> = arrayOf(
                null,
                BasicItem.State.PENDING,
                BasicItem.State.SUCCESS,
                BasicItem.State.ERROR
        )

        /**
         * The order must match the integer values of the `basicModifier` attribute. Index 0 stands
         * for unset.
         */
        private val modifiers: Array<BasicItem.Modifier?> = arrayOf(
                null,
                HEADER,
                SEPARATOR
        )
    }
}
