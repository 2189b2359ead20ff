package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.BigInfoCardItem
import com.raltatia.cobalt.model.BigInfoCardItem.Type

/**
 * Adapter for [BigInfoCardItem]s. Handles inflation and onBind operations.
 */
internal class BigInfoCardAdapter(
    context: Context,
    private val items: List<BigInfoCardItem>,
    private val itemClickListener: BigInfoCardViewClickListener?,
    private val viewFactoryCallback: (viewHolder: BigInfoCardViewHolder) -> Unit
) : RecyclerView.Adapter<BigInfoCardViewHolder>() {

    /**
     * These ids must stay distinct, since getItemViewType and onCreateViewHolder match on them to
     * pair each card type with its layout.
     */
    companion object {
        private const val VIEW_TYPE_BASIC = 0
        private const val VIEW_TYPE_MAP = 1
    }

    /**
     * Layout inflater.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Called by RecyclerView when it needs a new [BigInfoCardViewHolder] for the given view type.
     * The factory callback is invoked on every created holder.
     *
     * @param viewType View type depending on the [Type].
     * @return A new [BigInfoCardViewHolder] instance based on receiving [Type].
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BigInfoCardViewHolder {
        // Any view type other than VIEW_TYPE_MAP falls back to the basic layout, so a new card
        // type needs its own branch here as well as in getItemViewType.
        return (if (viewType == VIEW_TYPE_MAP) {
            // The cast requires the layout root to be a MapBigInfoCardView; any other root throws
            // ClassCastException when the holder is created.
            val view = inflater.inflate(R.layout.layout_big_info_card_map, parent, false) as MapBigInfoCardView
            MapBigInfoCardViewHolder(view, itemClickListener)
        } else {
            val view =
                inflater.inflate(R.layout.layout_big_info_card_basic, parent, false) as BigInfoCardBasicView
            BasicBigInfoCardViewHolder(view, itemClickListener)
        })
            .also(viewFactoryCallback)
    }


    /**
     * To be able to inflate different card layouts, we associate a view type to each card type.
     *
     * @return Type id.
     */
    override fun getItemViewType(position: Int) = when(items[position].type) {
        // The when is used as an expression, so adding a Type value stops compilation until it is
        // mapped here.
        Type.BIG_INFO_CARD_BASIC -> VIEW_TYPE_BASIC
        Type.BIG_INFO_CARD_MAP -> VIEW_TYPE_MAP
    }

    /**
     * Called by RecyclerView to display the data at the specified position. It passed the
     * given [BigInfoCardItem] to the view holder which is responsible to interact with the associated
     * [BigInfoCardView].
     */
    override fun onBindViewHolder(holder: BigInfoCardViewHolder, position: Int) {
        // The holder's class matches the item's type because both come from items[position].type
        // through getItemViewType.
        holder.bind(items[position])
    }

    /**
     * @return the total number of items in the data set held by the adapter.
     */
    override fun getItemCount() = items.size

}
