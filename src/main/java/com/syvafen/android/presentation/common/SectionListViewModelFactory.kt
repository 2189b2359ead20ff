/*
 * Builds section-list view models by reflection, passing the SavedStateHandle and the shared
 * repository to a public two-argument constructor.
 */
package com.syvafen.android.presentation.common

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.syvafen.android.data.repository.AbstractRepository

open class SectionListViewModelFactory<R : AbstractRepository>(
    private val repository: R,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * getConstructor matches parameter types exactly, so a view model that lacks a
     * (SavedStateHandle, runtime repository class) constructor fails with NoSuchMethodException.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        modelClass.getConstructor(
            SavedStateHandle::class.java,
            repository.javaClass
        ).newInstance(handle, repository)
}
