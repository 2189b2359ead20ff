/*
 * Drives a multi-step rental agreement screen for one rental. It restores or loads the agreement,
 * picks a check-in, check-out or completed delegate from the agreement's state, and exposes three
 * Compose state holders (content, top bar and sticky footer) that the screen reads. Loading runs
 * in viewModelScope: it reads the stored agreement, always fetches a new one, keeps whichever wins
 * the comparison and then binds the delegate. The public setters change buttons, instructions,
 * progress and actions, and navigation calls are forwarded to the delegate, so navigation needs a
 * successful load first. The current agreement is also written to saved state so it survives
 * process death.
 */
package com.syvafen.android.presentation.rental.agreement.viewmodel

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.mutableStateOf
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.model.rental.agreement.State
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.presentation.rental.agreement.RentalAgreementActivity
import com.syvafen.android.presentation.rental.agreement.checkin.CheckinAgreementActivityDelegate
import com.syvafen.android.presentation.rental.agreement.checkout.CheckoutAgreementActivityDelegate
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.completed.CompletedAgreementActivityDelegate
import com.syvafen.android.utils.classNameOrDefault
import com.syvafen.android.utils.deletePhotos
import com.syvafen.android.utils.execute
import com.syvafen.android.utils.VibratorUtils
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.timber.Timber
import kotlinx.coroutines.launch

class AgreementViewModel(
    savedStateHandle: SavedStateHandle,
    private val agreementRepository: RentalAgreementRepository,
) : ViewModel() {
    /**
     * Set only after loadAgreement succeeds and null before that; the navigation methods below
     * dereference it with !!.
     */
    var activityDelegate: AgreementActivityDelegate? = null

    /**
     * Compose snapshot state: each setter replaces the whole immutable value, and reads go through
     * the getters below, so a change recomposes whatever read them.
     */
    private val stickyFooterUiStateHolder = mutableStateOf(StickyFooterState())
    private val topBarUiStateHolder = mutableStateOf(TopBarState())
    private val contentUiStateHolder = mutableStateOf(ContentState())

    var rentalId: Long
    var agreementType: AgreementType
    /**
     * Lazy so the map is built on the first log call, after init has assigned rentalId; every log
     * call shares this map, and the two-argument logI merges it into the caller's map.
     */
    private val logAttributes: MutableMap<String, Any> by lazy { mutableMapOf("rental_id" to rentalId) }

    /**
     * Restored from saved state in init, replaced by loads and saves, and cleared by
     * resetAgreement.
     */
    var agreement: Agreement? = null

    init {
        // Both keys must be present in the saved state; a missing one throws a
        // NullPointerException and the ViewModel is not created.
        rentalId = savedStateHandle["rental_id"]!!
        agreementType = savedStateHandle["agreement_type"]!!
        // A restored agreement is available at once, before loading completes, and is overwritten
        // when loadAgreement succeeds.
        savedStateHandle.get<Bundle?>("agreement")?.let {
            val agreement = try {
                // From API 33 the typed getParcelable is used; if it throws, the catch falls back
                // to the untyped deprecated call with a safe cast, which gives null on a type
                // mismatch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelable("agreement", Agreement::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    it.getParcelable("agreement") as? Agreement
                }
            } catch (error: Throwable) {
                Timber.e(error, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                it.getParcelable("agreement") as? Agreement
            }
            this.agreement = agreement
        }
        // The provider runs whenever state is saved and reads the property at that moment; with no
        // agreement it writes an empty Bundle, which the restore step above turns into null.
        savedStateHandle.setSavedStateProvider("agreement") {
            agreement?.let {
                bundleOf("agreement" to it)
            } ?: Bundle()
        }
        // Loading starts as soon as the ViewModel is created.
        loadAgreement()
    }

    /**
     * Defaults describe a visible bar with a close navigation icon and no title, progress or
     * actions.
     */
    @Immutable
    data class TopBarState(
        @ColorRes val statusBarColor: Int? = null,
        val progress: Float? = null,
        val title: String? = null,
        val navigationType: NavigationType? = NavigationType.CLOSE,
        val isVisible: Boolean = true,
        val actions: Set<ActionMenuItem> = HashSet(),
    )

    data class InstructionState(
        val text: String? = null,
        val icon: IconConfiguration? = null,
        val visible: Boolean = false,
    )

    /**
     * isEnabled defaults to true, so a setter that builds a fresh ButtonState re-enables the
     * button and drops any earlier buttonItem.
     */
    data class ButtonState(
        val text: String? = null,
        @DrawableRes val iconResId: Int? = null,
        val visible: Boolean = false,
        val buttonItem: ButtonItem? = null,
        val isEnabled: Boolean = true,
    )

    /**
     * Defaults describe a hidden footer; the button setters switch isVisible to true.
     */
    @Immutable
    data class StickyFooterState(
        val primaryButtonState: ButtonState = ButtonState(),
        val secondaryButtonState: ButtonState = ButtonState(),
        val instructionState: InstructionState = InstructionState(),
        val error: Throwable? = null,
        val isVisible: Boolean = false,
    )

    /**
     * backwardAnimation stays null until the first moveTo, which stores its backward flag here
     * together with the fragment.
     */
    @Immutable
    data class ContentState(
        val isLoading: Boolean = false,
        val error: Throwable? = null,
        val fragment: AbstractAgreementFragment? = null,
        val backwardAnimation: Boolean? = null,
    )

    val contentUiState: ContentState
        get() = contentUiStateHolder.value

    val stickyFooterUiState: StickyFooterState
        get() = stickyFooterUiStateHolder.value

    val topBarUiState: TopBarState
        get() = topBarUiStateHolder.value

    /**
     * Shows loading, then in the background loads the stored agreement and reconciles it with the
     * server copy through fetchAndCompare. On success the result becomes agreement, and a new
     * delegate is chosen from its state and bound. The delegate is stored only after bindAgreement
     * returns, so during binding activityDelegate still holds the previous value, which is null on
     * the first load. On failure the error is shown, and the previous agreement and delegate are
     * kept.
     */
    fun loadAgreement() {
        logI("loadAgreement")
        setContentUiState(contentUiState.copy(isLoading = true))
        viewModelScope.execute(
            doAsync = {
                val offline = agreementRepository.loadAgreement(rentalId)
                agreementRepository.fetchAndCompare(rentalId, offline)
            },
            onSuccess = {
                setContentUiState(contentUiState.copy(isLoading = false, error = null))

                agreement = it
                val activityDelegate = getActivityDelegate(it)
                Timber.d("bindAgreement from delegate $activityDelegate")
                activityDelegate.bindAgreement(it)
                this.activityDelegate = activityDelegate
            },
            onError = {
                setContentUiState(contentUiState.copy(isLoading = false, error = it))
            },
        )
    }

    private fun setContentUiState(uiState: ContentState) {
        contentUiStateHolder.value = uiState
    }

    private fun setStickyFooterUiState(uiState: StickyFooterState) {
        stickyFooterUiStateHolder.value = uiState
    }

    private fun setTopBarUiState(uiState: TopBarState) {
        topBarUiStateHolder.value = uiState
    }

    /**
     * Always fetches a new agreement. The stored one is kept only when it exists, its plate number
     * matches the fetched one, and the fetched state is not posteriorTo the stored state. Example:
     * if the plates match and posteriorTo returns false, the stored agreement is returned
     * unchanged. If the plates differ, the stored photos are deleted and the fetched agreement is
     * saved and returned, even when the stored one is further along.
     */
    private suspend fun RentalAgreementRepository.fetchAndCompare(
        rentalId: Long,
        offline: Agreement?,
    ): Agreement {
        logI("fetchAndCompare $rentalId $offline")

        val online = newAgreement(rentalId, agreementType)

        val onlineState = online.state
        val onlineCarPlateNumber = online.rental.car.plateNumber
        val offlineCarPlateNumber = offline?.rental?.car?.plateNumber
        // if we have an offline agreement and that this agreement is not less complete than
        // the one we have fetched from the server, use it
        return if (
            offline == null ||
            onlineState.posteriorTo(offline.state) ||
            offlineCarPlateNumber != onlineCarPlateNumber
        ) {
            // if car plate number don't match delete previous photos
            if (offlineCarPlateNumber != onlineCarPlateNumber && offline != null) {
                offline.deletePhotos()
            }
            logI("Using new agreement")
            // Inside this extension, saveAgreement resolves to the repository's method rather than
            // the ViewModel's, so agreement is not assigned here; loadAgreement's onSuccess does
            // that.
            saveAgreement(online)
        } else {
            logI("Using local agreement")
            offline
        }
    }

    /**
     * Builds a fresh ButtonState, so any stored buttonItem is dropped and the button is
     * re-enabled; the footer is made visible.
     */
    fun setPrimaryButton(context: Context, @StringRes textRes: Int, @DrawableRes iconRes: Int) {
        logI("setPrimaryButton ${context.getString(textRes)} for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                primaryButtonState = ButtonState(context.getString(textRes), iconRes, visible = true),
                isVisible = true,
            ),
        )
    }

    /**
     * Keeps the ButtonItem itself, although onFooterPrimaryClick does not pass it to the fragment.
     */
    fun setPrimaryButton(buttonItem: ButtonItem) {
        logI("setPrimaryButton $buttonItem for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                primaryButtonState = ButtonState(
                    buttonItem.title,
                    buttonItem.iconResId,
                    visible = true,
                    buttonItem = buttonItem,
                ),
                isVisible = true,
            ),
        )
    }

    /**
     * The stored buttonItem is what onFooterSecondaryClick hands to the fragment.
     */
    fun setSecondaryButton(buttonItem: ButtonItem) {
        logI("setSecondaryButton $buttonItem for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                secondaryButtonState = ButtonState(
                    buttonItem.title,
                    buttonItem.iconResId,
                    visible = true,
                    buttonItem = buttonItem,
                ),
                isVisible = true,
            ),
        )
    }

    fun setSecondaryButton(
        context: Context,
        @StringRes textRes: Int,
        @DrawableRes iconRes: Int,
    ) {
        logI("setSecondaryButton ${context.getString(textRes)} with icon for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                secondaryButtonState = ButtonState(
                    context.getString(textRes),
                    iconRes,
                    visible = true,
                ),
                isVisible = true,
            ),
        )
    }

    /**
     * Unlike the other overloads, this copies the current secondary state, so its icon, buttonItem
     * and enabled flag are kept and only the text and visibility change.
     */
    fun setSecondaryButton(context: Context, @StringRes textRes: Int) {
        logI("setSecondaryButton ${context.getString(textRes)} for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                secondaryButtonState = stickyFooterUiState.secondaryButtonState.copy(
                    text = context.getString(textRes),
                    visible = true,
                ),
                isVisible = true,
            ),
        )
    }

    /**
     * Only the button is hidden; the footer's own isVisible is left as it is.
     */
    fun hideSecondaryButton() {
        logI("hideSecondaryButton for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                secondaryButtonState = stickyFooterUiState.secondaryButtonState.copy(
                    visible = false,
                ),
            ),
        )
    }

    /**
     * Sets the instruction's text, icon and visibility but not the footer's isVisible, so the
     * instruction stays unseen while the footer is hidden; a null icon clears any earlier icon.
     */
    fun showFooterInstruction(
        context: Context,
        @StringRes textRes: Int,
        icon: IconConfiguration? = null,
    ) {
        logI("showFooterInstruction for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                instructionState = stickyFooterUiState.instructionState.copy(
                    text = context.getString(textRes),
                    icon = icon,
                    visible = true,
                ),
            ),
        )
    }

    fun hideFooterInstruction() {
        logI("hideFooterInstruction for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                instructionState = stickyFooterUiState.instructionState.copy(
                    visible = false,
                ),
            ),
        )
    }

    fun setStickyFooterVisible(visible: Boolean) {
        logI("setStickyFooterVisible $visible for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(stickyFooterUiState.copy(isVisible = visible))
    }

    fun setTopAppBarVisible(visible: Boolean) {
        logI("setTopAppBarVisible $visible for ${contentUiState.fragment.classNameOrDefault()}")
        setTopBarUiState(topBarUiState.copy(isVisible = visible))
    }

    /**
     * Hides the footer and reduces the top bar to a bare visible bar with no progress, title or
     * navigation icon.
     */
    fun endOfFlow() {
        logI("endOfFlow")
        setStickyFooterUiState(stickyFooterUiState.copy(isVisible = false))
        setTopBarUiState(topBarUiState.copy(progress = null, title = null, navigationType = null, isVisible = true))
    }

    fun setButtonsEnabled(enabled: Boolean) {
        logI("setButtonsEnabled $enabled for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                primaryButtonState = stickyFooterUiState.primaryButtonState.copy(isEnabled = enabled),
                secondaryButtonState = stickyFooterUiState.secondaryButtonState.copy(isEnabled = enabled),
            ),
        )
    }

    fun setPrimaryButtonEnabled(enabled: Boolean) {
        logI("setPrimaryButtonEnabled $enabled for ${contentUiState.fragment.classNameOrDefault()}")
        setStickyFooterUiState(
            stickyFooterUiState.copy(
                primaryButtonState = stickyFooterUiState.primaryButtonState.copy(isEnabled = enabled),
            ),
        )
    }

    /**
     * Restores the top bar to its base look: background status bar color, close icon, visible and
     * no actions; title and progress are left untouched.
     */
    fun resetTopAppBarActions() {
        logI("resetTopAppBarActions for ${contentUiState.fragment.classNameOrDefault()}")
        setTopBarUiState(
            topBarUiState.copy(
                statusBarColor = com.zalnorex.voiturelib.R.color.background_primary,
                navigationType = NavigationType.CLOSE,
                isVisible = true,
                actions = HashSet(),
            ),
        )
    }

    /**
     * The in-memory reset runs first and synchronously, so the screen shows loading at once. The
     * coroutine then deletes the stored agreement before reloading, so the reload reads storage
     * after the deletion. activityDelegate is not cleared and still points to the old delegate
     * until the reload succeeds.
     */
    fun resetAgreement() {
        logI("resetAgreement for ${contentUiState.fragment.classNameOrDefault()}")
        resetTopAppBarActions()
        agreement = null
        setContentUiState(ContentState(isLoading = true))
        setStickyFooterUiState(StickyFooterState())
        viewModelScope.launch {
            agreementRepository.deleteAgreement(rentalId)
            resetTopBarAction()
            loadAgreement()
        }
    }

    /**
     * Requires a successful load: before that, activityDelegate is null and the !! throws.
     */
    fun moveToNext() {
        logI("moveToNext for ${contentUiState.fragment.classNameOrDefault()}")
        activityDelegate!!.moveToNext()
    }

    /**
     * With force, doMoveToPrevious is called directly; otherwise the delegate's moveToPrevious
     * handles it. Both paths need a loaded delegate.
     */
    fun moveToPrevious(force: Boolean) {
        logI("moveToPrevious force=$force for ${contentUiState.fragment.classNameOrDefault()}")
        if (force) {
            activityDelegate!!.doMoveToPrevious()
        } else {
            activityDelegate!!.moveToPrevious()
        }
    }

    /**
     * Updates the in-memory copy before persisting, then calls onSaved synchronously once the
     * repository call returns.
     */
    fun saveAgreement(agreement: Agreement, onSaved: (() -> Unit)? = null) {
        logI("saveAgreement $agreement for ${contentUiState.fragment.classNameOrDefault()}")
        this.agreement = agreement
        agreementRepository.saveAgreement(agreement)
        onSaved?.invoke()
    }

    /**
     * Does nothing when no agreement or fragment is present, or when the fragment's assemble
     * returns null; otherwise the assembled result replaces and persists the agreement.
     */
    fun assembleAndSave() {
        val localAgreement = agreement ?: return
        val fragment = contentUiState.fragment ?: return
        fragment.assemble(localAgreement)?.also {
            saveAgreement(it)
        }
    }

    /**
     * The from and to class names are added to this log entry's attributes alongside the rental
     * attributes.
     */
    fun moveTo(fragment: AbstractAgreementFragment, backward: Boolean = false) {
        val fromClassName = contentUiState.fragment.classNameOrDefault()
        val toClassName = fragment.classNameOrDefault()
        logI("Moving from to $fromClassName to $toClassName (backward = $backward)", mutableMapOf("from" to fromClassName, "to" to toClassName))
        setContentUiState(contentUiState.copy(fragment = fragment, backwardAnimation = backward))
    }

    /**
     * Gives current/total as a fraction: for 3 of 4, 300/4 = 75, then 0.75. With total 0 the float
     * division gives Infinity, or NaN when current is also 0. The bar is also made visible.
     */
    fun setProgress(current: Int, total: Int) {
        val progress = (current * 100f / total) / 100f
        logI("Setting progress from ${topBarUiState.progress} to $progress")
        setTopBarUiState(topBarUiState.copy(progress = progress, isVisible = true))
    }

    /**
     * A new HashSet is built so the state receives a new value; an action equal to one already
     * present is not added twice.
     */
    fun addTopBarAction(actionMenuItem: ActionMenuItem) {
        val className = contentUiState.fragment.classNameOrDefault()
        logI("Adding topBar action $actionMenuItem for $className")
        setTopBarUiState(
            topBarUiState.copy(
                isVisible = true,
                actions = HashSet<ActionMenuItem>().apply {
                    addAll(topBarUiState.actions)
                    add(actionMenuItem)
                },
            ),
        )
    }

    fun setStatusBarColor(@ColorRes color: Int) {
        setTopBarUiState(topBarUiState.copy(statusBarColor = color))
    }

    fun onFooterPrimaryClick() {
        logI("onPrimaryButtonClick for ${contentUiState.fragment.classNameOrDefault()}")
        // Click handling belongs to the current fragment; with no fragment the click is ignored.
        contentUiState.fragment?.onPrimaryButtonClick()
    }

    fun onFooterSecondaryClick() {
        logI("onFooterSecondaryButtonClick for ${contentUiState.fragment.classNameOrDefault()}")
        contentUiState.fragment?.onSecondaryButtonClick(stickyFooterUiState.secondaryButtonState.buttonItem)
    }

    /**
     * Maps each State to its delegate, each built with this ViewModel and agreementType; a null
     * agreement throws IllegalStateException.
     */
    private fun getActivityDelegate(agreement: Agreement?): AgreementActivityDelegate {
        if (null == agreement) {
            throw IllegalStateException("Can't get a delegate with null agreement")
        }
        logI("getActivityDelegate for ${agreement.state}")
        return when (agreement.state) {
            State.CHECKIN -> CheckinAgreementActivityDelegate(this, agreementType)
            State.CHECKOUT -> CheckoutAgreementActivityDelegate(this, agreementType)
            State.COMPLETED -> CompletedAgreementActivityDelegate(this, agreementType)
        }
    }

    private fun resetTopBarAction() {
        logI("resetTopBarAction")
        setTopBarUiState(topBarUiState.copy(actions = HashSet()))
    }

    fun setTopAppBarTitle(title: String) {
        logI("setTopAppBarTitle $title")
        setTopBarUiState(topBarUiState.copy(title = title))
    }

    fun logI(message: String) {
        Timber.i(message, logAttributes)
    }

    /**
     * Mutates the caller's map by adding the rental attributes, which overwrite any key with the
     * same name.
     */
    fun logI(message: String, otherAttributes: MutableMap<String, Any>) {
        Timber.i(message, otherAttributes.apply { putAll(logAttributes) })
    }

    fun logW(message: String) {
        Timber.w(message, logAttributes)
    }

    fun logE(message: String, error: Throwable) {
        Timber.e(error, message, logAttributes)
    }

    /**
     * False when no agreement or delegate is loaded, or when the delegate yields null.
     */
    fun isIncompleteNotificationEnabled(): Boolean {
        return agreement?.let {
            activityDelegate?.isIncompleteNotificationEnabled(it)
        } ?: false
    }

    /**
     * Needs a loaded delegate and both of its string resource ids; if either id is null, no
     * notification is shown and there is no vibration. The notification's intent reopens
     * RentalAgreementActivity for this rental and agreement type.
     */
    fun displayIncompleteCheckinNotification(context: Context) {
        val delegate = activityDelegate ?: return
        val intent = RentalAgreementActivity.create(context, rentalId, agreementType)
        val title = delegate.incompleteNotificationTitle
        val text = delegate.incompleteNotificationText
        if (title != null && text != null) {
            NotificationController(context).showNotification(
                context.getString(title),
                context.getString(text),
                NotificationController.Channel.DEFAULT,
                NotificationController.Group.RENTAL,
                rentalId,
                intent,
            )
            with(VibratorUtils) { context.vibrateForReminder() }
        }
    }

    /**
     * Null means nothing is loaded yet, which is distinct from false.
     */
    fun isCompleted(): Boolean? {
        return agreement?.let {
            activityDelegate?.isCompleted(it)
        }
    }

    /**
     * A restored agreement alone is not enough, because the delegate exists only after a
     * successful load.
     */
    fun isReady(): Boolean {
        return agreement != null && activityDelegate != null
    }
}
