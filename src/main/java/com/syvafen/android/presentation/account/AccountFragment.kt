package com.syvafen.android.presentation.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.syvafen.android.data.model.menu.UserMenu
import com.syvafen.android.data.repository.RateAppRepository
import com.syvafen.android.data.repository.SearchRepository
import com.syvafen.android.data.repository.UserRepository
import com.syvafen.android.data.repository.UserRoleRepository
import com.syvafen.android.helper.StateHelper
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.BaseComposeFragment
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.account.composable.LoggedInAccountScreen
import com.syvafen.android.presentation.account.composable.LoggedOutAccountScreen
import com.syvafen.android.presentation.rate.RateThisApp
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.timber.Timber
import java.util.Locale

/**
 * Tab 4 of [MainActivity]: the account menus of a logged-in user (profile, payments, car keys,
 * role switch, help, rate the app, referral, log out), or the logged-out card. Rebound on resume
 * and whenever the session logs in or out; the server's user menu (users/menu) adds the callout
 * and the badges.
 */
class AccountFragment : BaseComposeFragment(), SessionManager.SessionListener, LogOutCallback {

    private lateinit var sessionManager: SessionManager
    private lateinit var userRoleRepository: UserRoleRepository
    private lateinit var rateAppRepository: RateAppRepository
    private lateinit var stateHelper: StateHelper

    private var isLoggedIn by mutableStateOf(false)
    private var viewState by mutableStateOf(LoggedInAccountViewState())

    /** Set by [MainActivity] from the user meta (offline-manageable cars). */
    private var hasOfflineManageableCars = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager.getInstance()
        userRoleRepository = UserRoleRepository(requireContext())
        rateAppRepository = RateAppRepository(requireContext())
        stateHelper = StateHelper(requireContext())
        // What MainActivity kept from the user meta before this tab was first opened.
        hasOfflineManageableCars = stateHelper.isCarManageableItemVisible
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager.registerListener(this)

        setContent {
            CobaltTheme {
                if (isLoggedIn) {
                    LoggedInAccountScreen(
                        viewState = viewState,
                        onRateTheAppClick = ::onRateTheAppClick,
                        onSwitchRoleClick = ::onSwitchRoleClick,
                        logOutCallback = this
                    )
                } else {
                    LoggedOutAccountScreen()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.sendView("/more")
        // Session, role and reminders may have changed on other screens.
        bind()
    }

    override fun onDestroyView() {
        sessionManager.unregisterListener(this)
        super.onDestroyView()
    }

    /**
     * Called by [MainActivity] when the user meta says whether the owner's cars can be managed
     * offline (the car keys entry).
     */
    fun updateOwnerCarKeysManagement(hasOfflineManageableCars: Boolean) {
        this.hasOfflineManageableCars = hasOfflineManageableCars
        viewState = viewState.copy(isCarKeysVisible = hasOfflineManageableCars)
    }

    private fun bind() {
        isLoggedIn = sessionManager.isLoggedIn
        if (!isLoggedIn) return

        val isOwner = stateHelper.isOwner
        viewState = viewState.copy(
            isPaymentSettingsVisible = isOwner,
            // Payment methods are not offered in German.
            isPaymentMethodVisible = "de" != Locale.getDefault().language,
            isCarKeysVisible = hasOfflineManageableCars,
            isSwitchRoleVisible = isOwner,
            isOwnerRole = userRoleRepository.isOwnerRole(),
            isBannerVisible = !isOwner,
            isRateBadgeVisible = rateAppRepository.getReminder()
        )
        loadUserMenu()
    }

    private fun loadUserMenu() {
        val repository = UserRepository(requireContext())
        execute(
            doAsync = { repository.getUserMenu() },
            onSuccess = ::bindUserMenu,
            onError = { error -> Timber.e(error, "Error while loading the user menu") }
        )
    }

    private fun bindUserMenu(userMenu: UserMenu) {
        viewState = viewState.copy(
            isCalloutVisible = userMenu.isProfileVerificationAdvertised && userMenu.profileVerificationItem != null,
            calloutItem = userMenu.profileVerificationItem,
            isProfileVerifiedTagVisible = userMenu.isProfileVerified == true,
            isPaymentSettingsBadgeVisible = userMenu.isPaymentSettingsAdvertised
        )
    }

    private fun onRateTheAppClick() {
        AnalyticsUtils.sendView("/share/rate")
        // The reminder is answered: the badge goes.
        rateAppRepository.setReminder(false)
        viewState = viewState.copy(isRateBadgeVisible = false)
        RateThisApp(requireActivity()).rateApp()
    }

    /**
     * Goes through [MainActivity]'s role shortcut, which stores the role and rebinds the
     * navigation.
     */
    private fun onSwitchRoleClick(isOwnerRole: Boolean) {
        val intent = Intent(requireContext(), MainActivity::class.java)
            .setAction(if (isOwnerRole) "ACTION_OWNER_ROLE" else "ACTION_DRIVER_ROLE")
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        viewState = viewState.copy(isOwnerRole = isOwnerRole)
    }

    override fun onRequestLogOut() {
        viewState = viewState.copy(isLogOutDialogVisible = true)
    }

    override fun onDialogDismiss() {
        viewState = viewState.copy(isLogOutDialogVisible = false)
    }

    /**
     * The saved search is reset with the session, as a new user starts a new search.
     */
    override fun onDialogPositiveClick() {
        viewState = viewState.copy(isLogOutDialogVisible = false)
        SearchRepository(requireContext()).shouldResetSearch = true
        sessionManager.logOut(requireContext())
    }

    override fun onSessionLogIn() {
        if (!isAdded) return
        bind()
    }

    override fun onSessionLogOut() {
        if (!isAdded) return
        viewState = LoggedInAccountViewState()
        bind()
    }
}
