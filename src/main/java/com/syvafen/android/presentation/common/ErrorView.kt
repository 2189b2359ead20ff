/*
 * Shows an error message with an optional action button and either a static drawable or a Lottie
 * animation, inflating a full or small layout chosen from attributes. The bindError overloads set
 * the message through showGenericError, which hides the secondary text and the button and sets the
 * default drawable; bindAction then picks the button: log out for HTTP 401 or 403, retry when a
 * listener is given, otherwise none. error holds the last Throwable bound so hasError can report
 * it, and binding plain text clears it. show fades the view in, and hide sets it to GONE.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.session.LogInActivity
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.timber.Timber
import retrofit2.HttpException

class ErrorView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val textView by bind<TextView>(android.R.id.text1)
    private val errorCodeView by bind<TextView>(android.R.id.text2)
    private val actionButton by bind<Button>(android.R.id.button1)
    private val lottieAnimation by bind<LottieAnimationView>(R.id.lottie_animation)

    /**
     * Read once from attributes: hideDrawable suppresses the top drawable and the Lottie
     * animation, and smallLayout selects the small layout and also disables the animation.
     */
    private var hideDrawable: Boolean = false
    private var smallLayout: Boolean = false
    private var error: Throwable? = null
    /**
     * Loaded once and reused by each show.
     */
    private val fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ErrorView)
        // Index 0: hide drawable, index 1: small layout
        hideDrawable = typedArray.getBoolean(R.styleable.ErrorView_errorHideDrawable, false)
        smallLayout = typedArray.getBoolean(R.styleable.ErrorView_errorSmallLayout, false)
        typedArray.recycle()

        val layoutId = if (smallLayout) R.layout.view_error_small
        else R.layout.view_error

        // Inflates into this view, so the bound children resolve only after this call.
        inflate(context, layoutId, this)
    }

    /**
     * These shorter overloads keep the retry label; the first two pass no listener, so no button
     * appears unless the error is a 401 or 403.
     */
    fun bindError(text: String?) = bindError(text, null, R.string.shared_retry)
    fun bindError(throwable: Throwable?) = bindError(throwable, null, R.string.shared_retry)
    fun bindError(throwable: Throwable?, listener: OnClickListener?) = bindError(throwable, listener, R.string.shared_retry)

    fun bindError(throwable: Throwable?, listener: OnClickListener?, @StringRes retryTextRes: Int = R.string.shared_retry) {
        // A null throwable returns early, leaving the previous message, button and error
        // untouched.
        if (throwable == null) return
        error = throwable

        Timber.v("bindError $throwable (has click listener ? ${listener != null})")

        showGenericError(ErrorMessageUtils.getErrorMessage(context, throwable))
        bindAction(throwable, listener, retryTextRes)
    }

    fun bindError(text: String?, listener: OnClickListener?, @StringRes retryTextRes: Int = R.string.shared_retry) {
        // Clearing error makes hasError return false after a text-only bind.
        error = null

        Timber.v("bindError $text (has click listener ? ${listener != null})")

        showGenericError(text ?: context.getString(R.string.error_default))
        // A null throwable never matches the access check, so only the listener decides the button
        // here.
        bindAction(null, listener, retryTextRes)
    }

    /**
     * Places the drawable above the text and always hides the Lottie animation, even when
     * hideDrawable skips the drawable.
     */
    fun setDrawable(@DrawableRes resId: Int) {
        if (!hideDrawable)
            textView?.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)

        lottieAnimation.isVisible = false
    }

    fun setText(@StringRes resId: Int) {
        textView?.run {
            visibility = View.VISIBLE
            setText(resId)
        }
    }

    fun setText(text: String?) {
        textView.setTextOrHide(text)
    }

    fun setError(text: String?) {
        errorCodeView.setTextOrHide(text)
    }

    /**
     * A null text or listener hides the button. When hideOnClick is true, a click runs the
     * listener and then hides this whole view, not just the button.
     */
    fun setAction(text: String?, listener: OnClickListener?, hideOnClick: Boolean = true) {
        if (text == null || listener == null) {
            hideAction()
        } else {
            actionButton.run {
                setText(text)
                isVisible = true
                setOnClickListener {
                    listener.onClick(it)
                    if (hideOnClick) hide()
                }
            }
        }
    }

    fun setAction(@StringRes textRes: Int = R.string.shared_retry, listener: OnClickListener, hideOnClick: Boolean = true) {
        setAction(context.getString(textRes), listener, hideOnClick)
    }

    fun show() {
        // Returns early when already visible, so the fade plays only on a change from hidden to
        // shown.
        if (isVisible) return

        startAnimation(fadeInAnimation)
        isVisible = true
    }

    fun hide() {
        if (isGone) return

        // isVisible = false sets GONE, which the isGone check above tests.
        isVisible = false
    }

    fun hasError(): Boolean = error != null

    fun setAnimation(@RawRes res: Int) {
        // Clears the static drawable first; in the small layout or with hideDrawable set, neither
        // a drawable nor an animation is left showing.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        if (!hideDrawable && !smallLayout) {
            lottieAnimation.apply {
                setAnimation(res)
                playAnimation()
                isVisible = true
            }
        }
    }

    fun hideAction() {
        actionButton.isGone = true
    }

    private fun bindAction(throwable: Throwable?, listener: OnClickListener?, retryTextRes: Int) {
        if (isAccessRestrictionError(throwable)) {
            // Logs out and opens LogInActivity with "account_tab"; the default hideOnClick also
            // hides this view after the click.
            setAction(R.string.session_log_out, {
                SessionManager.getInstance().logOut(context)
                context.startActivity(LogInActivity.create(context, "account_tab"))
            })
        } else {
            if (listener != null) {
                setAction(retryTextRes, listener)
            } else {
                hideAction()
            }
        }
    }

    /**
     * An HttpException with code 401 or 403 gives true; code 500 or any other Throwable type gives
     * false.
     */
    private fun isAccessRestrictionError(throwable: Throwable?): Boolean {
        return when (throwable) {
            is HttpException -> throwable.code() == 401 || throwable.code() == 403
            else -> false
        }
    }

    /**
     * Resets the shared parts for every bind: the secondary text and the button are hidden, and
     * setDrawable also hides any running Lottie animation, leaving bindAction to show the button
     * again.
     */
    private fun showGenericError(text: String) {
        textView.run {
            setText(text)
            visibility = View.VISIBLE
        }
        errorCodeView.visibility = View.GONE
        setDrawable(R.drawable.il_cobalt_phone_warning)
        actionButton.visibility = View.GONE
    }

}
