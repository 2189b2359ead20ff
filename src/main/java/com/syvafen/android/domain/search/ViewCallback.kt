/*
 * Declares what the search screen does when asked: it binds the search bar, picks button, map/list
 * button and error views, switches visibilities and loading on and off, and opens pickers,
 * filters, dialogs and other screens. Visibility arguments are View constants such as View.VISIBLE
 * or View.GONE.
 */
package com.syvafen.android.domain.search

import android.content.Intent
import androidx.fragment.app.DialogFragment
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.order.OrderFilter
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.domain.search.state.ViewMode
import com.raltatia.cobalt.model.Alert
import java.util.Date

/**
 * What the search screen shows and opens for SearchPresenter and ViewsStates: they decide, the
 * screen (SearchFragment) only renders and navigates.
 */
interface ViewCallback {
    /**
     * ViewsStates calls this last, after the parts of the screen have been bound.
     */
    fun onViewModeChanged(viewMode: ViewMode)
    fun openAddressPickerActivity()
    fun openDatePicker(orderRequest: OrderRequest, withTimePicker: Boolean = false, orderCountry: String? = null)
    fun openFilters(filters: ArrayList<OrderFilter>)
    fun openFiltersBottomSheet(formStep: FormStep)
    /**
     * marginBottom is in pixels: the picks button's height while that button shows, zero
     * otherwise.
     */
    fun bindExtendedFab(textRes: Int, iconRes: Int, visibility: Int, marginBottom: Int)
    fun bindSearchBarDate(startDate: Date?, endDate: Date?)
    fun bindSearchBarAddress(visibility: Int, title: String?, subtitle: String?)
    fun bindPicksCarButton(visibility: Int, text: String)
    /**
     * ViewsStates passes params only together with View.VISIBLE and null with View.GONE.
     */
    fun bindMapErrorMessageView(visibility: Int, params: ErrorParams? = null)
    fun bindAnnouncementMedium(alert: Alert, size: Int?)
    fun bindErrorView(visibility: Int, params: ErrorParams? = null)
    fun setHomePageVisibility(visibility: Int)
    fun setSearchHereButtonVisibility(visibility: Int)
    fun setFiltersPillsVisibility(visibility: Int)
    fun setSearchBarVisibility(isSearchFocus: Boolean, alpha: Float)
    fun requestHomePage()
    fun onStartLoading()
    fun onStopLoading()
    fun openCarShow(intent: Intent)
    fun openOrderMatchable(intent: Intent)
    fun openDialogFragment(dialogFragment: DialogFragment)
    fun setDynamicHourlyDatePickerActionEnabled(enabled: Boolean)
    fun resetFilter()
    fun updateHomePageState(state: Int)
}
