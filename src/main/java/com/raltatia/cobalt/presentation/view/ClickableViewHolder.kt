/*
 * Sends clicks and long clicks from the item view, and from any child registered with
 * setClickableView, to one listener along with the holder's adapter position.
 */
package com.raltatia.cobalt.presentation.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder with a single onClickListener for all views passed to setClickableView
 */
open class ClickableViewHolder(itemView: View, private val onClickListener: OnClickListener?) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
    interface OnClickListener {
        fun onClick(v: View, position: Int)
        fun onLongClick(v: View, position: Int): Boolean
    }

    override fun onClick(v: View) {
        onClickListener?.onClick(v, adapterPosition)
    }

    override fun onLongClick(v: View): Boolean {
        // Without a listener a long click is reported as unhandled.
        return onClickListener?.onLongClick(v, adapterPosition) ?: false
    }

    fun setClickableView(view: View) {
        view.setOnClickListener(this)
        view.setOnLongClickListener(this)
    }

    init {
        // The item view gets the listeners only when a listener was supplied.
        if (onClickListener != null) {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }
    }
}
