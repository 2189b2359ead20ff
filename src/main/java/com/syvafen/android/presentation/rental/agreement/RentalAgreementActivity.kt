package com.syvafen.android.presentation.rental.agreement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.viewmodel.AgreementViewModel
import com.syvafen.android.presentation.rental.agreement.viewmodel.AgreementViewModelFactory
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.composable.internal.SecondaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import kotlinx.coroutines.launch

/**
 * The check-in / check-out flow of a connected car (a rental's agreement). The flow itself is
 * [AgreementViewModel]: it loads the agreement (the stored one or the server's), picks the delegate
 * for its state (check-in, check-out, completed) and holds the current step fragment, the top bar
 * and the sticky footer. This activity draws those states and is the host the step fragments talk
 * to ([AbstractAgreementFragment.Callback]); each call goes to the view model.
 */
class RentalAgreementActivity : BaseActivity(), AbstractAgreementFragment.Callback {

    companion object {
        // The view model reads these keys from its SavedStateHandle (the intent's extras).
        private const val ARGUMENT_RENTAL_ID = "rental_id"
        private const val ARGUMENT_AGREEMENT_TYPE = "agreement_type"

        fun create(context: Context, rentalId: Long, agreementType: AgreementType): Intent =
            Intent(context, RentalAgreementActivity::class.java)
                .putExtra(ARGUMENT_RENTAL_ID, rentalId)
                .putExtra(ARGUMENT_AGREEMENT_TYPE, agreementType)
    }

    private lateinit var viewModel: AgreementViewModel

    private val contentView: View by lazy { findViewById(R.id.fragment_content) }
    private val progressView: View by lazy { findViewById(android.R.id.progress) }
    private val errorView: ErrorView by lazy { findViewById(R.id.error_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rental_agreement_flow)

        val factory = AgreementViewModelFactory(
            RentalAgreementRepository(applicationContext),
            this,
            intent.extras ?: Bundle(),
        )
        viewModel = ViewModelProvider(this, factory)[AgreementViewModel::class.java]

        findViewById<ComposeView>(R.id.rental_agreement_top_bar).setContent {
            CobaltTheme { TopBar() }
        }
        findViewById<ComposeView>(R.id.rental_agreement_footer).setContent {
            CobaltTheme { Footer() }
        }

        lifecycleScope.launch {
            snapshotFlow { viewModel.contentUiState }.collect { render(it) }
        }
        lifecycleScope.launch {
            snapshotFlow { viewModel.topBarUiState.statusBarColor }.collect { color ->
                color?.let { window.statusBarColor = ContextCompat.getColor(this@RentalAgreementActivity, it) }
            }
        }

        onBackPressedDispatcher.addCallback(this) {
            // The delegate decides: a step may handle back itself, go to the previous step, or
            // refuse (first or last step), in which case the flow is left.
            val delegate = viewModel.activityDelegate
            if (delegate == null || !delegate.moveToPrevious()) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Leaving an unfinished flow posts a reminder to come back to it.
        if (isFinishing && viewModel.isIncompleteNotificationEnabled()) {
            viewModel.displayIncompleteCheckinNotification(applicationContext)
        }
        super.onDestroy()
    }

    /**
     * Starts the flow again from the server's agreement (e.g. after an expired fuel reading).
     */
    fun resetAgreement() {
        viewModel.resetAgreement()
    }

    private fun render(state: AgreementViewModel.ContentState) {
        val error = state.error
        progressView.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        errorView.visibility = if (error != null && !state.isLoading) View.VISIBLE else View.GONE
        contentView.visibility = if (error == null && !state.isLoading) View.VISIBLE else View.GONE
        if (error != null) {
            errorView.bindError(error) { viewModel.loadAgreement() }
        }

        val fragment = state.fragment ?: return
        if (supportFragmentManager.findFragmentById(R.id.fragment_content) === fragment) return
        supportFragmentManager.beginTransaction()
            .apply {
                if (state.backwardAnimation == true) {
                    setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                } else {
                    setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit)
                }
            }
            .replace(R.id.fragment_content, fragment, fragment.javaClass.simpleName)
            .commitNow()
    }

    @Composable
    private fun TopBar() {
        val state = viewModel.topBarUiState
        if (!state.isVisible) return
        val navigationType = state.navigationType ?: NavigationType.NONE
        ExtendedTopAppBar(
            configuration = ExtendedTopAppBarConfiguration()
                .navigation(navigationType) { onBackPressedDispatcher.onBackPressed() },
            title = state.title,
            progress = state.progress,
            onUpClick = { onBackPressedDispatcher.onBackPressed() },
            actions = state.actions.toList(),
        )
    }

    @Composable
    private fun Footer() {
        val state = viewModel.stickyFooterUiState
        if (!state.isVisible) return
        Column(modifier = Modifier.fillMaxWidth().padding(Dimens.Spacing.SIZE_200)) {
            val instruction = state.instructionState
            if (instruction.visible) {
                Basic(title = instruction.text, icon = instruction.icon)
            }
            val primary = state.primaryButtonState
            if (primary.visible) {
                PrimaryButton(
                    modifier = Modifier.fillMaxWidth(),
                    enabled = primary.isEnabled,
                    iconResId = primary.iconResId?.takeIf { it != 0 },
                    text = primary.text,
                    onClick = { viewModel.onFooterPrimaryClick() },
                )
            }
            val secondary = state.secondaryButtonState
            if (secondary.visible) {
                SecondaryButton(
                    modifier = Modifier.fillMaxWidth().padding(top = Dimens.Spacing.SIZE_100),
                    enabled = secondary.isEnabled,
                    iconResId = secondary.iconResId?.takeIf { it != 0 },
                    text = secondary.text,
                    onClick = { viewModel.onFooterSecondaryClick() },
                )
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // AbstractAgreementFragment.Callback: the step fragments' calls, forwarded to the view model
    // /////////////////////////////////////////////////////////////////////////////////////////////

    override val isReady: Boolean
        get() = viewModel.isReady()

    override val agreement: Agreement get() = viewModel.agreement!!

    override val rentalId: Long get() = viewModel.rentalId

    override val agreementType: AgreementType get() = viewModel.agreementType

    override fun saveAgreement(agreement: Agreement, onComplete: (() -> Unit)?) {
        viewModel.saveAgreement(agreement, onComplete)
    }

    override fun moveToPrevious(withAnimation: Boolean) {
        viewModel.moveToPrevious(force = false)
    }

    override fun moveToNext() {
        viewModel.moveToNext()
    }

    override fun setButtonsEnabled(enabled: Boolean) {
        viewModel.setButtonsEnabled(enabled)
    }

    override fun setButtonBarVisible(visible: Boolean) {
        viewModel.setStickyFooterVisible(visible)
    }

    override fun setPrimaryButton(label: Int, drawableRes: Int) {
        viewModel.setPrimaryButton(this, label, drawableRes)
    }

    override fun setPrimaryButton(buttonItem: ButtonItem) {
        viewModel.setPrimaryButton(buttonItem)
    }

    override fun setPrimaryButtonEnabled(enabled: Boolean) {
        viewModel.setPrimaryButtonEnabled(enabled)
    }

    override fun setSecondaryButton(label: Int) {
        viewModel.setSecondaryButton(this, label)
    }

    override fun setSecondaryButton(buttonItem: ButtonItem) {
        viewModel.setSecondaryButton(buttonItem)
    }

    override fun setSecondaryButton(label: Int, drawable: Int) {
        viewModel.setSecondaryButton(this, label, drawable)
    }

    override fun hideSecondaryButton() {
        viewModel.hideSecondaryButton()
    }

    override fun showFooterInstruction(@StringRes labelRes: Int, icon: IconConfiguration?) {
        viewModel.showFooterInstruction(this, labelRes, icon)
    }

    override fun hideFooterInstruction() {
        viewModel.hideFooterInstruction()
    }

    override fun setTopAppBarTitle(title: String) {
        viewModel.setTopAppBarTitle(title)
    }

    override fun setStatusBarColor(@ColorRes colorRes: Int) {
        viewModel.setStatusBarColor(colorRes)
    }

    override fun resetTopAppBarActions() {
        viewModel.resetTopAppBarActions()
    }

    /**
     * The end of the flow: no progress, title nor navigation icon, no footer.
     */
    override fun flattenToolbar() {
        viewModel.endOfFlow()
    }

    override fun setNavigationVisible(visible: Boolean) {
        viewModel.setTopAppBarVisible(visible)
        viewModel.setStickyFooterVisible(visible)
    }

    override fun logI(message: String) {
        viewModel.logI(message)
    }

    override fun logW(message: String) {
        viewModel.logW(message)
    }
}
