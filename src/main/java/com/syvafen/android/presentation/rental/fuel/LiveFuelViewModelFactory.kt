/*
 * Creates LiveFuelViewModel instances that carry the given repository and rental id, so the view
 * model framework can build a view model that needs constructor arguments.
 */
package com.syvafen.android.presentation.rental.fuel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.data.repository.LiveFuelRepository

class LiveFuelViewModelFactory(
    private val liveFuelRepository: LiveFuelRepository,
    private val rentalId: Long
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Reflection requires the requested class to declare a public constructor taking exactly
        // (LiveFuelRepository, long). Any other class fails with NoSuchMethodException.
        return modelClass.getConstructor(LiveFuelRepository::class.java, Long::class.java)
            .newInstance(liveFuelRepository, rentalId)
    }
}
