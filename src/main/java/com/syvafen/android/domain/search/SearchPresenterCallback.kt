package com.syvafen.android.domain.search

import android.content.Context
import com.syvafen.android.controller.order.MapOrderViewController
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.domain.order.ListOrderViewController
import com.syvafen.android.exception.ServerException

/**
 * What ViewsStates reads from and asks of the search presenter while it renders a state: the
 * request and picks it shows, the error being shown, the two result controllers, and the actions
 * behind the error views' buttons.
 */
interface SearchPresenterCallback {
    fun getContext(): Context
    fun getNumberOfPicks(): Int
    fun getErrorMessage(): String?
    fun getServerException(): ServerException?
    fun getOrderId(): Long?
    fun getOrderRequest(): OrderRequest
    fun getMapViewController(): MapOrderViewController
    fun getListViewController(): ListOrderViewController
    fun resetServerException()
    fun resetErrorMessage()
    fun requestCurrentAddress()
    fun refreshSearch()
    fun onResetFilterClick()
}
