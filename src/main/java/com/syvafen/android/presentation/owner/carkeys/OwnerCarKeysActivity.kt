/*
 * Shows the owner's car keys screen. A view model is built from a repository and drives a Compose
 * screen whose callbacks go back to it. Lock/unlock events from the view model open a bottom
 * sheet. onCreate must run first to create the view model, and onResume then reloads the data on
 * each return.
 */
package com.syvafen.android.presentation.owner.carkeys

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.owner.lock.LockUnlockBottomSheet
import com.syvafen.android.utils.consume
import com.raltatia.cobalt.presentation.theme.ScreenCobaltTheme
import com.raltatia.cobalt.utils.upOrFinish

class OwnerCarKeysActivity : BaseActivity() {

    /**
     * lateinit, so reading it before onCreate assigns it throws.
     */
    lateinit var ownerCarKeysViewModel: OwnerCarKeysViewModel
    private lateinit var ownerCarsRepository: OwnerCarsRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ownerCarsRepository = OwnerCarsRepository(this)

        val factory = OwnerCarKeysViewModel.Factory(
            this,
            ownerCarsRepository
        )
        // ViewModelProvider keeps this instance across configuration changes, so the factory runs
        // only when none is stored yet.
        ownerCarKeysViewModel = ViewModelProvider(this, factory).get(OwnerCarKeysViewModel::class.java)

        setContent {
            ScreenCobaltTheme {
                // Keyed on Unit, this runs once when the content first composes, not on each
                // recomposition.
                LaunchedEffect(Unit) {
                    // Each lock/unlock event opens the bottom sheet for the selected car key
                    lifecycleScope.consume(ownerCarKeysViewModel.lockUnlockEventFlow, { _, event ->
                        LockUnlockBottomSheet.create(
                            event.carKeyItem,
                            event.carToken
                        ).show(supportFragmentManager, null)
                    })
                }

                // The same load reference is passed twice, so both of those screen actions do an
                // identical reload.
                OwnerCarKeysScreen(
                    title.toString(),
                    ownerCarKeysViewModel.uiState,
                    ownerCarKeysViewModel::onCarKeyItemClick,
                    this@OwnerCarKeysActivity::upOrFinish,
                    ownerCarKeysViewModel::load,
                    ownerCarKeysViewModel::load,
                    ownerCarKeysViewModel::onExpiredCarKeyDialogPositiveClick,
                    ownerCarKeysViewModel::onExpiredCarKeyDialogNegativeClick,
                    ownerCarKeysViewModel::onFilter
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, so the first load happens here.
        ownerCarKeysViewModel.load()
    }
}
