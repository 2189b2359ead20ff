/*
 * Hosts one child fragment in the content container and picks which one to show: the car index
 * when the user is both an owner and logged in, and owner onboarding otherwise. The owner and
 * login flags come from the creation arguments or saved state, and are then changed by session
 * callbacks, by setIsOwner and by the visibility hint. Session callbacks only arrive between
 * onStart and onStop, while the fragment is registered. If the chosen child has the same class as
 * the current one, it is reloaded rather than replaced. The main floating button is shown for
 * owners and opens the new-car page.
 */
package com.syvafen.android.presentation.car

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.syvafen.android.R
import com.syvafen.android.activity.MainActivity
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.fragment.BaseFragment
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.owner.onboarding.OwnerOnboardingFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.URLUtils
import com.raltatia.cobalt.presentation.view.ext.bind

class CarsFragment : BaseFragment(), MainActivity.MainFabInterface, SessionManager.SessionListener {

    companion object {
        /**
         * The same keys are used in the creation arguments and in saved state, so onViewCreated
         * can read either source the same way.
         */
        private const val KEY_IS_OWNER = "CarsFragment.IS_OWNER"
        private const val KEY_IS_LOGGED_IN = "CarsFragment.IS_LOGGED_IN"

        @JvmStatic
        fun createArgs(isOwner: Boolean, isLoggedIn: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putBoolean(KEY_IS_OWNER, isOwner)
            bundle.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn)
            return bundle
        }
    }

    private val errorView: ErrorView by bind(R.id.error_view)
    private val progressBar: ProgressBar by bind(R.id.progress_bar)

    private var isLoggedIn: Boolean = false
    private var isOwner: Boolean = false
    private var sessionManager = SessionManager.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cars, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state wins over the arguments. If neither bundle has the owner key, both flags
        // keep their default of false.
        val bundle = savedInstanceState ?: arguments
        if (bundle != null && bundle.containsKey(KEY_IS_OWNER)) {
            isOwner = bundle.getBoolean(KEY_IS_OWNER, false)
            isLoggedIn = bundle.getBoolean(KEY_IS_LOGGED_IN, false)
        }
    }

    override fun onStart() {
        super.onStart()
        sessionManager.registerListener(this)
        // The previous value decides what to show. If the session is logged out, owner is cleared
        // and onboarding is forced. If it has just become logged in, the content is chosen again.
        // If it was already logged in (for example restored as true), the existing child is left
        // alone.
        val wasLoggedIn = isLoggedIn
        isLoggedIn = sessionManager.isLoggedIn
        if (!isLoggedIn) {
            isOwner = false
            showFragment(OwnerOnboardingFragment())
        } else if (!wasLoggedIn) {
            showContent()
        }
    }

    override fun onStop() {
        sessionManager?.unregisterListener(this)
        super.onStop()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The argument keys are removed after the first read, so later hint changes keep the
        // values set by session callbacks or setIsOwner instead of resetting to the initial ones.
        val bundle = arguments
        if (bundle != null && bundle.containsKey(KEY_IS_OWNER)) {
            isOwner = bundle.getBoolean(KEY_IS_OWNER, false)
            isLoggedIn = bundle.getBoolean(KEY_IS_LOGGED_IN, false)
            bundle.remove(KEY_IS_OWNER)
            bundle.remove(KEY_IS_LOGGED_IN)
        }
        if (isVisibleToUser) {
            if (isOwner && isLoggedIn) {
                AnalyticsUtils.sendView("/dashboard/car/index")
            } else {
                AnalyticsUtils.sendView("/owner_landing")
            }
            reloadCurrentFragment()
        }
    }

    private fun reloadCurrentFragment() {
        // The child fragment manager is only usable while this fragment is attached.
        if (!isAdded) {
            return
        }
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_content)
        if (fragment is CarIndexFragment) {
            fragment.reload()
        }
    }

    /**
     * Calling this may replace the child (onboarding to car index or back) or reload it, depending
     * on the current login flag.
     */
    fun setIsOwner(isOwner: Boolean) {
        this.isOwner = isOwner
        showContent()
    }

    private fun showContent() {
        val fragment = if (isOwner && isLoggedIn) CarIndexFragment() else OwnerOnboardingFragment()
        showFragment(fragment)
    }

    private fun showFragment(fragment: Fragment) {
        if (!isAdded) {
            return
        }
        // Read before hiding the error view, so the branch below can tell whether an error was on
        // screen.
        val isErrorShown = errorView.visibility == View.VISIBLE
        errorView.visibility = View.GONE
        progressBar.visibility = View.GONE
        var currentFragment = childFragmentManager.findFragmentById(R.id.fragment_content)
        // Compares classes, not instances. If nothing is shown yet, the current fragment is null,
        // which never matches, so the new one is added.
        if (currentFragment?.javaClass != fragment.javaClass) {
            replaceFragment(fragment)
        } else {
            // do not reload fragment while the error view is shown
            if (!isErrorShown) {
                reloadCurrentFragment()
            }
        }
    }

    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_content, fragment)
        // Allowing state loss lets a session callback swap the child even after state has been
        // saved, at the cost of the change possibly not surviving a restore.
        transaction.commitAllowingStateLoss()
        // The new child gets this fragment's current visibility hint, so it knows whether its tab
        // is in view.
        fragment.userVisibleHint = userVisibleHint
    }

    override fun onSessionLogIn() {
        isLoggedIn = true
        showContent()
    }

    override fun onSessionLogOut() {
        isLoggedIn = false
        showContent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same keys that onViewCreated reads back.
        outState.putBoolean(KEY_IS_OWNER, isOwner)
        outState.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn)
    }

    override fun showMainFab(): Boolean {
        // No login check is made here, but onStart clears the owner flag whenever the session is
        // logged out.
        return isOwner
    }

    override fun onMainFabClick() {
        AnalyticsUtils.sendView("/dashboard/car/new/attempt")
        val url = URLUtils.getSyvafenUrl(requireContext(), R.string.regular_car_add_url)
        startActivity(OneTimeTokenActivity.openUrlWithTott(requireContext(), url, 1, R.string.title_new_car))
    }
}
