package com.syvafen.android.presentation.rental

import com.syvafen.android.data.model.filter.FilterValue
import com.syvafen.android.data.model.generic.GenericResponse

/** Identifier of the rentals list's filter whose values are the tabs (query parameter rental_state). */
internal const val RENTAL_STATE_FILTER_IDENTIFIER = "rental_state"

/**
 * The tabs of the rentals list (RentalIndexFragment, RentalStateFragment): the values of the
 * response's rental_state filter that the server marks enabled, in the server's order. Empty when
 * the response has no such filter.
 */
fun GenericResponse.getEnabledRentalStateFilterValues(): List<FilterValue> =
    filters
        ?.firstOrNull { it.identifier == RENTAL_STATE_FILTER_IDENTIFIER }
        ?.values
        ?.filter { it.enabled }
        ?: emptyList()
