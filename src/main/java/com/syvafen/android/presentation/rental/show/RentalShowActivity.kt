package com.syvafen.android.presentation.rental.show

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.repository.RentalRepository
import com.syvafen.android.domain.router.Routes
import com.syvafen.android.presentation.common.ComposeSectionActivity
import com.syvafen.android.presentation.common.FragmentHolderActivity
import com.syvafen.android.presentation.rental.pickupreturn.PickupReturnFragment
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BigInfoCardsActions
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.BigInfoCardItem
import com.raltatia.cobalt.model.BigInfoCardsItem
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.presentation.composable.Section
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.router.Router
import com.raltatia.timber.Timber

/**
 * The rental page: its sections as the server sends them (dates, car, status, actions),
 * loaded by RentalShowViewModel, with the help of the rental (top bar) and the pickup and return
 * cards (opened in PickupReturnFragment). A connected car's check-in or check-out first makes sure
 * the car key is on the device (OfflineCheckRentalController), shown in the sticky footer with the
 * upload of a finished check-in or check-out (AgreementUploadFooter).
 */
internal class RentalShowActivity : ComposeSectionActivity<RentalShowViewModel>() {

    override lateinit var viewModel: RentalShowViewModel

    private lateinit var offlineCheckRentalController: OfflineCheckRentalController

    override fun onCreate(savedInstanceState: Bundle?) {
        // The deep link's fragment (e.g. "tolls_details") scrolls to that section.
        uriFragment = intent.getStringExtra(EXTRA_FRAGMENT_FOR_DEEP_LINK)
        // The view model's saved state is restored by super.onCreate; the content it sets reads
        // the view model only once composed, as in the other section activities.
        super.onCreate(savedInstanceState)
        offlineCheckRentalController = OfflineCheckRentalController(applicationContext, lifecycleScope)
        viewModel = ViewModelProvider(
            this,
            RentalShowViewModel.Factory(
                RentalRepository(applicationContext),
                WorkManager.getInstance(applicationContext),
                offlineCheckRentalController,
                this,
                bundleOf(
                    RentalShowViewModel.KEY_RENTAL_ID to intent.getLongExtra(EXTRA_RENTAL_ID, -1L),
                    RentalShowViewModel.KEY_IS_IMPORTED to intent.getBooleanExtra(EXTRA_IS_IMPORTED_RENTAL, false)
                )
            )
        )[RentalShowViewModel::class.java]
        if (savedInstanceState == null) {
            viewModel.loadSectionList()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Back from an action on the rental (extension, cancellation, check-in...): its state may
        // have changed.
        viewModel.loadSectionListSilently()
    }

    override fun onResume() {
        super.onResume()
        viewModel.flashMessageUiState.stringResId?.let { stringResId ->
            Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show()
            viewModel.flashMessageUiState = RentalShowViewModel.FlashMessageUiState()
        }
    }

    @Composable
    override fun getTopAppBarActions(): List<ActionMenuItem> = listOf(
        ActionMenuItem.IconableMenuItem.ImplAlwaysShow(
            title = stringResource(R.string.navigation_help),
            onClick = { startActivity(RentalShowHelpActivity.create(this, viewModel.rentalId)) }
        )
    )

    override val componentActions: ComponentActions
        get() = object : ComponentActions {
            override val bigInfoCardsActions: BigInfoCardsActions
                get() = object : BigInfoCardsActions {
                    override fun onClick(item: BigInfoCardsItem, card: BigInfoCardItem) {
                        openPickupReturn(item, card)
                    }

                    override fun onRefreshClick() {
                        viewModel.loadSectionListSilently()
                    }

                    override fun onNotUpToDateError() {
                        viewModel.loadSectionListDelayed()
                    }
                }
            override val buttonActions: ButtonActions
                get() = agreementButtonActions
        }

    override val footerComponentActions: ComponentActions
        get() = object : ComponentActions {
            override val buttonActions: ButtonActions
                get() = agreementButtonActions
        }

    /**
     * A connected car's check-in or check-out opens once the car key is on the device; other
     * buttons keep their default action.
     */
    private val agreementButtonActions = object : ButtonActions {
        override fun onClick(item: ButtonItem): ActionType {
            val url = item.url ?: return ActionType.Default
            if (!Router.isRoute(url, Routes::rentalAgreement)) {
                return ActionType.Default
            }
            return ActionType.ClickableAction.Override {
                viewModel.setStickyFooterButtonItem(item)
                offlineCheckRentalController.check(viewModel.rentalId) {
                    Router.open(this@RentalShowActivity, url)
                }
            }
        }
    }

    override fun getFooter(stickyFooterSection: SectionItem): @Composable (BoxWithConstraintsScope.() -> Unit) = {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            OfflineCheckFooter(viewModel.stickyFooterUiState.offlineCheckStickyFooterState)
            // The check-in or check-out upload of this rental; after a failure its button reloads
            // the page (the view model has already scheduled the upload again).
            AgreementUploadFooter(
                viewModel.stickyFooterUiState.agreementUploadStickyFooterState,
                hasButton = true,
                onButtonClick = { viewModel.loadSectionList() }
            )
            Section(section = stickyFooterSection, actions = footerComponentActions)
        }
    }

    @Composable
    private fun OfflineCheckFooter(state: RentalShowViewModel.OfflineCheckStickyFooterState) {
        if (!state.isVisible) return
        Text(
            modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
            text = stringResource(state.firstLineResId),
            style = CobaltTheme.typography.bodyMedium,
            color = if (state.state == RentalShowViewModel.OfflineState.Error) CobaltTheme.colors.textError else CobaltTheme.colors.textSubdued
        )
    }

    private fun openPickupReturn(item: BigInfoCardsItem, card: BigInfoCardItem) {
        Timber.i("openPickupReturn ${card.pageTitle}")
        startActivity(
            FragmentHolderActivity.create(
                context = this,
                fragmentName = PickupReturnFragment::class,
                extra = bundleOf(
                    "PickupReturnBottomSheetFragment.ITEMS" to ArrayList(item.items),
                    "PickupReturnBottomSheetFragment.CURRENT_ITEM_INDEX" to item.items.indexOf(card).coerceAtLeast(0),
                    "PickupReturnBottomSheetFragment.RENTAL_ID" to viewModel.rentalId
                )
            )
        )
    }

    companion object {
        private const val EXTRA_RENTAL_ID = "RentalShowActivity.RENTAL_ID"
        private const val EXTRA_IS_IMPORTED_RENTAL = "RentalShowActivity.IS_IMPORTED_RENTAL"
        private const val EXTRA_FRAGMENT_FOR_DEEP_LINK = "RentalShowActivity.FRAGMENT_FOR_DEEP_LINK"

        /**
         * @param isImportedRental a rental imported from another platform (its own endpoint)
         * @param fragmentClassForDeepLink the deep link's URI fragment: the section to show
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            context: Context,
            rentalId: Long,
            isImportedRental: Boolean = false,
            fragmentClassForDeepLink: String? = null
        ): Intent = Intent(context, RentalShowActivity::class.java)
            .putExtra(EXTRA_RENTAL_ID, rentalId)
            .putExtra(EXTRA_IS_IMPORTED_RENTAL, isImportedRental)
            .putExtra(EXTRA_FRAGMENT_FOR_DEEP_LINK, fragmentClassForDeepLink)
    }
}
