/*
 * Shows a rental's start and end, each with a title and subtitle, plus an optional action icon
 * loaded from a URL and a click route for the whole view. Every public setter caches its value in
 * a field and also updates the matching child view. init only fills those fields from XML
 * attributes. onAttachedToWindow replays the cached values through bindView, so attribute values
 * reach the children at attach time, and each later attach shows the last values that were set.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.RentalDatesItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.router.Router
import com.squareup.picasso.Picasso

class RentalDatesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs), ComponentView<RentalDatesItem> {

    private val startTitleView: TextView by bind(this, R.id.rental_dates_start_title)
    private val startSubtitleView: TextView by bind(this, R.id.rental_dates_start_subtitle)
    private val endTitleView: TextView by bind(this, R.id.rental_dates_end_title)
    private val endSubtitleView: TextView by bind(this, R.id.rental_dates_end_subtitle)
    private val actionIconView: ImageView by bind(this, R.id.rental_dates_action_icon)

    /**
     * Cached display state that bindView replays. Each public setter keeps it in step with the
     * children.
     */
    private var startTitle: CharSequence? = null
    private var startSubtitle: CharSequence? = null
    private var endTitle: CharSequence? = null
    private var endSubtitle: CharSequence? = null
    private var actionIconUrl: String? = null
    private var url: String? = null

    init {
        inflate(context, R.layout.view_rental_dates, this)
        context.obtainStyledAttributes(attrs, R.styleable.RentalDatesView, 0, 0).apply {
            startTitle = getString(R.styleable.RentalDatesView_startTitle)
            startSubtitle = getString(R.styleable.RentalDatesView_startSubtitle)
            endTitle = getString(R.styleable.RentalDatesView_endTitle)
            endSubtitle = getString(R.styleable.RentalDatesView_endSubtitle)
            actionIconUrl = getString(R.styleable.RentalDatesView_actionIconUrl)
            url = getString(R.styleable.RentalDatesView_url)
            recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The children first receive the XML values here, not in init.
        bindView()
    }

    override fun setItem(item: RentalDatesItem) {
        setStartTitle(item.startTitle)
        setStartSubtitle(item.startSubtitle)
        setEndTitle(item.endTitle)
        setEndSubtitle(item.endSubtitle)
        setActionIconUrl(item.actionIconUrl)
        setUrl(item.url)
    }

    fun setStartTitle(startTitle: CharSequence?) {
        this.startTitle = startTitle
        startTitleView.setTextOrHide(startTitle)
    }

    fun setEndTitle(endTitle: CharSequence?) {
        this.endTitle = endTitle
        endTitleView.setTextOrHide(endTitle)
    }

    fun setStartSubtitle(startSubtitle: CharSequence?) {
        this.startSubtitle = startSubtitle
        startSubtitleView.setTextOrHide(startSubtitle)
    }

    fun setEndSubtitle(endSubtitle: CharSequence?) {
        this.endSubtitle = endSubtitle
        endSubtitleView.setTextOrHide(endSubtitle)
    }

    fun setActionIconUrl(actionIconUrl: String?) {
        this.actionIconUrl = actionIconUrl
        // Null or empty hides the icon. Otherwise the icon is made visible and Picasso loads the
        // parsed URI into it asynchronously.
        if (TextUtils.isEmpty(actionIconUrl)) {
            actionIconView.visibility = GONE
        } else {
            actionIconView.visibility = VISIBLE
            Picasso.get().load(Uri.parse(actionIconUrl)).into(actionIconView)
        }
    }

    fun setUrl(url: String?) {
        this.url = url
        if (TextUtils.isEmpty(url)) {
            // When the else branch sets a listener, the view becomes clickable again.
            setOnClickListener(null)
            isClickable = false
        } else {
            setOnClickListener {
                // TextUtils.isEmpty has no Kotlin contract, so url is still nullable inside the
                // lambda and needs this check.
                if (url != null) {
                    Router.open(context, url)
                }
            }
        }
    }

    private fun bindView() {
        // Each setter writes the field back to itself before updating its view, so replaying the
        // values any number of times gives the same result.
        setStartTitle(startTitle)
        setStartSubtitle(startSubtitle)
        setEndTitle(endTitle)
        setEndSubtitle(endSubtitle)
        setActionIconUrl(actionIconUrl)
        setUrl(url)
    }
}
