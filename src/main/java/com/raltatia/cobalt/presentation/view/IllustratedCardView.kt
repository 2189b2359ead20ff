/*
 * Card with an illustration, title and icon that opens its item's url through Router when tapped.
 * setItem resets click handling and then makes the card clickable only if the item has a url. A
 * tap first asks illustratedCardActions, runs the returned callback when it is a ClickableAction,
 * and then opens the url in every case.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.domain.IllustratedCardActions
import com.raltatia.cobalt.model.IllustratedCardItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.bindIcon
import com.raltatia.cobalt.presentation.view.ext.bindIllustration
import com.raltatia.router.Router

class IllustratedCardView : CardView, ComponentView<IllustratedCardItem>, ComponentViewAnalyzable {

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        inflate(context, R.layout.view_illustrated_card, this)
    }

    private val illustrationView: ImageView by bind(R.id.illustration)
    private val titleView: TextView by bind(android.R.id.text1)
    private val iconView: ImageView by bind(R.id.icon)

    private var illustratedCardItem: IllustratedCardItem? = null
    var illustratedCardActions: IllustratedCardActions? = null

    override fun setItem(item: IllustratedCardItem) {
        illustratedCardItem = item

        titleView.text = item.title

        // Clearing the listener first stops a previous item's url from staying active after an
        // item without a url is bound; setOnClickListener below makes the view clickable again.
        setOnClickListener(null)
        isClickable = false
        item.url?.let { url ->
            setOnClickListener {
                // The stored item and actions are read at tap time, so actions set after setItem
                // still apply.
                illustratedCardItem?.let { itemCard ->
                    illustratedCardActions?.onClick(itemCard)?.takeIf {
                        it is ActionType.ClickableAction
                    }?.let {
                        (it as ActionType.ClickableAction).callback.invoke()
                    }
                }
                // Opened whatever the action returns, including null when no actions are set.
                Router.open(context, url)
            }
        }
        bindIllustration(illustrationView, item.illustrationResId, item.illustrationUrl)
        bindIcon(iconView)
    }

    override fun setComponentActions(componentActions: ComponentActions) {
        illustratedCardActions = componentActions.illustratedCardActions
    }
}
