package com.syvafen.android.domain.search.helper

import android.content.Context
import android.os.Bundle
import android.view.View
import com.syvafen.android.controller.order.MapOrderViewController
import com.syvafen.android.domain.order.ListOrderViewController
import com.syvafen.android.domain.search.SearchPresenter
import com.squareup.picasso.Picasso

/**
 * Builds the search's two result controllers on the presenter's car lists (they show the same
 * cars, loaded and picked), with the presenter as their callback, on the search screen's views.
 */
object OrderViewControllerHelper {

    @JvmStatic
    fun createListController(
        context: Context,
        searchPresenter: SearchPresenter,
        view: View,
        savedInstanceState: Bundle?,
        picasso: Picasso
    ): ListOrderViewController =
        ListOrderViewController(context, searchPresenter.orderCars, searchPresenter.pickedCars, picasso).apply {
            setCallback(searchPresenter)
            onViewCreated(view, savedInstanceState)
        }

    @JvmStatic
    fun createMapController(
        context: Context,
        searchPresenter: SearchPresenter,
        view: View?,
        savedInstanceState: Bundle?,
        picasso: Picasso?
    ): MapOrderViewController =
        MapOrderViewController(context, searchPresenter.orderCars, searchPresenter.pickedCars, picasso ?: Picasso.get()).apply {
            setCallback(searchPresenter)
            onViewCreated(view, savedInstanceState)
        }
}
