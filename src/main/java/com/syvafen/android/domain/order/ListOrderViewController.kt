package com.syvafen.android.domain.order

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalnorex.voiturelib.R
import com.syvafen.android.controller.order.OrderViewController
import com.syvafen.android.data.model.generic.GenericPagination
import com.syvafen.android.data.model.order.OrderCar
import com.syvafen.android.data.model.order.Program
import com.syvafen.android.presentation.search.OrderPicksAdapter
import com.syvafen.android.view.order.ErrorLoadingFooterView
import com.squareup.picasso.Picasso

/**
 * The search's results as a list (the map's counterpart, MapOrderViewController): the cars in a
 * grid under a count header, with a loading/error footer. Reaching the bottom asks the callback
 * for the next page; the footer's retry asks it to load again.
 */
class ListOrderViewController(
    context: Context,
    private val cars: List<OrderCar>,
    pickedCars: List<OrderCar>,
    private val picasso: Picasso
) : OrderViewController(context) {

    private val adapter = OrderPicksAdapter(context, picasso)
    private val countView: TextView = TextView(context)
    private var recyclerView: RecyclerView? = null
    private var recyclerViewFooter: ErrorLoadingFooterView? = null
    private var program: Program? = null

    /** Stays attached while hidden; hide() and show() mute it instead. */
    private val onScrollListener = object : MutableOnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (isMuted || adapter.isEmpty) return
            // At the bottom of the list the next page is asked for.
            if (!recyclerView.canScrollVertically(1)) onCarScrollEnd()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (isMuted || adapter.isEmpty) return
            // Images load while idle or settling, and pause while the user drags.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) picasso.pauseTag(getContext()) else picasso.resumeTag(getContext())
        }
    }

    init {
        adapter.setOnCarSelectClickListener(object : OrderPicksAdapter.OnCarSelectClickListener {
            override fun onCarClick(car: OrderCar) = this@ListOrderViewController.onCarClick(car)
            override fun onCarUnpick(car: OrderCar) = this@ListOrderViewController.onCarUnpick(car)
        })
        adapter.setItems(cars)
        adapter.setPickedCars(pickedCars)

        // The count header is a plain text view; bindCount shows it only for a non-null text.
        val padding = context.resources.getDimensionPixelSize(R.dimen.search_list_count_padding)
        countView.setPadding(padding, padding, padding, 0)
        adapter.setHeader(countView)
        adapter.setHeaderVisible(false)
    }

    /** Must run before any loading or binding: those use the list and its footer. */
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView: RecyclerView = view.findViewById(R.id.order_recycler_view)
        this.recyclerView = recyclerView
        registerViews(recyclerView)

        val context = view.context
        val spanCount = context.resources.getInteger(R.integer.search_list_columns_count)
        val layoutManager = GridLayoutManager(context, spanCount)
        // The header and the footer take a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItem(position) != null) 1 else spanCount
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(onScrollListener)
        recyclerView.setItemViewCacheSize(20)

        val footer = ErrorLoadingFooterView(context)
        footer.setOnErrorActionClickListener { retryLoading() }
        footer.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        recyclerViewFooter = footer
        adapter.setFooter(footer)
        adapter.setFooterVisible(false)

        onRestoreInstanceState(savedInstanceState)
    }

    override fun hide() {
        super.hide()
        onScrollListener.isMuted = true
    }

    override fun show() {
        super.show()
        onScrollListener.isMuted = false
    }

    /** A first page (or one without page info) shows the list from its top. */
    fun bindPicks(pagination: GenericPagination, cars: List<OrderCar>, program: Program?) {
        this.program = program
        val currentPage = pagination.currentPage
        if (currentPage == null || currentPage == 1) scrollToStart()
        // The adapter keeps a copy of the cars: it takes the search's list (all pages) again.
        adapter.setItems(this.cars)
    }

    fun setCarPicked(car: OrderCar, isPicked: Boolean) {
        adapter.notifyDataSetChanged()
    }

    /** A null text hides the header; an empty one keeps it, empty. */
    fun bindCount(countText: String?) {
        adapter.setHeaderVisible(countText != null)
        countView.text = countText
    }

    fun notifyDataSetChanged() {
        adapter.setItems(cars)
    }

    /**
     * A page that failed to load: the footer shows the error and its retry, under the cars already
     * loaded. Unless the position is kept, the list moves to the footer.
     */
    fun bindError(e: Throwable, keepPosition: Boolean) {
        val footer = recyclerViewFooter ?: return
        footer.setError(e)
        recyclerView?.post {
            adapter.setFooterVisible(true)
            if (!keepPosition) scrollToEnd()
        }
    }

    /**
     * The footer shows the progress. For a next page (not the initial loading) the list jumps to
     * it, so the loading is in view.
     */
    override fun onStartLoading(initial: Boolean) {
        super.onStartLoading(initial)
        setViewEnabled(false)
        recyclerViewFooter?.setLoading()
        recyclerView?.post {
            adapter.setFooterVisible(true)
            if (!initial) scrollToEnd()
        }
    }

    /** After loading the footer stays only to show an error, with its retry. */
    override fun onStopLoading() {
        super.onStopLoading()
        setViewEnabled(true)
        recyclerViewFooter?.stopLoading()
        recyclerView?.post { adapter.setFooterVisible(recyclerViewFooter?.hasError() == true) }
    }

    override fun onDestroy() {
        recyclerView?.removeOnScrollListener(onScrollListener)
        recyclerView = null
        recyclerViewFooter = null
        super.onDestroy()
    }

    private fun scrollToEnd() {
        recyclerView?.scrollToPosition(adapter.itemCount - 1)
    }

    private fun scrollToStart() {
        recyclerView?.scrollToPosition(0)
    }
}
