/*
 * Binds OrderCar items to search-result cards and keeps a separate list of picked cars that only
 * changes how the cards look. setPickedCars stores that list and redraws every card.
 * onBindViewHolder then asks isPicked for each car, which decides whether the card is activated
 * and whether its unpick control shows. Card taps reach onCarClick through the listener that
 * setOnCarSelectClickListener installs on the view holders, while unpick taps reach onCarUnpick
 * through a handler set at bind time. Subclasses may swap the card layout through getItemLayout,
 * as long as it holds the views ViewHolder looks up.
 */
package com.syvafen.android.presentation.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zalnorex.voiturelib.R
import com.syvafen.android.adapter.ListRecyclerAdapter
import com.syvafen.android.data.model.order.OrderCar
import com.syvafen.android.view.ClickableViewHolder
import com.squareup.picasso.Picasso

/**
 * The search's result cards (list and map): photo, title, place and specs, price for the searched
 * dates, an instant-booking mark. A picked car's card is activated and shows the unpick control.
 */
open class OrderPicksAdapter(context: Context, private val picasso: Picasso) :
    ListRecyclerAdapter<OrderCar>(context, null) {

    interface OnCarSelectClickListener {
        fun onCarClick(car: OrderCar)
        fun onCarUnpick(car: OrderCar)
    }

    /**
     * Empty until setPickedCars is called, so no card starts activated.
     */
    private var pickedCars: List<OrderCar> = emptyList()
    private var onCarSelectClickListener: OnCarSelectClickListener? = null

    /** Picked state is tested with contains, so it relies on OrderCar.equals. */
    fun setPickedCars(pickedCars: List<OrderCar>) {
        this.pickedCars = pickedCars
        // Any card may have gained or lost its picked state, so every bound card is redrawn.
        notifyDataSetChanged()
    }

    fun isPicked(car: OrderCar): Boolean = pickedCars.contains(car)

    /** The adapter position of this car (headers counted), or -1 when it isn't listed. */
    fun getItemPosition(car: OrderCar): Int {
        // indexOf gives the first item equal to car. With a header at position 0, the car at index
        // 2 is not what getItem(2) returns, so its position is 3.
        val index = items.indexOf(car)
        if (index < 0) return -1
        // getItem(position) maps positions back to items whatever the header is.
        return if (getItem(index) == car) index else index + 1
    }

    fun setOnCarSelectClickListener(listener: OnCarSelectClickListener?) {
        onCarSelectClickListener = listener
        // The holder-level listener is installed whatever listener is passed; with null, taps
        // still arrive but reach nobody.
        setOnClickListener(object : ClickableViewHolder.OnClickListener {
            override fun onClick(view: View, position: Int) {
                // getItem yields null for a position with no car, such as a header, and such taps
                // are dropped.
                getItem(position)?.let { onCarSelectClickListener?.onCarClick(it) }
            }

            // Returning false leaves long presses unconsumed.
            override fun onLongClick(view: View, position: Int): Boolean = false
        })
    }

    override fun createViewHolder(view: View, viewType: Int, listener: ClickableViewHolder.OnClickListener?): RecyclerView.ViewHolder =
        ViewHolder(view, listener)

    /**
     * attachToRoot is false because RecyclerView adds the view to the parent itself.
     */
    override fun inflate(parent: ViewGroup, inflater: LayoutInflater): View =
        inflater.inflate(getItemLayout(), parent, false)

    protected open fun getItemLayout(): Int = R.layout.item_search_car

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position with no car, or a holder of another type, is left as it is.
        val car = getItem(position) ?: return
        val viewHolder = holder as? ViewHolder ?: return
        val picked = isPicked(car)

        viewHolder.itemView.isActivated = picked
        viewHolder.title.text = car.title
        // A missing part is dropped along with its separator: with no localization the subtitle is
        // just the specs, and with neither part it is empty.
        viewHolder.subtitle.text = listOfNotNull(car.displayLocalization, car.displaySpecs).joinToString(" · ")
        viewHolder.price.text = car.displayPrice
        viewHolder.price.isVisible = !car.displayPrice.isNullOrEmpty()
        // isInstantBookable may be null, which shows no mark.
        viewHolder.instantBooking.isVisible = car.isInstantBookable == true

        val url = car.photos?.firstOrNull()?.thumbUrl
        if (url.isNullOrEmpty()) {
            // Cancelling stops a recycled card's pending load for its previous car from replacing
            // the placeholder later.
            picasso.cancelRequest(viewHolder.photo)
            viewHolder.photo.setImageResource(R.drawable.placeholder_car)
        } else {
            picasso.load(url).placeholder(R.drawable.placeholder_car).error(R.drawable.placeholder_car).into(viewHolder.photo)
        }

        viewHolder.unpick.isVisible = picked
        // Unpicked cards get a null handler, so a recycled card can't keep an earlier car's unpick
        // action; the handler captures the car bound here.
        viewHolder.unpick.setOnClickListener(
            if (picked) View.OnClickListener { onCarSelectClickListener?.onCarUnpick(car) } else null
        )
    }

    // The view holder listens to its card's clicks when given a listener.
    class ViewHolder(itemView: View, listener: ClickableViewHolder.OnClickListener?) :
        ClickableViewHolder(itemView, listener) {
        val photo: ImageView = itemView.findViewById(R.id.search_car_photo)
        val title: TextView = itemView.findViewById(R.id.search_car_title)
        val subtitle: TextView = itemView.findViewById(R.id.search_car_subtitle)
        val price: TextView = itemView.findViewById(R.id.search_car_price)
        val instantBooking: View = itemView.findViewById(R.id.search_car_instant_booking)
        val unpick: View = itemView.findViewById(R.id.search_car_unpick)

    }
}
