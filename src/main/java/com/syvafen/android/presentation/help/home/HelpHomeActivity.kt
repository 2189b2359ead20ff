/*
 * Shows a help home screen built from a section list, opened with a help source and, optionally, a
 * rental id or profile verification id in its intent. onCreate reads the extras, seeds the
 * analytics map, builds the view model through its factory and asks it to load the section list.
 * When the base class later renders that list, getSectionListScreen merges the list's meta into
 * the same map and sends a screen view. Basic item clicks either open the contact screen or pass
 * through after logging an article click, and every analytics event sends the shared map.
 */
package com.syvafen.android.presentation.help.home

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.presentation.common.ComposeSectionActivity
import com.syvafen.android.presentation.help.HelpContactActivity
import com.syvafen.android.presentation.help.HelpRepository
import com.syvafen.android.presentation.help.HelpSource
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.BasicActions
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.StickyFooterState
import com.raltatia.timber.Timber

/**
 * Keys shared by the factory methods and onCreate; both sides must use the same string or the
 * extra is not found.
 */
private const val EXTRA_HELP_SOURCE = "HELP_SOURCE"
private const val EXTRA_RENTAL_ID = "RENTAL_ID"
private const val EXTRA_PROFILE_VERIFICATION_ID = "PROFILE_VERIFICATION_ID"

class HelpHomeActivity : ComposeSectionActivity<HelpHomeViewModel>(), ComponentActions {

    companion object {

        fun createWithRentalId(
            context: Context,
            rentalId: Long,
            helpSource: HelpSource,
        ) = Intent(context, HelpHomeActivity::class.java).apply {
            putExtra(EXTRA_RENTAL_ID, rentalId)
            putExtra(EXTRA_HELP_SOURCE, helpSource)
        }

        /**
         * The id is stored under the profile verification key, not the rental key, so onCreate
         * leaves rentalId null and only the analytics map receives this value.
         */
        fun createWithProfileVerificationId(
            context: Context,
            rentalId: Long,
            helpSource: HelpSource = HelpSource.VETTING,
        ) = Intent(context, HelpHomeActivity::class.java).apply {
            putExtra(EXTRA_PROFILE_VERIFICATION_ID, rentalId)
            putExtra(EXTRA_HELP_SOURCE, helpSource)
        }


        /**
         * With no id extras, onCreate reads the default -1 for both ids and treats them as absent.
         */
        fun create(context: Context, helpSource: HelpSource) =
            Intent(context, HelpHomeActivity::class.java).apply {
                putExtra(EXTRA_HELP_SOURCE, helpSource)
            }
    }

    /**
     * Assigned in onCreate only after super.onCreate has returned.
     */
    override lateinit var viewModel: HelpHomeViewModel

    override val componentActions: ComponentActions get() = this

    private var rentalId: Long? = null
    private lateinit var source: HelpSource

    /**
     * Seeded in onCreate and grown by each section list's meta; a meta key overwrites an earlier
     * value with the same name.
     */
    private val analyticsCustomValues = mutableMapOf<String, Any>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get source from intent
        source = try {
            // The typed getSerializableExtra overload exists from API 33; older versions use the
            // untyped call with a safe cast, which yields null on a wrong type.
            if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra(EXTRA_HELP_SOURCE, HelpSource::class.java)
            } else {
                intent.getSerializableExtra(EXTRA_HELP_SOURCE) as? HelpSource
            }
        } catch (e: Throwable) {
            // If reading the serializable extra throws, the parcelable extra is tried instead; the
            // trailing !! then throws if both yield null, so a HelpSource extra is required.
            Timber.e(e, "Error while trying to use new getSerializable method")
            // Fall back on the parcelable extra
            intent.getParcelableExtra<Parcelable>(EXTRA_HELP_SOURCE) as? HelpSource
        }!!

        // A missing extra gives -1, and takeIf turns it (or any negative id) into null; an intent
        // from create() therefore opens the generic contact screen later.
        rentalId = intent.getLongExtra(EXTRA_RENTAL_ID, -1L).takeIf { it > -1 }
        // Runs before the view model loads, so the first screen view already carries rental_id and
        // from.
        initAnalyticsCustomValues(rentalId, source)
        // Creating view model
        val viewModelFactory = HelpHomeViewModel.Factory(
            HelpRepository(applicationContext),
            rentalId = rentalId,
            source = source,
            owner = this,
        )
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(HelpHomeViewModel::class.java)
        // Load section list
        viewModel.loadSectionList()
    }

    /**
     * Opens the contact screen.
     * @param tracking: Could be 'contact_getaround', 'contact_driver', 'contact_owner' or 'contact_roadside_assistance'.
     */
    private fun openContact(tracking: String) {
        // A null intent from createWithRentalId falls through to the generic contact screen, the
        // same as when rentalId is null.
        rentalId?.let {
            val intent =
                HelpContactActivity.createWithRentalId(this, it, source, tracking)
            if (intent != null) {
                startActivity(intent)
                return
            }
        }
        startActivity(HelpContactActivity.create(this, source, tracking))
    }

    override val navigationType: NavigationType get() = NavigationType.CLOSE

    override val buttonActions: ButtonActions get() {
        return object : ButtonActions {
            override fun onClick(item: ButtonItem): ActionType {
                // Only discover_more_articles is handled here; any other identifier gets the
                // default ButtonActions result.
                when (item.identifier) {
                    "discover_more_articles" -> {
                        return ActionType.ClickableAction.Passthrough {
                            AnalyticsUtils.sendViewWithValues(
                                "/help_page/help_center/clicked",
                                analyticsCustomValues,
                            )
                        }
                    }
                }
                return super.onClick(item)
            }
        }
    }

    override val basicActions: BasicActions<BasicItem> get() {
        return object : BasicActions<BasicItem> {
            override fun onClick(item: BasicItem): ActionType {
                // Items without an identifier get the default result and send no analytics.
                val content = item.identifier ?: return super.onClick(item)
                // The four contact identifiers replace the default action and are forwarded as the
                // tracking value; any other identifier is treated as an article slug.
                return when (content) {
                    "contact_getaround",
                    "contact_driver",
                    "contact_roadside_assistance",
                    "contact_owner",
                    -> ActionType.ClickableAction.Override {
                        openContact(content)
                    }
                    else -> ActionType.ClickableAction.Passthrough {
                        AnalyticsUtils.sendViewWithValues(
                            "/help_page/article/clicked",
                            mutableMapOf<String, Any>(
                                "article_slug" to content,
                            ).apply {
                                // Added after the slug, so a shared entry named article_slug would
                                // replace it.
                                putAll(analyticsCustomValues)
                            },
                        )
                    }
                }
            }
        }
    }

    override fun getSectionListScreen(
        sectionList: SectionList,
        stickyFooterState: StickyFooterState,
        screenTitle: String?,
    ): @Composable () -> Unit {
        // Meta is merged before tracking so this view includes it; a null meta adds nothing, and
        // each call sends another /help_page view.
        analyticsCustomValues.putAll(sectionList.meta ?: emptyMap())
        trackScreenView()
        return super.getSectionListScreen(
            sectionList,
            stickyFooterState,
            screenTitle,
        )
    }

    private fun initAnalyticsCustomValues(rentalId: Long?, source: HelpSource?) {
        rentalId?.let { analyticsCustomValues["rental_id"] = it }
        source?.let { analyticsCustomValues["from"] = it.getSerializedName() }
        // The profile verification id is read only here for analytics and is not given to the view
        // model.
        intent.getLongExtra(EXTRA_PROFILE_VERIFICATION_ID, -1L)
            .takeIf { it > -1 }?.let { analyticsCustomValues["profile_verification_id"] = it }
    }

    private fun trackScreenView() {
        AnalyticsUtils.sendViewWithValues("/help_page", analyticsCustomValues)
    }
}
