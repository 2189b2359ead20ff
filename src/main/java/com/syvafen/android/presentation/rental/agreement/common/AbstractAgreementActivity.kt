package com.syvafen.android.presentation.rental.agreement.common

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.exception.ServerException
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.common.ProgressHeaderToolbar
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.syvafen.android.utils.getLongExtraOrNull
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.view.BasicView
import com.raltatia.cobalt.presentation.view.ButtonView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * An abstract agreement activity to use. Works by:
 * <ul>
 *     <li>Finding the rental agreement from a rental id/agreement type provided in the intent or loading the agreement from the saved instance state</li>
 *     <li>Displaying a loading view while the agreement is fetched</li>
 *     <li>Binding the loaded agreement through [bindAgreement], or displaying an error view if loading failed</li>
 * </ul>
 */
abstract class AbstractAgreementActivity : BaseActivity(), AbstractAgreementFragment.Callback {

    private val appBarLayout: View by bind(R.id.app_bar_layout)
    protected val progressHeaderToolbar: ProgressHeaderToolbar by bind(R.id.toolbar)
    private val bottomBar: View by bind(R.id.bottom_bar)
    private val primaryButton: ButtonView by bind(R.id.bottom_bar_buttonPrimary)
    private val secondaryButton: ButtonView by bind(R.id.bottom_bar_buttonSecondary)
    private val instructionBasicView: BasicView by bind(R.id.bottom_bar_instruction)

    private var isResumedAfterPause = false

    private var originalAppBarLayoutBackground: Drawable? = null

    private lateinit var repository: RentalAgreementRepository

    /**
     * Override in subclasses to provide something to do after the data is loaded successfully (provided either after the
     * initial loading of the agreement or from the saved instance state).
     *
     * It should be used to bind the fragments with the [agreement].
     */
    protected abstract fun bindAgreement(agreement: Agreement, savedInstanceState: Bundle?)

    /**
     * Override in subclasses to provide something to do after the data is loaded successfully (either after the
     * initial loading of the data or when the agreement is restored from the saved instance state).
     *
     * It can be used to do analytics for example.
     */
    open fun onLoadingSuccess(agreement: Agreement) {
    }

    /**
     * Override in subclasses to provide something to do after the data could not be loaded.
     */
    open fun onLoadingError(error: Throwable) {
    }

    /**
     * Can be overridden in subclasses to use a repository other than [RentalAgreementRepository].
     *
     * @see RentalAgreementRepository.loadAgreement
     */
    protected open suspend fun loadAgreement(repository: RentalAgreementRepository, id: Long): Agreement =
            repository.loadAgreement(this, id)!!

    private lateinit var _agreementType: AgreementType

    override val agreementType: AgreementType
        get() = _agreementType

    override val rentalId: Long
        get() = _rentalId

    private var _rentalId: Long = -1

    /**
     * This throws until a load succeeds, and again after [dispatchLoadingError] clears the
     * agreement.
     */
    override val agreement: Agreement
        get() = _agreement!!

    private var _agreement: Agreement? = null

    /**
     * The map is built on first access, so it holds the rental id as it was at that moment.
     */
    private val logAttributes: Map<String, Any> by lazy { mutableMapOf("rental_id" to rentalId) }

    private val fragmentContent: ViewGroup by bind(R.id.fragment_content)
    private val progressView: View by bind(android.R.id.progress)
    private val errorView: ErrorView by bind(R.id.error_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rental_agreement)

        this.setContentVisible(false)

        primaryButton.setOnClickListener {
            getCurrentFragment()?.onPrimaryButtonClick()
        }

        secondaryButton.setOnClickListener {
            getCurrentFragment()?.onSecondaryButtonClick(secondaryButton.buttonItem)
        }

        this.repository = RentalAgreementRepository(this)

        progressHeaderToolbar.setProgressBarVisible(false)

        // retrieve the saved data
        val savedAgreement = savedInstanceState?.getParcelable<Agreement>(SAVED_INSTANCE_STATE_AGREEMENT)
        // A saved agreement takes priority over the intent extras. The intent is only read, and a
        // network load only started, when nothing was restored.
        when {
            savedAgreement != null -> {
                _agreement = savedAgreement
                _rentalId = savedAgreement.rentalId
                _agreementType = savedAgreement.rental.agreementType
                // Passing savedInstanceState lets [bindAgreement] tell a restore apart from a
                // first load. After a fresh load it receives null.
                dispatchLoadingSuccess(agreement, savedInstanceState)
            }
            intent.getLongExtraOrNull(ARGUMENT_RENTAL_ID) != null -> {
                _rentalId = intent.getLongExtraOrNull(ARGUMENT_RENTAL_ID)!!

                // The extra must be present and equal to an AgreementType name. [create] stores
                // agreementType.name, so that round trip always matches; a missing extra or an
                // unknown name throws here.
                _agreementType = AgreementType.valueOf(intent.getStringExtra(ARGUMENT_AGREEMENT_TYPE)!!)

                loadAgreement()
            }
            else -> {
                Timber.e("No rental id or agreement provided")
                super.finish()
            }
        }

        // Captured before [flattenToolbar] can set the background to null.
        originalAppBarLayoutBackground = appBarLayout.background

        val instance = FirebaseCrashlytics.getInstance()
        instance.setCustomKey("agreement_id", rentalId) // rental id
        instance.log("show_activity ${this::class.java.simpleName}.")
    }

    override fun onActionBarReady(actionBar: ActionBar) {
        super.onActionBarReady(actionBar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onResume() {
        super.onResume()
        // retry loading when coming back after a failed load
        if (isResumedAfterPause && agreementError != null && _agreement == null) {
            loadAgreement()
        }
    }

    override fun onPause() {
        // Set before the first resume after a pause, so [onResume] can skip the initial start.
        isResumedAfterPause = true
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This can be null when the last load failed or has not finished. The restore then finds
        // no agreement and reloads from the intent extras.
        outState.putParcelable(SAVED_INSTANCE_STATE_AGREEMENT, _agreement)
    }

    private var agreementError: Throwable? = null

    /**
     * Must be called when loading of the agreement is to be started. It can be used by subclasses to dispatch loading triggered by UI interaction.
     */
    protected fun loadAgreement() {
        Timber.d("loadAgreement %d", rentalId)
        // Shows the progress view and hides any previous error view before each attempt, including
        // retries from the error view.
        this.setContentVisible(false)
        execute({ loadAgreement(repository, rentalId) }, { dispatchLoadingSuccess(it) }, { dispatchLoadingError(it) })
    }

    /**
     * Must be called when loading of agreement has succeeded. It can be used by subclasses to dispatch loading themselves instead of using [loadAgreement].
     */
    protected fun dispatchLoadingSuccess(agreement: Agreement, savedInstanceState: Bundle? = null) {
        // The error is cleared first, so a later [onResume] does not retry a load that has
        // succeeded.
        agreementError = null
        _agreement = agreement
        // [onLoadingSuccess] runs before the content is shown and before [bindAgreement].
        onLoadingSuccess(agreement)
        setContentVisible(true)
        bindAgreement(agreement, savedInstanceState)
    }

    /**
     * Must be called when loading of agreement has failed. It can be used by subclasses to dispatch loading themselves instead of using [loadAgreement].
     */
    fun dispatchLoadingError(agreementError: Throwable) {
        this.agreementError = agreementError
        // Clearing the agreement makes [agreement] throw and stops a stale agreement from being
        // saved.
        _agreement = null
        bindError(agreementError)
        onLoadingError(agreementError)
    }

    private fun bindError(e: Throwable) {
        Timber.e(e)

        trackTimeFrameError(e)

        // Logging and tracking still run while finishing. Only the view changes are skipped.
        if (isFinishing) return

        errorView.bindError(e) {
            loadAgreement()
        }
        errorView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
        fragmentContent.visibility = View.GONE
        bottomBar.visibility = View.GONE
        // This pops every back stack entry, so no fragment pushed for the failed agreement stays
        // on top of the error view.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun trackTimeFrameError(e: Throwable) {
        if (e is ServerException && "not_in_rental_timeframe" == e.code) {
            AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkin/timeframe_error", rentalId, agreementType)
        }
    }

    protected fun setContentVisible(visible: Boolean) {
        fragmentContent.visibility = if (visible) View.VISIBLE else View.GONE
        progressView.visibility = if (visible) View.GONE else View.VISIBLE
        // The error view is hidden in both cases. Only [bindError] shows it.
        errorView.visibility = View.GONE
    }

    override fun logI(message: String) {
        Timber.i(message, logAttributes)
    }

    override fun logW(message: String) {
        Timber.w(message, logAttributes)
    }

    /**
     * @return the current attached fragment (may be null)
     */
    fun getCurrentFragment(): AbstractAgreementFragment? =
            supportFragmentManager.fragments.getOrNull(0) as? AbstractAgreementFragment

    override fun setPrimaryButton(@StringRes textId: Int, @DrawableRes iconId: Int) {
        primaryButton.setText(textId)
        primaryButton.setIconResource(iconId)
        primaryButton.visibility = View.VISIBLE
        // Each button setter re-enables both buttons and shows the bar, undoing an earlier
        // [setButtonsEnabled] (false).
        setButtonsEnabled(true)
        setButtonBarVisible(true)
    }

    override fun setPrimaryButton(buttonItem: ButtonItem) {
        primaryButton.setItem(buttonItem)
        primaryButton.visibility = View.VISIBLE
        setButtonsEnabled(true)
        setButtonBarVisible(true)
    }

    override fun setPrimaryButtonEnabled(enable: Boolean) {
        primaryButton.isEnabled = enable
    }

    override fun setSecondaryButton(@StringRes textId: Int) {
        secondaryButton.setText(textId)
        secondaryButton.visibility = View.VISIBLE
        setButtonsEnabled(true)
        setButtonBarVisible(true)
    }

    override fun setSecondaryButton(@StringRes textId: Int, @DrawableRes iconId: Int) {
        secondaryButton.setText(textId)
        secondaryButton.setIconResource(iconId)
        secondaryButton.visibility = View.VISIBLE
        setButtonsEnabled(true)
        setButtonBarVisible(true)
    }

    override fun setSecondaryButton(buttonItem: ButtonItem) {
        secondaryButton.setItem(buttonItem)
        secondaryButton.visibility = View.VISIBLE
        setButtonsEnabled(true)
        setButtonBarVisible(true)
    }

    override fun hideSecondaryButton() {
        secondaryButton.visibility = View.GONE
    }

    @SuppressLint("PrivateResource")
    override fun showFooterInstruction(@StringRes textId: Int, configuration: IconConfiguration?) {
        instructionBasicView.setText(textId)
        configuration?.let {
            configuration.iconResId?.let { iconResId -> instructionBasicView.setIcon(iconResId) }
        }
        instructionBasicView.visibility = View.VISIBLE
    }

    override fun hideFooterInstruction() {
        instructionBasicView.visibility = View.GONE
    }

    override fun setButtonBarVisible(isVisible: Boolean) {
        (bottomBar.parent as android.view.ViewGroup).layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
        bottomBar.visibility = if (isVisible) View.VISIBLE else View.GONE
        (bottomBar.parent as android.view.ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING)
    }

    override fun setNavigationVisible(visible: Boolean) {
        // INVISIBLE keeps the bars' layout space, so the content does not shift when navigation is
        // hidden.
        appBarLayout.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        bottomBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun flattenToolbar() {
        appBarLayout.isSelected = true
        // Skips the state-list animation so the selected state applies at once.
        appBarLayout.stateListAnimator.jumpToCurrentState()
        appBarLayout.background = null
        progressHeaderToolbar.setProgressBarVisible(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun setTopAppBarTitle(title: String) {
        supportActionBar?.title = title
    }

    override fun setButtonsEnabled(enabled: Boolean) {
        primaryButton.isEnabled = enabled
        secondaryButton.isEnabled = enabled
    }

    companion object {

        const val ARGUMENT_RENTAL_ID = "AbstractAgreementActivity.RENTAL_ID"
        const val ARGUMENT_AGREEMENT_TYPE = "AbstractAgreementActivity.AGREEMENT_TYPE"

        private const val SAVED_INSTANCE_STATE_AGREEMENT = "AbstractAgreementActivity.AGREEMENT"

        /**
         * The agreement type is passed by name, matching the AgreementType.valueOf parse in
         * [onCreate].
         */
        fun create(context: Context,
                   agreementActivityClass: Class<out AbstractAgreementActivity>,
                   rentalId: Long,
                   agreementType: AgreementType): Intent = Intent(context, agreementActivityClass)
                .putExtra(ARGUMENT_RENTAL_ID, rentalId)
                .putExtra(ARGUMENT_AGREEMENT_TYPE, agreementType.name)
    }
}
