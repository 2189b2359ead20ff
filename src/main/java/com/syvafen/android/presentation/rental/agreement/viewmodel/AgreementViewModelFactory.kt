/*
 * Saved-state ViewModel factory that builds the requested class by reflection. It calls the
 * class's constructor that takes a SavedStateHandle and the rental agreement repository, in that
 * order.
 */
package com.syvafen.android.presentation.rental.agreement.viewmodel

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.syvafen.android.data.repository.RentalAgreementRepository

class AgreementViewModelFactory(
    private val agreementRepository: RentalAgreementRepository,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // getConstructor throws NoSuchMethodException unless the class declares that exact public
        // two-argument constructor.
        return modelClass.getConstructor(SavedStateHandle::class.java, RentalAgreementRepository::class.java)
            .newInstance(handle, agreementRepository)
    }
}
