/*
 * Walks the user through a sequence of instruction screens taken from the agreement, showing each
 * screen as a child fragment and moving forward on the primary button. `bindAgreement` stores the
 * screen list and shows the first screen. Each primary click then increments `currentScreenIndex`
 * and either adds the next screen or, past the last one, calls `moveToNext` on the callback. A
 * back press decrements the index, and the index is kept in saved state across recreation.
 */
package com.syvafen.android.presentation.rental.agreement.common

import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.SectionList

abstract class AbstractInstructionsAgreementFragment :
    AbstractAgreementFragment(R.layout.fragment_base) {

    companion object {
        private const val KEY_CURRENT_SCREEN_INDEX =
            "AbstractInstructionsAgreementFragment.CURRENT_SCREEN_INDEX"
        private const val PAYLOAD_SCREEN_NAME = "screen_name"
    }

    private var currentScreenIndex = 0
    /**
     * Stays null until `bindAgreement` runs, and `onPrimaryButtonClick` does nothing while it is
     * null.
     */
    private var screens: List<SectionList>? = null

    abstract fun getScreens(agreement: Agreement): List<SectionList>?
    abstract fun getTrackingEventPrefix(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        currentScreenIndex = savedInstanceState?.getInt(KEY_CURRENT_SCREEN_INDEX) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(KEY_CURRENT_SCREEN_INDEX, currentScreenIndex)
    }

    override fun bindAgreement(agreement: Agreement) {
        // If a subclass returns null here, the `!!` throws a NullPointerException.
        val newScreens = getScreens(agreement)!!
        screens = newScreens

        addScreenFragment(newScreens, 0)
        requireCallback().apply {
            setPrimaryButton(R.string.check_next)
            hideSecondaryButton()
        }
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()

        val screens = this.screens ?: return
        // The pre-increment advances the index even when no screen follows. With 3 screens at
        // index 2, the index becomes 3, `getOrNull` returns null, and the callback moves on while
        // the index stays at 3.
        val nextScreen = screens.getOrNull(++currentScreenIndex)

        if (nextScreen == null) {
            // No more screen left.
            requireCallback().moveToNext()
        } else {
            addScreenFragment(screens, this.currentScreenIndex)
            // Forces the add transaction to run now instead of waiting to be scheduled.
            childFragmentManager.executePendingTransactions()
        }
    }

    override fun onBackPressed(): Boolean {
        // The index is decremented before delegating, whatever the superclass returns.
        currentScreenIndex--
        return super.onBackPressed()
    }

    private fun addScreenFragment(screens: List<SectionList>, screenIndex: Int) {
        val screen = screens[screenIndex]

        // Only screens whose meta holds a `screen_name` entry are tracked.
        screen.meta?.get(PAYLOAD_SCREEN_NAME)?.let {
            trackScreen(it)
        }

        // We use IntroductionAgreementFragment for every screen we want,
        // each one tagged with its screen index.
        addFragment(IntroductionAgreementFragment.create(screen), "IntroductionAgreementFragment$screenIndex")
    }

    /**
     * The event name is the subclass prefix, a slash, then the screen name, for example
     * `"prefix/name"`.
     */
    private fun trackScreen(screenName: String) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            "${getTrackingEventPrefix()}/$screenName",
            rentalId,
            agreementType
        )
    }
}
