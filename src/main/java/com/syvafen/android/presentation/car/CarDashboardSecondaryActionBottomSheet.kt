/*
 * Shows a bottom sheet with a car summary header and a list of secondary actions, built from two
 * Parcelable sections passed as arguments. create stores both sections in the argument bundle.
 * onViewCreated reads them back, fails fast if either is missing, fills the header, and then
 * inflates one row per action item into the container. An item whose identifier is "visibility"
 * gets no row; it fills the dedicated visibility view instead. Tapping an action opens its url
 * through Router and dismisses the sheet, which is forced fully expanded once its behavior is
 * ready.
 */
package com.syvafen.android.presentation.car

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.InfoSection
import com.syvafen.android.data.model.common.Item
import com.syvafen.android.data.model.common.ItemsSection
import com.syvafen.android.presentation.car.composable.CarTagRow
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment
import com.raltatia.cobalt.presentation.view.ActionView
import com.raltatia.cobalt.presentation.view.BasicView
import com.raltatia.cobalt.presentation.view.CarSummaryView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import com.google.android.material.bottomsheet.BottomSheetBehavior

class CarDashboardSecondaryActionBottomSheet : BaseBottomSheetDialogFragment() {

    private val layout: LinearLayout by bind(R.id.car_dashboard_secondary_action)
    private val carSummaryView: CarSummaryView by bind(R.id.car_header)
    private val visibilityActionView: ActionView by bind(R.id.car_dashboard_visibility_action)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_car_dashboard_secondary_action_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireNotNull throws IllegalArgumentException with this message when the sheet was
        // built without the matching argument.
        val actionSection =
            requireNotNull(arguments?.getParcelable<ItemsSection>(ARG_ACTION_SECTION)) {
                "ActionSection is null"
            }

        val infoSection =
            requireNotNull(arguments?.getParcelable<InfoSection>(ARG_INFO_SECTION)) {
                "InfoSection is null"
            }

        // bindAction only appends rows, so the container is emptied first. A null items list
        // leaves it empty.
        layout.removeAllViews()
        bindCarSummary(infoSection)
        actionSection.items?.let { bindAction(it) }
    }

    override fun onBottomSheetBehaviorReady(behavior: BottomSheetBehavior<FrameLayout>) {
        super.onBottomSheetBehaviorReady(behavior)
        // Opens the sheet fully instead of at its peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun bindAction(items: List<Item>) {
        // Items are handled in list order, so rows appear in that order. If there are several
        // "visibility" items, the visibility view ends up with the last one's title and link.
        items.forEach { item ->
            if (item.identifier == "visibility") {
                bindVisibilityAction(item)
            } else {
                bindAction(item)
            }
        }
    }

    /**
     * Inflates a new row for each item. An item without a url still shows but does nothing on tap,
     * and the sheet stays open.
     */
    private fun bindAction(
        item: Item
    ) {
        getBasicView(layout).apply {
            setText(item.title)
            iconUri = item.iconUrl
            bindView()
            item.url?.let { url ->
                setOnClickListener {
                    Router.open(context, url)
                    dismiss()
                }
            }
            layout.addView(this)
        }
    }

    private fun bindVisibilityAction(
        item: Item
    ) {
        visibilityActionView.apply {
            // Shown only when a visibility item exists. Unlike regular rows, a tap here always
            // dismisses the sheet, even when the url is null.
            visibility = View.VISIBLE
            setText(item.title)
            setOnClickListener {
                item.url?.let { Router.open(context, it) }
                dismiss()
            }
        }
    }

    private fun getBasicView(viewGroup: ViewGroup): BasicView {
        // attachToRoot is false, so the row gets the parent's layout params without being added
        // yet. bindAction adds it after setting it up.
        return LayoutInflater.from(requireContext()).inflate(R.layout.layout_basic, viewGroup, false) as BasicView
    }

    private fun bindCarSummary(infoSection: InfoSection) {
        with(carSummaryView) {
            CarTagRow.bindTags(tagView, infoSection.tags)
            setPlateNumber(infoSection.plateNumber)
            setTitle(infoSection.title)
            // Only the first photo is shown. With no photos, setPhoto is never called.
            if (infoSection.photos.isNotEmpty()) {
                setPhoto(infoSection.photos[0].url)
            }
        }
    }

    companion object {
        private const val ARG_INFO_SECTION = "CarDashboardSecondaryActionBottomSheet.INFO_SECTION"
        private const val ARG_ACTION_SECTION = "CarDashboardSecondaryActionBottomSheet.ACTION_SECTION"

        fun create(
            infoSection: InfoSection,
            actionSection: ItemsSection
        ): CarDashboardSecondaryActionBottomSheet = CarDashboardSecondaryActionBottomSheet().apply {
            arguments = bundleOf(
                ARG_ACTION_SECTION to actionSection,
                ARG_INFO_SECTION to infoSection
            )
        }
    }
}
