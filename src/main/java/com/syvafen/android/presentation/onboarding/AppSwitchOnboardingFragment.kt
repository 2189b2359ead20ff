/*
 * Shows an onboarding screen for a user whose AppSwitchImportedData arrives in the fragment
 * arguments, which createArg builds under a private key. onViewCreated reads that data once and
 * sends a page-displayed analytics view. It then makes the login button open LogInActivity, shows
 * only the social button for the user's first non-apple provider, and renders the Compose content
 * with the user. The analytics auth_method value and the button visibility use the same provider
 * choice, so the two match.
 */
package com.syvafen.android.presentation.onboarding

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.compose.ui.platform.ComposeView
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.session.LogInActivity
import com.syvafen.android.data.model.onboarding.AppSwitchImportedData
import com.syvafen.android.fragment.session.AbstractSessionFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber

class AppSwitchOnboardingFragment : AbstractSessionFragment() {

    private val contentView by bind<ComposeView>(R.id.app_switch_onboarding_content)
    private val loginButton by bind<Button>(R.id.session_login)

    /**
     * Falls back to the deprecated getParcelable if the typed one fails.
     */
    @Suppress("DEPRECATION")
    private fun Bundle.getParcelableCompat(key: String): Parcelable? = try {
        // On API 33 and above the typed getParcelable is tried. Older versions cast the untyped
        // result, which gives null if the stored value has another type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable(key, AppSwitchImportedData::class.java)
        } else {
            getParcelable<Parcelable>(key) as? AppSwitchImportedData
        }
    } catch (e: Throwable) {
        Timber.e(e, "Error while trying to use new getParcelable method")
        getParcelable<Parcelable>(key) as? AppSwitchImportedData
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws a NullPointerException when arguments are missing or hold no
        // AppSwitchImportedData under IMPORTED_DATA, so the fragment must be created with
        // createArg.
        val importedData = (arguments?.getParcelableCompat(IMPORTED_DATA) as? AppSwitchImportedData)!!

        sendAnalytics(importedData)

        loginButton.setOnClickListener {
            startActivity(
                LogInActivity.create(
                    requireContext(),
                    "onboarding"
                )
            )
        }

        highlightFirstProvider(importedData)

        contentView.setContent {
            CobaltTheme {
                AppSwitchOnboardingContent(appSwitchUser = importedData.user)
            }
        }
    }

    override fun setViewsEnabled(enable: Boolean) {
        mFacebookButton?.isEnabled = enable
        mGoogleButton?.isEnabled = enable
        loginButton.isEnabled = enable
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_app_switch_onboarding, container, false)
        return rootView
    }

    override fun onGoogleClick() {
        super.onGoogleClick()
        AnalyticsUtils.sendView("/signup/google/select")
    }

    override fun onFacebookClick() {
        super.onFacebookClick()
        AnalyticsUtils.sendView("/signup/facebook/select")
    }

    private fun sendAnalytics(importedData: AppSwitchImportedData) {
        AnalyticsUtils.sendViewWithValues(
            "/us_onboarding_page/displayed",
            mapOf(
                "us_user_id" to importedData.user.userId,
                "auth_method" to getFirstValidProvider(importedData)
            )
        )
    }

    /**
     * Shows only the button of the first valid oauth provider
     */
    private fun highlightFirstProvider(importedData: AppSwitchImportedData) {
        // Example: providers [apple, facebook, google] give facebook, so only the Facebook button
        // shows. A list of [apple] gives null, which falls to the else branch like google or any
        // other value and shows the Google button.
        if (getFirstValidProvider(importedData) == "facebook") {
            mFacebookButton?.visibility = View.VISIBLE
            mGoogleButton?.visibility = View.GONE
        } else {
            mFacebookButton?.visibility = View.GONE
            mGoogleButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns first valid provider. If it's the apple provider, next one is returned.
     */
    private fun getFirstValidProvider(importedData: AppSwitchImportedData): String? {
        // Skips every apple entry, not just the first one. Returns null when the list is empty or
        // holds only apple.
        return importedData.user.providers.firstOrNull(
            predicate = { it != "apple" }
        )
    }

    companion object {
        private const val IMPORTED_DATA = "AppSwitchOnboardingFragment.IMPORTED_DATA"

        /**
         * Wraps the data under the private key that onViewCreated reads back.
         */
        fun createArg(appSwitchImportedData: AppSwitchImportedData) = bundleOf(
            IMPORTED_DATA to appSwitchImportedData
        )
    }
}
