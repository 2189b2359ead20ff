package com.raltatia.cobalt.presentation.view

import com.raltatia.cobalt.model.BigInfoCardItem

/**
 * Callback definition to handle click interactions on a [BigInfoCardView].
 */
interface BigInfoCardViewClickListener {
    /**
     * Handles the click interaction on the data item.
     *
     * @param item data item which has been clicked by the user.
     */
    fun onClick(item: BigInfoCardItem)
}
