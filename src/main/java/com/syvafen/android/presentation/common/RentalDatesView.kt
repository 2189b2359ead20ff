/*
 * Shows a start block and an end block, each with a title and a subtitle, plus an optional action
 * icon, and opens a url through Router when tapped. Values come from XML attributes, from bindItem
 * or from the single setters. Each setter stores its value in a state field and also updates its
 * child view. onAttachedToWindow replays the stored fields through the same setters, so XML
 * values, and values set before attachment, reach the views on every attach.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.items.RentalDatesItem
import com.raltatia.router.Router
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.squareup.picasso.Picasso

class RentalDatesView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // region Views

    private val startTitleView: TextView by bind(R.id.startTitle)
    private val startSubtitleView: TextView by bind(R.id.startSubtitle)
    private val endTitleView: TextView by bind(R.id.endTitle)
    private val endSubtitleView: TextView by bind(R.id.endSubtitle)
    private val actionIconView: ImageView by bind(R.id.actionImage)

    // endregion

    // region States

    private var startTitle: CharSequence? = null
    private var startSubtitle: CharSequence? = null
    private var endTitle: CharSequence? = null
    private var endSubtitle: CharSequence? = null
    private var actionIconUrl: String? = null
    private var url: String? = null

    // endregion

    // region Initializer

    init {
        // Init only stores the attribute values; the child views get them later, in bindView.
        inflate(context, R.layout.view_rental_dates_common, this)
        // Attributes that are missing from XML give null, which leaves the matching field null.
        context.obtainStyledAttributes(attrs, R.styleable.RentalDatesView, defStyleAttr, 0)
                .apply {
                    startTitle = getString(R.styleable.RentalDatesView_startTitle)
                    startSubtitle = getString(R.styleable.RentalDatesView_startSubtitle)
                    endTitle = getString(R.styleable.RentalDatesView_endTitle)
                    endSubtitle = getString(R.styleable.RentalDatesView_endSubtitle)
                    actionIconUrl = getString(R.styleable.RentalDatesView_actionIconUrl)
                    url = getString(R.styleable.RentalDatesView_url)
                }.recycle()
    }

    // endregion

    // region Lifecycle

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Runs after super, so the views are refreshed from the stored state each time the view
        // joins a window.
        bindView()
    }

    // endregion

    // region Binding

    fun bindItem(item: RentalDatesItem?) {
        // A null item passes null to every setter: all four texts go to setTextOrHide with null,
        // the icon is hidden and the click listener is removed.
        setStartTitle(item?.startTitle)
        setStartSubtitle(item?.startSubtitle)
        setEndTitle(item?.endTitle)
        setEndSubtitle(item?.endSubtitle)
        setActionIconUrl(item?.actionIconUrl)
        setUrl(item?.url)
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

    fun setActionIconUrl(actionIcon: String?) {
        this.actionIconUrl = actionIcon
        // Null and empty strings both hide the icon; any other value is parsed as a Uri and loaded
        // into the icon by Picasso.
        if (actionIcon.isNullOrEmpty()) {
            actionIconView.visibility = View.GONE
        } else {
            actionIconView.visibility = View.VISIBLE
            Picasso.get()
                    .load(Uri.parse(actionIcon))
                    .into(actionIconView)
        }
    }

    fun setUrl(url: String?) {
        this.url = url
        if (url.isNullOrEmpty()) {
            // Removes the listener set by an earlier call, so a url from a previous binding is no
            // longer opened.
            setOnClickListener(null)
        } else {
            setOnClickListener {
                // The lambda captures this call's url parameter, so a tap opens the url given
                // here.
                url?.also {
                    Router.open(context, it)
                }
            }
        }
    }

    /**
     * Each setter writes the same value back into its field, so this changes only the views.
     * Picasso loads the icon again on every attach.
     */
    private fun bindView() {
        setStartTitle(startTitle)
        setStartSubtitle(startSubtitle)
        setEndTitle(endTitle)
        setEndSubtitle(endSubtitle)
        setActionIconUrl(actionIconUrl)
        setUrl(url)
    }

    // endregion

}
