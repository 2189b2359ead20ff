/*
 * Shows a horizontal row of cards by giving the RecyclerView a BigInfoCardAdapter built from each
 * bound item's list. Map actions stored through setMapActions reach map card views only through
 * the adapter's factory callback, so they must be set before holders are created to apply to them.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltatia.cobalt.domain.MapActions
import com.raltatia.cobalt.model.BigInfoCardItem
import com.raltatia.cobalt.model.BigInfoCardsItem

/**
 * View responsible to display a list of [BigInfoCardItem]s.
 */
class BigInfoCardsItemView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs), ComponentView<BigInfoCardsItem> {

    init {
        // Horizontal and not reversed, so cards scroll left to right in list order.
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    private var mapActions: MapActions? = null

    fun setMapActions(mapActions: MapActions) {
        this.mapActions = mapActions
    }

    /**
     * Binds item data to current view.
     *
     * @param item ComponentItem that contains the data.
     */
    override fun setItem(item: BigInfoCardsItem) {
        // Runs once for each holder the adapter creates and reads mapActions at that moment; only
        // map holders are changed.
        val factory: (BigInfoCardViewHolder) -> Unit = { holder ->
            when (holder) {
                is MapBigInfoCardViewHolder -> (holder.itemView as MapBigInfoCardView).setMapActions(mapActions)

            }
        }
        // Each setItem installs a new adapter, so the factory runs again for holders of the new
        // list.
        adapter = BigInfoCardAdapter(context, item.items, object : BigInfoCardViewClickListener {
            override fun onClick(bigInfoCardItem: BigInfoCardItem) {

            }
        }, factory)

    }

    fun setItemClickListener(clickListener: BigInfoCardsViewClickListener) {

    }

}
