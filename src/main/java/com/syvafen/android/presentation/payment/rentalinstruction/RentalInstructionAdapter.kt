/*
 * Shows rental instruction items in a RecyclerView, each row an icon loaded by Picasso from the
 * item's URL, a title and a description. onCreateViewHolder inflates one row per holder, and
 * onBindViewHolder fills it from the list entry at the same position. The list is fixed at
 * construction, and getItemCount reads its size.
 */
package com.syvafen.android.presentation.payment.rentalinstruction

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.InstructionItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.squareup.picasso.Picasso

class RentalInstructionAdapter(
  private val instructionItems: List<InstructionItem>,
  context: Context?
) : RecyclerView.Adapter<RentalInstructionAdapter.ViewHolder>() {

  private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
  private val picasso: Picasso = Picasso.get()

  class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val icon by v.bind<ImageView>(R.id.item_rental_instruction_ic)
    val title by v.bind<TextView>(R.id.item_rental_instruction_title)
    val subtitle by v.bind<TextView>(R.id.item_rental_instruction_subtitle)
    val stroke by v.bind<View>(R.id.item_rental_instruction_stroke)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = layoutInflater.inflate(R.layout.item_rental_instruction, parent, false)
    return ViewHolder(v)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val item = instructionItems[position]
    picasso.load(item.iconUrl).into(holder.icon)
    holder.title.text = item.title
    holder.subtitle.text = item.description
    // No separator stroke below the last item
    if (position == instructionItems.size - 1) {
      holder.stroke.visibility = View.GONE
    } else {
      // The stroke is set back to visible because holders are recycled: in a three-item list, a
      // holder last bound at position 2 would otherwise keep GONE when rebound to position 0.
      holder.stroke.visibility = View.VISIBLE
    }
  }

  override fun getItemCount(): Int {
    return instructionItems.size
  }
}
