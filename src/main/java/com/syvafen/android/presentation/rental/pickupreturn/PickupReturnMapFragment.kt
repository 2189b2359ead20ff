/*
 * Shows one pick-up or return card, passed as a parcelled MapBigInfoCard in the fragment's
 * arguments, as a scrolling Compose column. create stores the card and the rental id; the item
 * getter reads the card back from the arguments. onCreateView draws the map, the title, then the
 * text, address and copy row, each only when the card has it. A click on the copy row goes through
 * copyActions to copyAddress, which puts the address on the clipboard and may show a toast.
 */
package com.syvafen.android.presentation.rental.pickupreturn

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.MapBigInfoCard
import com.raltatia.cobalt.presentation.composable.Address
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Map
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.timber.Timber

/**
 * One pick-up or return card of the map kind (the pager of [PickupReturnFragment]): where the car
 * stands on a map, the card's title and text, the address, and a row that copies the address to
 * the clipboard (then shows the card's "copied" text).
 */
class PickupReturnMapFragment : Fragment() {

    /**
     * Argument keys, prefixed with the class name so they stay distinct within the arguments
     * bundle.
     */
    companion object {
        private const val ITEM = "PickupReturnMapFragment.ITEM"
        private const val RENTAL_ID = "PickupReturnMapFragment.RENTAL_ID"

        /**
         * Build the fragment only through create: the item getter throws when the arguments lack
         * ITEM.
         */
        fun create(item: MapBigInfoCard, rentalId: Long) = PickupReturnMapFragment().apply {
            arguments = bundleOf(
                ITEM to item,
                RENTAL_ID to rentalId
            )
        }
    }

    /**
     * getParcelable(String) is deprecated from API 33, hence the suppression; each access
     * unparcels the card from the arguments again.
     */
    @Suppress("DEPRECATION")
    private val item: MapBigInfoCard
        get() = requireArguments().getParcelable(ITEM)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposes the composition when the view's lifecycle owner is destroyed, so a view
            // recreated from the back stack starts a fresh one.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // Read once, outside setContent, so the composition and the copy action capture the
            // same card.
            val card = item
            // In this fragment the rental id is only logged.
            Timber.i("showing PickupReturnMapFragment for rental ${requireArguments().getLong(RENTAL_ID)}")
            setContent {
                CobaltTheme {
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Map(modifier = Modifier.fillMaxWidth().height(240.dp), item = card.mapItem)
                        Text(
                            modifier = Modifier.padding(start = Dimens.Spacing.SIZE_200, top = Dimens.Spacing.SIZE_200, end = Dimens.Spacing.SIZE_200),
                            text = card.title,
                            style = CobaltTheme.typography.labelMedium
                        )
                        card.text?.let { text ->
                            Text(
                                modifier = Modifier.padding(horizontal = Dimens.Spacing.SIZE_200),
                                text = text,
                                style = CobaltTheme.typography.bodyMedium,
                                color = CobaltTheme.colors.textSubdued
                            )
                        }
                        card.address?.let { address -> Address(item = address) }
                        card.copy?.let { copy ->
                            Basic(item = copy, basicActions = copyActions(card))
                        }
                    }
                }
            }
        }

    private fun copyActions(card: MapBigInfoCard) = object : BasicActions<BasicItem> {
        // Override replaces the row's default click handling with copying the address.
        override fun onClick(item: BasicItem): ActionType = ActionType.ClickableAction.Override {
            copyAddress(card)
        }
    }

    private fun copyAddress(card: MapBigInfoCard) {
        // Copies the address's title, else the card's text; with neither, nothing is copied and no
        // toast shows. For example, a card with no address but text "Level -2" copies "Level -2".
        val text = card.address?.title ?: card.text ?: return
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip's label is the card's title.
        clipboard.setPrimaryClip(ClipData.newPlainText(card.title, text))
        // The toast shows only when the card has a copiedText.
        card.copiedText?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
    }
}
