package com.raltatia.cobalt.presentation.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.raltatia.cobalt.model.BigInfoCardItem

/**
 * Holder for [BigInfoCardItem.type]'s specific behaviours.
 * It helps to decouple card logic for each type of item.
 */
internal open class BigInfoCardViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {

    /**
     * Binds the data item to the view.
     *
     * @param bigInfoCardItem data item to be displayed by this view.
     */
    open fun bind(bigInfoCardItem: BigInfoCardItem) {
        // NO OP
        // To be implemented by sub classes in order to set item and callback
        // to the right holder for underlying BigInfoCardView.
    }

}
