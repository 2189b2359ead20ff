/*
 * Shows the customer support section list and sends analytics for the screen and for taps on its
 * entries. Callers build the launch intent with one of the two companion factories. Each factory
 * carries either a rental id or a profile verification id, plus an optional source. onCreate reads
 * these values and passes the rental id and source to the view model, which loads the sections.
 * The profile verification id is used only for analytics, through a map that onCreate fills before
 * onStart and the click handlers read it.
 */
package com.syvafen.android.presentation.support

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.data.repository.CustomerSupportRepository
import com.syvafen.android.domain.support.CustomerSupportSource
import com.syvafen.android.presentation.common.ComposeSectionActivity
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.timber.Timber

/**
 * Entrypoint for user to see syvafen customer support way of contact:
 * - phone number
 * - contact
 * - link to help center
 */
class CustomerSupportActivity : ComposeSectionActivity<CustomerSupportViewModel>() {

    companion object {
        /**
         * These activity-side keys differ from the view model's keys, and onCreate converts the
         * extras into factory arguments.
         */
        private const val KEY_RENTAL_ID = "CustomerSupportActivity.RENTAL_ID"
        private const val KEY_SOURCE = "CustomerSupportActivity.SOURCE"
        private const val KEY_PROFILE_VERIFICATION_ID = "CustomerSupportActivity.PROFILE_VERIFICATION_ID"

        fun createWithRentalId(
            context: Context,
            rentalId: Long,
            source: CustomerSupportSource?,
        ): Intent = Intent(context, CustomerSupportActivity::class.java).also {
            it.putExtra(KEY_RENTAL_ID, rentalId)
            it.putExtra(KEY_SOURCE, source)
        }

        fun createWithProfileVerificationId(
            context: Context,
            profileVerificationId: Long,
            source: CustomerSupportSource?,
        ): Intent = Intent(context, CustomerSupportActivity::class.java).also {
            it.putExtra(KEY_PROFILE_VERIFICATION_ID, profileVerificationId)
            it.putExtra(KEY_SOURCE, source)
        }
    }

    override lateinit var viewModel: CustomerSupportViewModel

    /**
     * onStart and the click callbacks share this map. An entry is added only when its value
     * exists, so a missing id or source leaves no key.
     */
    private val analyticsCustomValues = mutableMapOf<String, Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and later the typed lookup is used. If the lookup throws, the error is logged
        // and the value is read again as a Parcelable. The result is null when the stored value is
        // not a CustomerSupportSource.
        val source = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(KEY_SOURCE, CustomerSupportSource::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(KEY_SOURCE) as? CustomerSupportSource
            }
        } catch (exc: Throwable) {
            Timber.e(exc, "Error while trying to use new getSerializable method")
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(KEY_SOURCE) as? CustomerSupportSource
        }

        // -1 marks a missing extra and any negative value is rejected, so 0 is accepted. Without a
        // valid extra, the rental_id query parameter is parsed: rental_id=7 gives 7, and
        // rental_id=abc gives null.
        val rentalId = intent.getLongExtra(KEY_RENTAL_ID, -1)
            .takeIf { it > -1 }
            ?: intent.data?.getQueryParameter("rental_id")?.toLongOrNull()

        val factory = CustomerSupportViewModel.Factory(
            repository = CustomerSupportRepository(applicationContext),
            rentalId = rentalId,
            source = source,
            owner = this
        )

        viewModel = ViewModelProvider(
            owner = this,
            factory = factory
        ).get(CustomerSupportViewModel::class.java)

        // This runs on every onCreate, including recreation, when ViewModelProvider returns the
        // existing view model, so the sections are loaded again.
        viewModel.loadSectionList()

        // The map must be filled here, before onStart sends the screen view with it.
        initAnalyticsCustomEvents(rentalId, source)
    }

    override val navigationType: NavigationType get() = NavigationType.CLOSE

    override val componentActions: ComponentActions = object : ComponentActions {
        override val basicActions = object : BasicActions<BasicItem> {
            override fun onClick(item: BasicItem): ActionType {
                // Only these three identifiers are tracked. Passthrough wraps the analytics call,
                // and any other item uses the default onClick.
                val analyticsKey = when (item.identifier) {
                    "help" -> "/help_popin/help_center_clicked"
                    "phone" -> "/help_popin/phone_clicked"
                    "contact" -> "/help_popin/contact_clicked"
                    else -> null
                }

                return if (analyticsKey != null) {
                    ActionType.ClickableAction.Passthrough {
                        AnalyticsUtils.sendView(
                            analyticsKey,
                            null,
                            analyticsCustomValues
                        )
                    }
                } else {
                    super.onClick(item)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // This is sent on every start, so returning to the screen logs it again, with the values
        // gathered in onCreate.
        AnalyticsUtils.sendView("/help_popin", null, analyticsCustomValues)
    }

    private fun initAnalyticsCustomEvents(rentalId: Long?, source: CustomerSupportSource?) {
        rentalId?.let { analyticsCustomValues["rental_id"] = it }
        source?.let { analyticsCustomValues["from"] = it.getSerializedName() }
        // This uses the same -1 marker and query-parameter fallback as the rental id, with
        // profile_verification_id as the parameter name.
        val profileVerificationId = intent.getLongExtra(KEY_PROFILE_VERIFICATION_ID, -1L)
            .takeIf { it > -1L }
            ?: intent.data?.getQueryParameter("profile_verification_id")?.toLongOrNull()
        profileVerificationId?.let { analyticsCustomValues["profile_verification_id"] = it }
    }
}
