/*
 * Hosts the app's bottom-navigation tabs and routes everything that decides which tab is shown.
 * Each tab is a fragment kept in the FragmentManager under its class name. Selecting a tab goes
 * through onNavigationItemSelected, then showFragment, then switchFragment, which hides the old
 * fragment and shows or adds the new one. onCreate builds the dependencies. onPostCreate then
 * applies any launcher shortcut, binds the menu, and picks the saved tab, onboarding or a deep
 * link. Session login and logout events trigger loadUserMeta, which rebinds the menu for the
 * user's role, sets badges and shows verification prompts. Deep links arriving through onNewIntent
 * are routed by URI path.
 */
package com.syvafen.android.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.activity.addCallback
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.session.SignUpActivity
import com.syvafen.android.controller.BackButtonController
import com.syvafen.android.data.model.onboarding.AppSwitchImportedData
import com.syvafen.android.data.repository.AppSwitchImportedDataRepository
import com.syvafen.android.data.repository.OnboardingRepository
import com.syvafen.android.data.repository.OwnerSurveyRepository
import com.syvafen.android.data.repository.RateAppRepository
import com.syvafen.android.data.repository.UserRepository
import com.syvafen.android.data.repository.UserRoleRepository
import com.syvafen.android.domain.braze.BrazeInAppManager
import com.syvafen.android.domain.common.PermissionUtils
import com.syvafen.android.domain.survey.OwnerSurveyController
import com.syvafen.android.fragment.Focusable
import com.syvafen.android.fragment.match.MatchIndexFragment
import com.syvafen.android.fragment.session.AbstractSessionFragment
import com.syvafen.android.helper.StateHelper
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.account.AccountFragment
import com.syvafen.android.presentation.announcement.AnnouncementController
import com.syvafen.android.presentation.announcement.AnnouncementMediumBrazeFragment
import com.syvafen.android.presentation.car.CarIndexFragment
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.faceverification.request.FaceVerificationRequestBottomSheetActivity
import com.syvafen.android.presentation.onboarding.AppOnboardingActivity
import com.syvafen.android.presentation.onboarding.AppSwitchOnboardingActivity
import com.syvafen.android.presentation.owner.PerformanceDashboardFragment
import com.syvafen.android.presentation.owner.onboarding.OwnerLandingFragment
import com.syvafen.android.presentation.profileverification.ProfileVerificationDialogFragment
import com.syvafen.android.presentation.rental.RentalIndexFragment
import com.syvafen.android.presentation.rental.secondarydrivers.SecondaryDriverAcceptDialogFragment
import com.syvafen.android.presentation.search.SearchFragment
import com.syvafen.android.presentation.survey.owner.OwnerSurveySource
import com.syvafen.android.utils.BottomNavigationUtils
import com.syvafen.android.utils.InAppUpdateChecker
import com.syvafen.android.utils.ShortcutHelper
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber.Forest.d
import com.raltatia.timber.Timber.Forest.e
import com.raltatia.timber.Timber.Forest.i
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

/**
 * The activity is its own tab listener, so setting selectedItemId in moveToFragment,
 * bindNavigation or setBottomNavigationSelectedItemId ends up in onNavigationItemSelected.
 */
class MainActivity : BaseActivity(),
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Contract for tab fragments that use the shared FAB. bindFab asks showMainFab each time the
     * fragment is shown, and FAB clicks go to the fragment under currentTag.
     */
    interface MainFabInterface {

        fun onMainFabClick()

        fun showMainFab(): Boolean
    }

    companion object {

        /**
         * Saved-state key that keeps the one-dialog-per-activity guard across recreation.
         */
        private const val PROFILE_VERIFICATION_DIALOG_SHOWN =
            "MainActivity.PROFILE_VERIFICATION_DIALOG_SHOWN"
        /**
         * Saved-state key for currentTag, so the fragment that was visible can still be found and
         * hidden after recreation.
         */
        private const val CURRENT_FRAGMENT_TAG = "MainActivity.CURRENT_FRAGMENT_TAG"

        /**
         * Maps a tab index to its menu id for moveToFragment. The order must match the indices
         * passed to showFragment, e.g. index 3 is navigation_your_cars, which shows
         * CarIndexFragment.
         */
        private val fragmentsIds = intArrayOf(
            R.id.navigation_search,
            R.id.navigation_matches,
            R.id.navigation_rentals,
            R.id.navigation_your_cars,
            R.id.navigation_more,
            R.id.navigation_performance,
            R.id.navigation_owner_landing
        )

        /**
         * The URL becomes the intent data, which onPostCreate or onNewIntent hands to
         * handleDeepLinkIntent to route by path.
         */
        fun create(context: Context, syvafenUrl: String, newTask: Boolean = false, fromDeeplink: Boolean = false, clearTop: Boolean = false) =
            Intent(context, MainActivity::class.java).apply {
                data = Uri.parse(syvafenUrl)
                if (newTask) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (clearTop) addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
    }

    /**
     * Assigned in onCreate, so reading it earlier throws; it decides owner versus driver
     * navigation together with stateHelper.isOwner.
     */
    internal lateinit var userRoleRepository: UserRoleRepository
    internal lateinit var announcementController: AnnouncementController
    /**
     * One FAB shared by all tabs; bindFab sets its visibility for each fragment shown.
     */
    private val fab: FloatingActionButton by bind(R.id.fab)
    internal val bottomNavigationView: BottomNavigationView by bind(R.id.bottom_navigation)

    private lateinit var sessionManager: SessionManager

    private lateinit var stateHelper: StateHelper

    private lateinit var onboardingRepository: OnboardingRepository
    private lateinit var ownerSurveyRepository: OwnerSurveyRepository

    /**
     * Last value received from user metadata through dispatchOfflineManageableCars.
     */
    private var hasOfflineManageableCars: Boolean = false

    /**
     * Set on the first call to showProfileVerificationDialog, so at most one profile verification
     * dialog is shown per activity instance, even across recreation.
     */
    private var profileVerificationDialogShown: Boolean = false

    /**
     * Session state as this activity last saw it, so the login work in sessionListener runs once
     * for each logged-out to logged-in change.
     */
    private var isLoggedIn: Boolean = false

    /**
     * Created in onCreate and registered only between onResume and onPause, so the modal is added
     * only while the activity is in the foreground.
     */
    private lateinit var brazeInAppModalReceiver: BrazeInAppModalBroadcastReceiver

    // Intent of the last deep link, whose extras are passed to the search fragment
    private var deeplinkIntent: Intent? = null

    /**
     * Created in onCreate and released in onDestroy; onActivityResult also gets every result.
     */
    private var inAppUpdateChecker: InAppUpdateChecker? = null

    /**
     * Ignores the intent contents; any broadcast matching the registered filter runs the callback.
     */
    class BrazeInAppModalBroadcastReceiver(
        private val addBrazeInAppMessageModal: () -> Unit
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            addBrazeInAppMessageModal()
        }
    }

    /**
     * Consulted by the back callback in onCreate to decide whether something else consumes back
     * presses.
     */
    private val backButtonController = BackButtonController.getInstance()

    /**
     * Registered in onStart and unregistered in onStop.
     */
    private val sessionListener = object : SessionManager.SessionListener {

        // Metadata loading, the notification permission request and the owner survey load run only
        // on the first login callback after being logged out; repeated callbacks only keep the
        // flag true.
        override fun onSessionLogIn() {
            if (isLoggedIn.not()) {
                loadUserMeta()
                requestNotificationsPermissionIfNeeded()
                loadOwnerSurvey()
            }
            isLoggedIn = true
        }

        // isLoggedIn is cleared before dispatchIsOwner(false), so that call skips its tab move and
        // rental refresh and only clears the role, stores non-owner and rebinds the logged-out
        // menu.
        override fun onSessionLogOut() {
            if (isLoggedIn.not()) return
            isLoggedIn = false
            dispatchIsOwner(false)
            BottomNavigationUtils.clearBadges(bottomNavigationView)
        }
    }

    /**
     * Tag of the currently shown fragment, used in [showFragment] to know which
     * fragment to hide when switching to another one
     */
    private var currentTag: String? = null

    /**
     * requestWindowFeature must run before content is set, so the window setup comes before
     * super.onCreate and setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // On API 30 and up the window draws edge to edge; older versions only get a colored status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            window.statusBarColor = ContextCompat.getColor(this, R.color.background_secondary)
        }

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // The callback runs only while the receiver is registered, i.e. while resumed, so showing
        // a dialog on supportFragmentManager happens in the foreground.
        brazeInAppModalReceiver = BrazeInAppModalBroadcastReceiver {
            showBrazeInAppMessageIfNeeded(supportFragmentManager)
        }

        inAppUpdateChecker = InAppUpdateChecker(this)
        // The update check runs through execute as soon as the activity is created, independent of
        // login.
        execute({
            inAppUpdateChecker?.check()
        })

        // Restores the dialog guard and the visible tab tag written in onSaveInstanceState.
        if (savedInstanceState != null) {
            profileVerificationDialogShown =
                savedInstanceState.getBoolean(PROFILE_VERIFICATION_DIALOG_SHOWN)
            currentTag = savedInstanceState.getString(CURRENT_FRAGMENT_TAG)
        }

        stateHelper = StateHelper(this)

        userRoleRepository = UserRoleRepository(this)
        onboardingRepository = OnboardingRepository(this)
        ownerSurveyRepository = OwnerSurveyRepository(this)
        sessionManager = SessionManager.getInstance()

        // Clicks go to whichever fragment currentTag names; fragments that don't implement
        // MainFabInterface ignore them.
        fab.setOnClickListener {
            val currentFragment = supportFragmentManager.findFragmentByTag(currentTag)
            if (currentFragment is MainFabInterface) {
                currentFragment.onMainFabClick()
            }
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(this)

        // Logged-out users get announcements here; logged-in users get them from loadUserMeta, and
        // only when profile verification is not required.
        announcementController = AnnouncementController(this, this)
        if (!sessionManager.isLoggedIn) {
            announcementController.loadAnnouncement()
        }

        // Tabs are never put on a back stack, so back either goes to a registered listener or
        // finishes. If notifyOnBackPressed returns false, no listener consumed it and the activity
        // finishes.
        this.onBackPressedDispatcher.addCallback(this) {
            d("onBackPressed")
            if (backButtonController.hasListeners()) {
                if (!backButtonController.notifyOnBackPressed()) {
                    finish()
                }
            } else {
                finish()
            }
        }

    }

    override fun onStart() {
        super.onStart()
        sessionManager.registerListener(sessionListener)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the menu on every resume, because the login state or role can change while the
        // activity is in the background.
        bindNavigation()

        // The action string must match the one used by the sender of the broadcast.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            brazeInAppModalReceiver,
            IntentFilter("com.syvafen.android.domain.braze.BRAZE_IN_APP_MODAL_BROADCAST")
        )
    }

    override fun onStop() {
        super.onStop()
        sessionManager.unregisterListener(sessionListener)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(applicationContext)
            .unregisterReceiver(brazeInAppModalReceiver)
    }

    override fun onDestroy() {
        // Released before super.onDestroy while the activity is still valid.
        inAppUpdateChecker?.onDestroy()
        super.onDestroy()
    }

    /**
     * Returns false for unknown ids so the view does not select them. Arguments only reach a
     * fragment when showFragment creates it. Search gets the extras of the last deep link or of
     * the launch intent, and rentals gets the login flag current at its creation.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_search -> {
                val bundle = deeplinkIntent?.extras ?: intent.extras
                showFragment(0, SearchFragment::class.java, bundle)
            }
            R.id.navigation_matches -> showFragment(1, MatchIndexFragment::class.java)
            R.id.navigation_rentals -> showFragment(
                2, RentalIndexFragment::class.java,
                RentalIndexFragment.createArgs(isLoggedIn)
            )

            R.id.navigation_your_cars -> {
                showFragment(3, CarIndexFragment::class.java)
            }
            R.id.navigation_more -> showFragment(4, AccountFragment::class.java)
            R.id.navigation_performance -> showFragment(5, PerformanceDashboardFragment::class.java)
            R.id.navigation_owner_landing -> showFragment(6, OwnerLandingFragment::class.java)
            else -> return false
        }
        // Reached only for handled ids: updates the status bar style for the tab, then lets the
        // survey controller decide whether to prompt.
        setSystemUI(item)
        OwnerSurveyController.showSurveyIfNeeded(this)
        return true
    }

    /**
     * The shortcut is applied before bindNavigation so a role change picks the right menu. Without
     * intent data, a user who has seen onboarding lands on the saved tab. Otherwise onboarding
     * starts, in its app-switch form if imported data exists.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        d("onPostCreate $savedInstanceState")
        super.onPostCreate(savedInstanceState)

        val intent = intent

        handleShortcut(intent)
        bindNavigation()

        if (intent.data == null) {
            val isOnboardingShown = OnboardingRepository(this@MainActivity).isAppOnboardingShown()
            if (isOnboardingShown) {
                // The fallback index comes from getDefaultFragment: 3 (cars) for an owner in the
                // owner role, otherwise 0 (search).
                val selectedFragmentIndex = stateHelper.getSelectedItem(getDefaultFragment())
                moveToFragment(selectedFragmentIndex)
            } else {
                // check for import data
                val importedData = AppSwitchImportedDataRepository.readAppSwitchImportedData(
                    contentResolver
                )
                if (importedData != null) {
                    openAppSwitchOnboarding(importedData)
                } else {
                    openAppOnboarding()
                }
            }
        } else {
            handleDeepLinkIntent(intent)
        }
    }

    /**
     * Selecting the search tab first creates SearchFragment synchronously via commitNow, so the
     * lookup by tag right after finds it and can receive the imported search parameters.
     */
    private fun openAppSwitchOnboarding(importedData: AppSwitchImportedData) {
        // open onboarding
        startActivity(AppSwitchOnboardingActivity.create(this, importedData))
        // move to search fragment
        moveToFragment(0)

        // pass imported search params to search fragment
        val searchFragment =
            getFragment(SearchFragment::class.java.name) as SearchFragment?
        (importedData.searchParam)?.let {
            val args = SearchFragment.createArgs(it)
            searchFragment?.setExtras(args)
        }
    }

    /**
     * Request code 1 is handled in onActivityResult, which can move on to the rentals tab after
     * onboarding.
     */
    private fun openAppOnboarding() {
        startActivityForResult(
            Intent(this, AppOnboardingActivity::class.java),
            1
        )
        moveToFragment(0)
    }

    /**
     * Both the stored owner flag and the owner role must hold for the cars tab (3); any other
     * combination gives search (0).
     */
    private fun getDefaultFragment(): Int {
        return if (stateHelper.isOwner && userRoleRepository.isOwnerRole()) {
            3
        } else {
            0
        }
    }

    /**
     * The update checker sees every result, including canceled ones. After that only RESULT_OK
     * continues. Code 1 (app onboarding) opens rentals when the session shows an upcoming rental
     * as driver; code 2 opens the cars tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        inAppUpdateChecker?.onActivityResult(requestCode, resultCode)

        if (resultCode != RESULT_OK) return

        when (requestCode) {
            1 -> {
                val session = AbstractSessionFragment.getExtraSession(data)
                if (session?.hasUpcomingRentalAsDriver == true) {
                    moveToFragment(2)
                }
            }
            2 -> {
                moveToFragment(3)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 3 is the code passed in requestNotificationsPermissionIfNeeded; the result is only
        // logged by rechecking the permission.
        if (requestCode == 3) {
            i("Notification Permission Granted: " + PermissionUtils.checkNotificationPermission(this))
        }
    }

    override fun onActionBarReady(actionBar: ActionBar) {
        actionBar.setDisplayShowTitleEnabled(false)
    }

    /**
     * Written here and read back in onCreate; currentTag lets showFragment hide the tab the
     * FragmentManager restored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(PROFILE_VERIFICATION_DIALOG_SHOWN, profileVerificationDialogShown)
        outState.putString(CURRENT_FRAGMENT_TAG, currentTag)
    }

    /**
     * setIntent is not called, so getIntent still returns the launch intent; deep link extras
     * reach search through deeplinkIntent instead.
     */
    override fun onNewIntent(intent: Intent) {
        d("onNewIntent $intent")
        super.onNewIntent(intent)
        handleShortcut(intent)
        handleDeepLinkIntent(intent)
    }

    /**
     * Goes through the tab listener like any selection, so the fragment switch, survey source and
     * saved index all update.
     */
    fun setBottomNavigationSelectedItemId(id: Int) {
        bottomNavigationView.selectedItemId = id
    }

    /**
     * Reloads only if the rentals fragment has already been created under its class-name tag;
     * otherwise nothing happens.
     */
    fun refreshRentalIndex() {
        val rentalIndexFragment =
            getFragment(RentalIndexFragment::class.java.canonicalName) as RentalIndexFragment?
        rentalIndexFragment?.load()
    }

    /**
     * Only the day theme changes the style: owner landing clears the light-status-bar flag, and
     * every other tab sets it.
     */
    private fun setSystemUI(item: MenuItem) {
        if (!resources.getBoolean(R.bool.isDay)) {
            return
        }
        if (item.itemId == R.id.navigation_owner_landing) {
            setLightSystemUI(false)
        } else {
            setLightSystemUI(true)
        }
    }

    /**
     * Sets or clears one bit and keeps the rest, e.g. flags 0 with isLight true becomes
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and false clears that bit again.
     */
    private fun setLightSystemUI(isLight: Boolean) {
        if (resources.getBoolean(R.bool.isDay)) {
            var flags = window.decorView.systemUiVisibility
            flags = if (isLight) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            window.decorView.systemUiVisibility = flags
        }
    }

    /**
     * Rebuilds the menu for the logged-out, owner or driver case, then selects the previously
     * selected id again. That reselection goes back through onNavigationItemSelected. A
     * selectedItem of 0 means nothing was selected yet, so no tab is forced.
     */
    private fun bindNavigation() {
        BottomNavigationUtils.clearBadges(bottomNavigationView)
        val selectedItem = bottomNavigationView.selectedItemId
        val isOwner = stateHelper.isOwner
        val isOwnerRole = userRoleRepository.isOwnerRole()

        if (!sessionManager.isLoggedIn) {
            BottomNavigationUtils.bindLogoutNavigation(bottomNavigationView)
        } else if (isOwner && isOwnerRole) {
            BottomNavigationUtils.bindOwnerNavigation(
                bottomNavigationView,
                stateHelper.isPerformanceTabVisible
            )
        } else {
            BottomNavigationUtils.bindDriverNavigation(bottomNavigationView)
        }

        if (selectedItem != 0) {
            // restore selected item after layout change
            bottomNavigationView.selectedItemId = selectedItem
        }
    }

    /**
     * Fragments are reused by class-name tag, so args apply only when a new instance is created;
     * later calls with other args keep the first ones. No switch happens when the target is
     * already the visible fragment. After that the survey source, FAB, currentTag and saved index
     * are updated.
     */
    private fun showFragment(
        index: Int,
        fragmentClass: Class<out Fragment>,
        args: Bundle? = null
    ) {
        val tag = fragmentClass.name
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                fragmentClass.name
            )
            fragment.arguments = args
        }
        // When nothing matches currentTag, e.g. before the first tab is shown, oldFragment is null
        // and only the new fragment is added or shown.
        val oldFragment = supportFragmentManager.findFragmentByTag(currentTag)
        if (oldFragment != fragment) {
            switchFragment(fragment, oldFragment)
        }

        // Search (0) and owner landing (6) map to null, which leaves the previously set survey
        // source in place.
        val ownerSurveySource = getOwnerSurveySourceByFragmentIndex(index)
        if (ownerSurveySource != null) {
            OwnerSurveyController.setOwnerSurveySource(ownerSurveySource)
        }

        bindFab(fragment)
        // this is a class name, not an actual user visible string
        currentTag = tag
        // Persisted so onPostCreate can reopen this tab on the next launch.
        stateHelper.setSelectedItem(index)
    }

    private fun getOwnerSurveySourceByFragmentIndex(index: Int): OwnerSurveySource? {
        return when (index) {
            0 -> null // Search
            1 -> OwnerSurveySource.MATCHES_INDEX
            2 -> OwnerSurveySource.RENTAL_INDEX
            3 -> OwnerSurveySource.CAR_INDEX
            4 -> OwnerSurveySource.MORE
            5 -> OwnerSurveySource.PERFORMANCE
            6 -> null // owner landing
            else -> null
        }
    }

    /**
     * Hides rather than removes the old tab, so its state and views survive switching. The visible
     * fragment may reach RESUMED, while the hidden one is capped at STARTED. Focus callbacks run
     * after the commit. commitNow makes the fragment findable by tag right away. AllowingStateLoss
     * lets the switch run even after state has been saved, e.g. when reached from
     * onActivityResult.
     */
    private fun switchFragment(fragment: Fragment, oldFragment: Fragment?) {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.bottom_navigation_fade_in, 0, R.anim.bottom_navigation_fade_in, 0)
        if (oldFragment != null) {
            fragmentTransaction.hide(oldFragment)
        }
        val fragmentClassName = fragment.javaClass.name
        if (supportFragmentManager.findFragmentByTag(fragmentClassName) == null) {
            i("Adding fragment $fragmentClassName\t${fragment.hashCode()}\t${fragment.javaClass.simpleName}}")
            fragmentTransaction.add(R.id.content_frame, fragment, fragmentClassName)
        } else {
            fragmentTransaction.show(fragment)
        }
        fragmentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        if (oldFragment != null) {
            fragmentTransaction.setMaxLifecycle(oldFragment, Lifecycle.State.STARTED)
        }
        fragmentTransaction.runOnCommit {
            (fragment as? Focusable)?.onFocus()
            (oldFragment as? Focusable)?.onBlur()
        }
        fragmentTransaction.commitNowAllowingStateLoss()
    }

    private fun moveToFragment(indexFragment: Int) {
        // The index must be 0 to 6; anything else throws, because fragmentsIds has seven entries.
        bottomNavigationView.selectedItemId = fragmentsIds[indexFragment]
    }

    /**
     * Routes by path, with both the plain and the /dashboard-prefixed forms accepted, e.g. path
     * /dashboard/rentals with fragment secondary_driver_request_accept opens rentals and the
     * accept dialog. Intents without data are ignored, and every unmatched path, including a null
     * one, goes to search.
     */
    private fun handleDeepLinkIntent(intent: Intent?) {
        if (intent == null) return
        val data = intent.data ?: return
        when (data.path) {
            "/cars", buildDashboardPath("/cars") -> onCarsDeepLink(data)
            "/rentals", buildDashboardPath("/rentals") -> onRentalsDeepLink(data)
            "/account", buildDashboardPath("/account") -> moveToFragment(4)
            "/mobile" -> onMobileDeepLink(data)

            else -> {
                // Kept so a SearchFragment created later gets these extras as arguments; an
                // existing one receives them through setExtras.
                deeplinkIntent = intent
                moveToFragment(0)
                val fragment = getFragment(SearchFragment::class.java.name) as SearchFragment?
                val bundle = intent.extras
                if (bundle != null) {
                    fragment?.setExtras(bundle)
                }
            }
        }
    }

    private fun buildDashboardPath(path: String): String {
        // E.g. "/cars" gives "/dashboard/cars", the second accepted form of each dashboard path.
        return "/dashboard$path"
    }

    private fun onRentalsDeepLink(data: Uri) {
        d("onRentalsDeepLink $data")
        moveToFragment(2)
        // Compares the URI fragment (the part after #), not the path or query.
        if ("secondary_driver_request_accept" == data.fragment) {
            onSecondaryDriverRequestAccept(data)
        }
    }

    /**
     * Only two URI fragments trigger anything for /mobile; any other value, or none, does nothing.
     */
    private fun onMobileDeepLink(data: Uri) {
        i("onMobileDeepLink $data")
        val fragment = data.fragment
        if ("secondary_driver_request_accept" == fragment) {
            onRentalsDeepLink(data)
        } else if ("signup" == fragment) {
            onSignupLink()
        }
    }

    private fun onSignupLink() {
        // A logged-in user is sent to the account tab instead of sign-up.
        if (sessionManager.isLoggedIn) {
            moveToFragment(4)
        } else {
            startActivity(SignUpActivity.create(this, "other"))
        }
    }

    private fun onSecondaryDriverRequestAccept(data: Uri) {
        d("onSecondaryDriverRequestAccept $data")
        SecondaryDriverAcceptDialogFragment.show(supportFragmentManager, data)
    }

    /**
     * Only the presence of from_car_form matters; its value is never read.
     */
    private fun onCarsDeepLink(data: Uri) {
        d("onCarsDeepLink $data")
        moveToFragment(3)
        if (data.queryParameterNames.contains("from_car_form")) {
            onCarSavedIntent()
        }
    }

    private fun onCarSavedIntent() {
        i("onCarSavedIntent")
        val view = window.findViewById<View>(android.R.id.content)
        Snackbar.make(view, R.string.shared_saved, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The performance-tab flag is stored as soon as the data arrives. The rest waits in
     * withResumed until the activity is resumed, so dialogs and activities start in the
     * foreground. dispatchIsOwner runs first because it rebinds the menu, and rebinding clears
     * badges. The rentals badge is set only for the owner role. Errors are only logged.
     */
    fun loadUserMeta() {
        d("loadUserMeta")
        val repository = UserRepository(this)
        execute(
            doAsync = {
                repository.getMeta()
            },
            onSuccess = { meta ->
                stateHelper.setPerformanceTabVisible(meta.isPerformanceTabVisible)
                lifecycleScope.launch {
                    lifecycle.withResumed {
                        dispatchIsOwner(meta.isOwner)
                        dispatchIsProfileVerificationRequired(meta.isProfileVerificationRequired)
                        dispatchIsFaceVerificationRequired(
                            meta.isFaceVerificationRequired,
                            meta.faceVerificationRequiredRentalId
                        )
                        dispatchOfflineManageableCars(meta.hasOfflineManageableCars)
                        dispatchProfileVerificationRequiringDocumentsId(meta.profileVerificationRequiringDocumentsId)
                        BottomNavigationUtils.setBadgeEnabled(
                            bottomNavigationView,
                            R.id.navigation_matches,
                            meta.hasPendingMatches
                        )
                        if (userRoleRepository.isOwnerRole()) {
                            BottomNavigationUtils.setBadgeEnabled(
                                bottomNavigationView,
                                R.id.navigation_rentals,
                                meta.hasPendingRentals
                            )
                        }
                        BottomNavigationUtils.setBadgeEnabled(
                            bottomNavigationView,
                            R.id.navigation_more,
                            isMoreFragmentBadgeVisible(meta)
                        )
                        BottomNavigationUtils.setBadgeEnabled(
                            bottomNavigationView,
                            R.id.navigation_your_cars,
                            meta.isCarDashboardAdvertised
                        )
                        if (!meta.isProfileVerificationRequired) {
                            announcementController.loadAnnouncement()
                        }
                    }
                }
            },
            onError = { error ->
                e(
                    error,
                    error.message ?: "Error while loading user metadata"
                )
            }
        )
    }

    /**
     * The account tab badge shows if any of the three sources asks for attention.
     */
    internal fun isMoreFragmentBadgeVisible(meta: UserRepository.MetaResponse): Boolean {
        val rateAppRepository = RateAppRepository(this@MainActivity)
        val isRateAppReminderOverdue = rateAppRepository.getReminder()
        return meta.isProfileVerificationAdvertised || isRateAppReminderOverdue || meta.isAccountAdvertised
    }

    /**
     * Stores the flag, keeps StateHelper in sync and updates an already created account fragment
     * right away.
     */
    internal fun dispatchOfflineManageableCars(value: Boolean) {
        d("dispatchOfflineManageableCars $value")
        hasOfflineManageableCars = value
        stateHelper.setCarManageableItemVisible(value)
        val accountFragment =
            getFragment(AccountFragment::class.java.name) as AccountFragment?
        accountFragment?.updateOwnerCarKeysManagement(value)
    }

    /**
     * While logged in, a change from owner to non-owner moves to search first, because the rebound
     * driver menu may lack the current tab. Any change in owner status reloads rentals. The new
     * value is stored before bindNavigation reads it, and shortcuts follow the same status.
     */
    internal fun dispatchIsOwner(isOwner: Boolean) {
        d("dispatchIsOwner $isOwner")
        if (!isOwner) {
            userRoleRepository.clear()
        }
        if (isLoggedIn) {
            if (stateHelper.isOwner && !isOwner) {
                moveToFragment(0)
            }

            if (stateHelper.isOwner != isOwner) refreshRentalIndex()
        }
        stateHelper.setOwner(isOwner)
        bindNavigation()
        ShortcutHelper.setAppShortcuts(this, isOwner)
    }

    internal fun dispatchIsFaceVerificationRequired(
        isFaceVerificationRequired: Boolean,
        faceVerificationRequiredRentalId: Long?
    ) {
        d("dispatchIsFaceVerificationRequired $isFaceVerificationRequired")
        // Both the flag and a rental id are needed; a required flag with a null id starts nothing.
        if (isFaceVerificationRequired && null != faceVerificationRequiredRentalId) {
            startActivity(
                FaceVerificationRequestBottomSheetActivity.create(
                    this,
                    faceVerificationRequiredRentalId
                )
            )
        }
    }

    internal fun dispatchIsProfileVerificationRequired(isProfileVerificationRequired: Boolean) {
        d("dispatchIsProfileVerificationRequired $isProfileVerificationRequired")
        if (isProfileVerificationRequired) {
            showProfileVerificationDialog(ProfileVerificationDialogFragment.createProfileVerificationRequired())
        }
    }

    /**
     * Shares the one-dialog guard, so when loadUserMeta also reported required verification, that
     * dialog came first and this one is skipped.
     */
    internal fun dispatchProfileVerificationRequiringDocumentsId(
        profileVerificationRequiringDocumentsId: Long?
    ) {
        d("dispatchProfileVerificationRequiringDocumentsId $profileVerificationRequiringDocumentsId")
            profileVerificationRequiringDocumentsId?.let {
                showProfileVerificationDialog(
                    ProfileVerificationDialogFragment.createProfileVerificationDocumentsRequired(it)
                )
            }
    }

    private fun showProfileVerificationDialog(dialogFragment: ProfileVerificationDialogFragment) {
        // The flag is set even when a dialog with this tag already exists, e.g. restored by the
        // FragmentManager, so no duplicate is added.
        if (profileVerificationDialogShown) return
        profileVerificationDialogShown = true

        val tag = ProfileVerificationDialogFragment::class.java.simpleName
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            dialogFragment.show(supportFragmentManager, tag)
        }
    }

    private fun getFragment(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /**
     * Fragments without MainFabInterface always hide the FAB; the others decide through
     * showMainFab.
     */
    private fun bindFab(fragment: Fragment) {
        if (fragment is MainFabInterface) {
            if (fragment.showMainFab()) {
                fab.show()
            } else {
                fab.hide()
            }
        } else {
            fab.hide()
        }
    }

    /**
     * A shortcut sets the role, drops the saved tab so the role's default is used, and rebinds the
     * menu. The action is cleared so the same intent does not apply the role again.
     */
    private fun handleShortcut(intent: Intent) {
        if (intent.action == "ACTION_OWNER_ROLE" ||
            intent.action == "ACTION_DRIVER_ROLE"
        ) {
            val role = when (intent.action) {
                "ACTION_OWNER_ROLE" -> "owner"
                else -> "driver"
            }

            userRoleRepository.setRole(role)
            stateHelper.clearSelectedItem()
            bindNavigation()
            intent.action = null
        }
    }

    /**
     * Requests only when not yet granted; the result arrives in onRequestPermissionsResult with
     * code 3.
     */
    private fun requestNotificationsPermissionIfNeeded() {
        if (PermissionUtils.checkNotificationPermission(this@MainActivity).not()) {
            PermissionUtils.requestNotificationPermissions(
                this@MainActivity,
                3
            )
        }
    }

    /**
     * Only a successful load is passed to OwnerSurveyController; failures are not handled here.
     */
    private fun loadOwnerSurvey() {
        execute(
            doAsync = {
                ownerSurveyRepository.getOwnerSurvey()
            },
            onSuccess = { ownerSurvey ->
                OwnerSurveyController.setOwnerSurvey(ownerSurvey)
            }
        )
    }

    /**
     * Called from the broadcast receiver; shows the medium announcement dialog only when a modal
     * message is pending.
     */
    private fun showBrazeInAppMessageIfNeeded(fragmentManager: FragmentManager) {
        if (BrazeInAppManager.hasInAppMessageModal()) {
            AnnouncementMediumBrazeFragment.create().show(fragmentManager, "announcement_medium")
        }
    }
}
