/*
 * Binds a big info card row: the base holder binds first, then the item is cast to
 * BasicBigInfoCard, and that cast throws for any other kind of item.
 */
package com.raltatia.cobalt.presentation.view

import com.raltatia.cobalt.model.BasicBigInfoCard
import com.raltatia.cobalt.model.BigInfoCardItem

internal class BasicBigInfoCardViewHolder(
    private val view: BigInfoCardBasicView,
    private val itemClickListener: BigInfoCardViewClickListener?,
) : BigInfoCardViewHolder(view) {
    override fun bind(bigInfoCardItem: BigInfoCardItem) {
        super.bind(bigInfoCardItem)
        view.setItem(bigInfoCardItem as BasicBigInfoCard, itemClickListener)
    }
}
