/*
 * RecyclerView adapter that shows one row per CreditCard from the caller's list, which it reads
 * directly. Each bind sets the name, the subtitle colour and the brand icon, and chooses the
 * right-hand icon and the click behaviour from editMode. In edit mode the right icon is a trash
 * can that reports onDeleteCardClick. Otherwise it shows the default or expired state, and a tap
 * on the row reports onSetAsDefaultCardClick. editMode is read only while binding, so rows already
 * on screen change only after they are bound again.
 */
package com.syvafen.android.presentation.payment

import android.content.Context
import android.support.v4.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.CreditCard

class CardAdapter(private val context: Context, private val creditCardsList: ArrayList<CreditCard>): RecyclerView.Adapter<CardAdapter.ViewHolder>(){
    /**
     * Read only in onBindViewHolder; changing it does not redraw rows that are already bound.
     */
    var editMode = false

    /**
     * While null, taps on the trash icon or on a row do nothing.
     */
    var onCardActionCallback: OnCardActionCallback? = null

    interface OnCardActionCallback{
        fun onDeleteCardClick(position: Int)

        fun onSetAsDefaultCardClick(position: Int)
    }

    /**
     * Looks up the row's child views once per holder, so binding does not search for them again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val nameView: TextView = itemView.findViewById(R.id.text_card_name) as TextView
        val infoView: TextView = itemView.findViewById(R.id.text_card_info) as TextView
        val icView: ImageView = itemView.findViewById(R.id.img_card_mark) as ImageView
        val drawableRightView: ImageView = itemView.findViewById(R.id.img_card_right_drawable) as ImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_credit_card_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return creditCardsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = creditCardsList[position]
        holder.nameView.text = card.title
        holder.infoView.text = card.subtitle
        // Color of expiration date in red
        if(card.isExpired){
            // Both branches set a colour because holders are reused, and a recycled row would
            // otherwise stay red.
            holder.infoView.setTextColor(ContextCompat.getColor(context, R.color.orange_red))
        } else {
            holder.infoView.setTextColor(ContextCompat.getColor(context, R.color.warm_grey))
        }

        // Each branch sets one listener and clears the other, so a reused row never keeps the
        // other mode's click action.
        if (editMode) {
            holder.drawableRightView.setOnClickListener {
                // The position is the one captured when this row was bound.
                onCardActionCallback?.onDeleteCardClick(position)
            }
            holder.drawableRightView.setImageResource(R.drawable.trash_simple)
            holder.itemView.setOnClickListener(null)
        } else {
            // Checked in order, so a card that is both default and expired shows the tick.
            when {
                card.isDefault -> holder.drawableRightView.setImageResource(R.drawable.tick_filled)
                card.isExpired -> holder.drawableRightView.setImageResource(R.drawable.warning_filled)
                else -> holder.drawableRightView.setImageDrawable(null)
            }
            holder.drawableRightView.setOnClickListener(null)
            holder.itemView.setOnClickListener {
                onCardActionCallback?.onSetAsDefaultCardClick(position)
            }
        }

        // Compared in lower case, so "VISA", "Visa" and "visa" all map to the Visa mark; any other
        // brand gets the generic card mark.
        val brand = card.brand.lowercase()
        val drawableRes = when(brand){
            "Visa".lowercase() -> R.drawable.visa_mark
            "MasterCard".lowercase() -> R.drawable.mastercard_mark
            else -> R.drawable.credit_card_mark
        }
        holder.icView.setImageResource(drawableRes)
    }
}
