package com.syvafen.android.presentation.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.presentation.common.ComposeSectionActivity
import com.syvafen.android.presentation.help.contact.HelpContactViewModel
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.domain.CheckboxActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.presentation.composable.NavigationType

/**
 * One way of contacting help, opened from the help home (HelpHomeActivity.openContact) or by the
 * roadside assistance route: the page the server gives for the browsing location
 * ("contact_getaround", "contact_driver", "contact_owner" or "contact_roadside_assistance"),
 * loaded by [HelpContactViewModel]. On the roadside assistance page the sticky footer's call button
 * is enabled by the page's checkbox, and a tap on it posts the assistance request for the rental
 * before the call opens.
 */
class HelpContactActivity : ComposeSectionActivity<HelpContactViewModel>() {

    companion object {
        private const val EXTRA_RENTAL_ID = "HelpContactActivity.RENTAL_ID"
        private const val EXTRA_SOURCE = "HelpContactActivity.SOURCE"
        private const val EXTRA_BROWSING_LOCATION = "HelpContactActivity.BROWSING_LOCATION"

        private const val CALL_BUTTON_IDENTIFIER = "sticky_footer_call_button"
        private const val ROADSIDE_ASSISTANCE = "contact_roadside_assistance"

        /**
         * The contact screen of one rental; a rental id that is not a real one (below 0) opens
         * the screen without a rental, as [create] does.
         */
        fun createWithRentalId(
            context: Context,
            rentalId: Long,
            source: HelpSource,
            browsingLocation: String,
        ): Intent {
            val intent = create(context, source, browsingLocation)
            if (rentalId < 0) return intent
            return intent.putExtra(EXTRA_RENTAL_ID, rentalId)
        }

        fun create(context: Context, source: HelpSource, browsingLocation: String): Intent =
            Intent(context, HelpContactActivity::class.java)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_BROWSING_LOCATION, browsingLocation)
    }

    override lateinit var viewModel: HelpContactViewModel

    private val analyticsCustomValues = mutableMapOf<String, Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rentalId = intent.getLongExtra(EXTRA_RENTAL_ID, -1L).takeIf { it > -1 }
        @Suppress("DEPRECATION")
        val source = intent.getSerializableExtra(EXTRA_SOURCE) as? HelpSource ?: HelpSource.DEFAULT
        val browsingLocation = intent.getStringExtra(EXTRA_BROWSING_LOCATION) ?: ROADSIDE_ASSISTANCE

        rentalId?.let { analyticsCustomValues["rental_id"] = it }
        analyticsCustomValues["from"] = source.getSerializedName()
        analyticsCustomValues["contact"] = browsingLocation

        val factory = HelpContactViewModel.Factory(
            repository = HelpRepository(applicationContext),
            rentalId = rentalId,
            identifier = browsingLocation,
            helpSource = source,
            owner = this,
        )
        viewModel = ViewModelProvider(this, factory).get(HelpContactViewModel::class.java)
        viewModel.loadSectionList()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsUtils.sendViewWithValues("/help_page/contact", analyticsCustomValues)
    }

    override val navigationType: NavigationType
        get() = NavigationType.CLOSE

    /** The page's checkbox (e.g. "I am in a safe place") enables the footer's call button. */
    override val componentActions: ComponentActions = object : ComponentActions {
        override val checkboxActions = object : CheckboxActions {
            override fun onCheckedChange(checked: Boolean) {
                viewModel.changeStickyFooterButtonEnabled(checked)
            }
        }
    }

    /** The call button of the roadside assistance page posts the request, then the call opens. */
    override val footerComponentActions: ComponentActions = object : ComponentActions {
        override val buttonActions = object : ButtonActions {
            override fun onClick(item: ButtonItem): ActionType {
                if (item.identifier != CALL_BUTTON_IDENTIFIER) return super.onClick(item)
                return ActionType.ClickableAction.Passthrough {
                    if (viewModel.identifier == ROADSIDE_ASSISTANCE) {
                        viewModel.requestRoadsideAssistance()
                    }
                    AnalyticsUtils.sendViewWithValues("/help_page/contact/call_clicked", analyticsCustomValues)
                }
            }
        }
    }
}
