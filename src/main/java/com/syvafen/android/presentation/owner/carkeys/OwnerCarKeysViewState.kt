/*
 * Immutable state for the owner car-keys screen; a default instance means a load is in progress
 * with no data, no error and both dialog and search menu hidden.
 */
package com.syvafen.android.presentation.owner.carkeys

import com.syvafen.android.data.model.car.CarKeyItem

data class OwnerCarKeysViewState(
    val isLoading: Boolean = true,
    val error: Throwable? = null,
    val title: String? = null,
    val carKeyItems: List<CarKeyItem>? = null,
    val expiredCarKeyDialogVisible: Boolean = false,
    val carKeySearchMenuVisible: Boolean = false,
    val stickyFooterState: StickyFooterState = StickyFooterState.Unknown,
) {
    sealed class StickyFooterState {
        object Unknown : StickyFooterState()
        /**
         * remaining and total are stored as given; nothing here checks that remaining stays within
         * total.
         */
        data class Loading(
            val remaining: Int,
            val total: Int,
        ) : StickyFooterState()

        object Error : StickyFooterState()
    }
}
