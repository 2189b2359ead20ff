/*
 * A vertical header view that inflates its own layout and shows a title and an optional Compose
 * recommendation callout. Callers set the title and either fill the callout from an Alert or hide
 * it. Clicking the callout opens the alert's action URL through the router, then passes that URL
 * to the caller's tracker.
 */
package com.syvafen.android.presentation.car.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.CalloutItem
import com.raltatia.cobalt.presentation.composable.Callout
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.router.Router

class CarIndexHeader constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val recommendationCallout: ComposeView by bind(this, R.id.car_index_recommendation_callout)
    private val title: TextView by bind(this, R.id.car_index_title)

    init {
        // Attaching the inflated layout to this view provides the children the bound fields look
        // up.
        inflate(context, R.layout.car_index_header, this)
        orientation = VERTICAL
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * The title, message and action title of the alert are force-unwrapped when the callout is
     * composed, and the URL when it is clicked, so a missing one throws.
     */
    fun setRecommendation(
        recommendation: Alert,
        trackRecommendationClick: (url: String) -> Unit
    ) {
        recommendationCallout.run {
            // Makes the callout visible again after hideRecommendation.
            visibility = View.VISIBLE
            setContent {
                CobaltTheme {
                    Callout(
                        status = CalloutItem.Status.STANDARD,
                        title = recommendation.title!!,
                        description = recommendation.message!!,
                        actionText = recommendation.positiveAction!!.title,
                        onClick = {
                            Router.open(context, recommendation.positiveAction!!.url!!)
                            trackRecommendationClick(recommendation.positiveAction!!.url!!)
                        }
                    )
                }
            }
        }
    }

    fun setTitle(text: String?) =
        title.setTextOrHide(text)

    fun hideRecommendation() {
        recommendationCallout.run {
            // GONE takes the callout out of the layout, leaving only the title.
            visibility = View.GONE
        }
    }
}
