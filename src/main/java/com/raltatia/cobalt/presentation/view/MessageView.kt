/*
 * Renders one chat message as a bubble with an optional title, body text, send time, a side image
 * and a tap target. Initial values come from XML attributes in init. setItem rebinds everything
 * from a MessageItem: it restyles the bubble for the sender, sets the margin and image on the
 * matching side, installs the click route and finally turns on auto-linking. The sender-dependent
 * steps in applyTheme, setMargins and bindImage all branch on the same userIsSender flag. A sent
 * message therefore gets the user overlay, the end icon and a left margin. setLinksClickable has
 * to run after the body text is assigned.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.MessageItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.loadUrlRoundOrHide
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.router.Router

class MessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes
    defStyleAttr: Int = R.attr.messageViewStyle
) : ConstraintLayout(context, attrs, defStyleAttr), ComponentView<MessageItem> {

    private val titleView: TextView by bind(this, android.R.id.text1)
    private val textView: TextView by bind(this, android.R.id.text2)
    private val timeView: TextView by bind(this, R.id.message_time)
    private val iconStartView: ImageView by bind(this, R.id.message_iconStart)
    private val iconEndView: ImageView by bind(this, R.id.message_iconEnd)
    private val messageFrameView: View by bind(this, R.id.message_frame)

    init {
        inflate(context, R.layout.view_message, this)

        // Missing values fall back to defStyleAttr, which defaults to messageViewStyle. The theme
        // and margins are not applied here, only in setItem, so an instance built from XML keeps
        // the layout's default look, and userIsSender only chooses the image side.
        context.obtainStyledAttributes(attrs, R.styleable.MessageView, defStyleAttr, 0).apply {
            titleView.text = getString(R.styleable.MessageView_android_title)
            textView.text = getString(R.styleable.MessageView_android_text)
            timeView.text = getString(R.styleable.MessageView_sentAt)
            val userIsSender = getBoolean(R.styleable.MessageView_userIsSender, false)
            bindImage(getString(R.styleable.MessageView_imageUrl), userIsSender)
            setUrl(getString(R.styleable.MessageView_url))
            recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Toggle the enabled state of the text view once attached.
        textView.isEnabled = false
        textView.isEnabled = true
    }

    override fun setItem(item: MessageItem) {
        titleView.setTextOrHide(item.title)
        textView.text = item.text
        timeView.text = item.sendAt
        // Each call resolves the overlay again, so a view that is rebound from a sent message to a
        // received one switches its styling.
        applyTheme(item.userIsSender)
        setMargins(item.imageUrl, item.userIsSender)
        bindImage(item.imageUrl, item.userIsSender)
        setUrl(item.url)
        // Set links clickable after `item.text` is set.
        setLinksClickable()
    }

    private fun setMargins(imageUrl: String?, userIsSender: Boolean) {
        // The side margin is only non-zero when there is no image next to the message.
        val marginSize =
            if (imageUrl != null) 0 else resources.getDimensionPixelSize(R.dimen.grid_size_350)

        // Only the horizontal pair is rewritten. Top and bottom margins are passed back unchanged,
        // and the side opposite the margin is always 0.
        if (userIsSender) {
            (messageFrameView.layoutParams as MarginLayoutParams).apply {
                setMargins(marginSize, topMargin, 0, bottomMargin)
            }
        } else {
            (messageFrameView.layoutParams as MarginLayoutParams).apply {
                setMargins(0, topMargin, marginSize, bottomMargin)
            }
        }
    }

    /**
     * Set text to be clickable.
     */
    private fun setLinksClickable() {
        // Linkify runs when text is set, so changing the mask alone leaves the current text
        // untouched. Reassigning the text below makes the new mask take effect.
        textView.setAutoLinkMask(
            Linkify.WEB_URLS or
            Linkify.EMAIL_ADDRESSES or
            Linkify.PHONE_NUMBERS or
            Linkify.MAP_ADDRESSES
        )
        // Set text after auto link mask configuration
        textView.text = textView.text
    }

    /**
     * Sets the theme for this widget.
     */
    private fun applyTheme(userIsSender: Boolean) {
        val styleResId = if (userIsSender)
            R.style.ThemeOverlay_Cobalt_Widget_Message_User
        else
            R.style.ThemeOverlay_Cobalt_Widget_Message

        // The attributes below are resolved from a wrapper carrying the chosen overlay, so that
        // they read values from it.
        val themedContext = ContextThemeWrapper(context, styleResId)

        // Style boxed layout
        val drawableRes = themedContext.resolveAttribute(R.attr.messageItemViewBackground)
        messageFrameView.setBackgroundResource(drawableRes)

        // Title and text style
        TextViewCompat.setTextAppearance(
            titleView,
            R.style.TextAppearance_Cobalt_Label_Medium
        )
        TextViewCompat.setTextAppearance(
            textView,
            R.style.TextAppearance_Cobalt_Body_Medium
        )

        // Colour is applied after both text appearances, so the overlay's textColor overrides any
        // colour those appearances set.
        val textColor = themedContext.resolveValue(android.R.attr.textColor)
        titleView.setTextColor(textColor)
        textView.setTextColor(textColor)
    }

    @ColorInt
    private fun Context.resolveValue(@AttrRes attrRes: Int): Int {
        // With resolveRefs true, references are followed and data holds the final value, which is
        // read here as a colour int.
        return TypedValue().apply {
            theme.resolveAttribute(attrRes, this, true)
        }.data
    }

    @DrawableRes
    private fun Context.resolveAttribute(@AttrRes attrRes: Int): Int {
        // Returns the resourceId of the resolved attribute, which the caller uses as a drawable
        // resource for the frame background.
        return TypedValue().apply {
            theme.resolveAttribute(attrRes, this, true)
        }.resourceId
    }

    /**
     * Binds an image next to the message, on the side matching the message alignment.
     */
    private fun bindImage(imageUrl: String?, userIsSender: Boolean) {
        // The sender's image goes on the end icon and the other party's on the start icon. The
        // unused side is always set to GONE, so switching sender on a rebound view leaves no image
        // on the old side.
        val imageView = if (userIsSender) iconEndView else iconStartView
        val hideImageView = if (userIsSender) iconStartView else iconEndView
        imageView.loadUrlRoundOrHide(imageUrl)
        hideImageView.visibility = GONE
    }

    private fun setUrl(url: String?) {
        // Null and empty both clear the listener and make the whole message non-clickable. In the
        // else branch, setOnClickListener itself makes the view clickable again.
        if (url.isNullOrEmpty()) {
            setOnClickListener(null)
            isClickable = false
        } else {
            setOnClickListener { Router.open(context, url) }
        }
    }
}
