/*
 * Turns taps on rental-show screen components into analytics page views tagged with this rental's
 * id, and opens an info bottom sheet for the "open_info" component. Each action property getter
 * returns a new anonymous handler. Matched items get a Passthrough or Override action that wraps
 * the tracking call, and unmatched items fall back to the interface's default handler. The sheet
 * can be opened from the banner's Override action or from a click listener added in onViewBound.
 * Both paths go through openOpenInfoBottomSheet, and the sheet reports its page changes back
 * through openAnalyticsCallback.
 */
package com.syvafen.android.domain.rental.show

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.syvafen.android.presentation.common.InfoBottomSheet
import com.syvafen.android.presentation.common.InfoFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.domain.InfoBannerActions
import com.raltatia.cobalt.domain.InfoCardActions
import com.raltatia.cobalt.domain.MapActions
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.InfoBannerItem
import com.raltatia.cobalt.model.InfoCardItem
import com.raltatia.cobalt.model.MapItem
import com.raltatia.cobalt.presentation.view.BasicView
import com.raltatia.cobalt.presentation.view.ComponentView
import com.raltatia.cobalt.presentation.view.NoteView

open class RentalShowComponentViewFactory(
    private val context: Context,
    private val rentalId: Long,
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : ComponentViewFactory(context, lifecycle) {
    /**
     * Maps the sheet's page index to a view path: 0 is overview, 1 is access, 2 is return. Any
     * other index sends nothing.
     */
    private val openAnalyticsCallback = object : InfoBottomSheet.AnalyticsCallback {
        override fun onPageView(page: Int) {
            when (page) {
                0 -> onOverview()
                1 -> onAccess()
                2 -> onReturn()
            }
        }

        private fun onOverview() {
            AnalyticsUtils.sendViewWithObjectId("/rental/show/open_popin/overview", rentalId)
        }

        private fun onAccess() {
            AnalyticsUtils.sendViewWithObjectId("/rental/show/open_popin/access", rentalId)
        }

        private fun onReturn() {
            AnalyticsUtils.sendViewWithObjectId("/rental/show/open_popin/return", rentalId)
        }
    }

    /**
     * The getter builds a fresh handler on every read. Only the rebooking sticky footer button is
     * tracked.
     */
    override val buttonActions: ButtonActions?
        get() = object : ButtonActions {
            override fun onClick(item: ButtonItem): ActionType {
                return if (item.identifier == "rebooking_sticky_footer_button") {
                    ActionType.ClickableAction.Passthrough {
                        AnalyticsUtils.sendViewWithObjectId(
                            "/rental/show/rebook",
                            rentalId
                        )
                    }
                } else {
                    // Inside the anonymous object, super refers to ButtonActions, so other buttons
                    // get the interface's default result.
                    super.onClick(item)
                }
            }
        }

    override val mapActions: MapActions?
        get() = object : MapActions {
            // Every map tap is tracked the same way, including when item is null.
            override fun onMapClick(item: MapItem?): ActionType.ClickableAction.Passthrough {
                return ActionType.ClickableAction.Passthrough {
                    AnalyticsUtils.sendViewWithObjectId("/rental/show/map", rentalId)
                }
            }
        }

    override val infoCardActions: InfoCardActions?
        get() = object : InfoCardActions {
            // The item identifier becomes the last path segment. For example, "fuel" gives
            // "/rental/show/fuel_and_mileage/fuel".
            override fun onClick(item: InfoCardItem): ActionType.ClickableAction.Passthrough {
                return ActionType.ClickableAction.Passthrough {
                    AnalyticsUtils.sendViewWithObjectId(
                        "/rental/show/fuel_and_mileage/${item.identifier}",
                        rentalId
                    )
                }
            }
        }

    override val basicActions: BasicActions<BasicItem>?
        get() = object : BasicActions<BasicItem> {
            override fun onClick(item: BasicItem): ActionType {
                // The first matching branch wins, and code is checked before identifier. An item
                // with code "fuel" and identifier "logbook" is therefore tracked as the fuel
                // golden rule.
                val page = when {
                    item.code == "cleanliness" -> "/rental/show/golden_rules/cleanliness"
                    item.code == "punctuality" -> "/rental/show/golden_rules/punctuality"
                    item.code == "fuel" -> "/rental/show/golden_rules/fuel"
                    item.code == "accessories" -> "/rental/show/golden_rules/accessories"
                    item.identifier == "price_details" -> "/rental/show/price_details"
                    item.identifier == "logbook" -> "/rental/show/logbook"
                    else -> null
                }

                return if (page != null) {
                    ActionType.ClickableAction.Passthrough {
                        AnalyticsUtils.sendViewWithObjectId(
                            page,
                            rentalId
                        )
                    }
                } else {
                    super.onClick(item)
                }
            }

            // Only the fuel rule's negative alert button is tracked, as the fees page. Other items
            // use the default.
            override fun onAlertNegativeClick(item: BasicItem): ActionType {
                return if (item.code == "fuel") {
                    ActionType.ClickableAction.Passthrough {
                        AnalyticsUtils.sendViewWithObjectId(
                            "/rental/show/golden_rules/fuel/fees",
                            rentalId
                        )
                    }
                } else {
                    super.onAlertNegativeClick(item)
                }
            }
        }

    override val infoBannerActions: InfoBannerActions?
        get() = object : InfoBannerActions {

            override fun onClick(item: InfoBannerItem): ActionType {
                // Tracks the click only when the banner has a non-blank identifier
                fun track() {
                    // Null or blank identifiers send nothing. "open_info" sends
                    // "/rental/show/info_banner/open_info/clicked".
                    item.identifier?.takeIf { it.isNotBlank() }?.let { identifier ->
                        AnalyticsUtils.sendViewWithObjectId(
                            "/rental/show/info_banner/$identifier/clicked",
                            rentalId
                        )
                    }
                }

                return if (item.identifier == "open_info") {
                    // The open_info banner opens the sheet before tracking. Every other banner
                    // only tracks.
                    ActionType.ClickableAction.Override {
                        openOpenInfoBottomSheet()
                        track()
                    }
                } else {
                    ActionType.ClickableAction.Passthrough {
                        track()
                    }
                }
            }
        }

    override fun onViewBound(item: ComponentItem, view: ComponentView<out ComponentItem>) {
        // The base binding runs first, so the tweaks below apply on top of it.
        super.onViewBound(item, view)
        // Both the identifier and the view type must match. If the view is of another type,
        // nothing extra is done.
        if (item.identifier == "owner_instructions" && view is NoteView) {
            view.setUrlsClickable(true)
        } else if (item.identifier == "open_info" && view is BasicView) {
            view.setOnClickListener { openOpenInfoBottomSheet() }
        }
    }

    private fun openOpenInfoBottomSheet() {
        // The tag lookup stops a second sheet from being shown while one is still attached, for
        // example after a double tap.
        if (fragmentManager.findFragmentByTag(OPEN_INFO_BOTTOM_SHEET_TAG) == null) {
            val bottomSheet = InfoFragment
                .createCarTypeInfoBottomSheet(context, false)
            // The callback is attached before show, so page views from this sheet carry this
            // rental's id.
            bottomSheet.setAnalyticsCallback(openAnalyticsCallback)
            bottomSheet.show(fragmentManager, OPEN_INFO_BOTTOM_SHEET_TAG)
        }
    }

    companion object {
        /**
         * The same tag is used for both the lookup and show, so the two must stay equal.
         */
        private const val OPEN_INFO_BOTTOM_SHEET_TAG = "OpenInfoBottomSheet"
    }
}
