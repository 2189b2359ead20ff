/*
 * Binds a card item to its MapBigInfoCardView after the base holder's binding; the cast means any
 * item that is not a MapBigInfoCard throws ClassCastException.
 */
package com.raltatia.cobalt.presentation.view

import com.raltatia.cobalt.model.BigInfoCardItem
import com.raltatia.cobalt.model.MapBigInfoCard

internal class MapBigInfoCardViewHolder(
    private val view: MapBigInfoCardView,
    private val itemClickListener: BigInfoCardViewClickListener?
) : BigInfoCardViewHolder(view) {

    override fun bind(bigInfoCardItem: BigInfoCardItem) {
        super.bind(bigInfoCardItem)
        view.setItem(bigInfoCardItem as MapBigInfoCard, itemClickListener)
    }
}
