/*
 * Runs a two-page onboarding pager. The next button moves from page one to page two, and then to
 * the location permission step. The login button opens login. Swipes and button presses both go
 * through updateView, which changes the button label to match viewState. Every exit ends in
 * finish, which is overridden so that each one records onboarding as shown and flags the search to
 * reset.
 */
package com.syvafen.android.presentation.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.session.LogInActivity
import com.syvafen.android.data.repository.OnboardingRepository
import com.syvafen.android.data.repository.SearchRepository
import com.syvafen.android.domain.common.PermissionUtils
import com.syvafen.android.presentation.common.BaseActivity
import com.raltatia.cobalt.presentation.view.ext.bind
import me.relex.circleindicator.CircleIndicator

class AppOnboardingActivity : BaseActivity() {

    private enum class ViewState {
        SCREEN_1,
        SCREEN_2
    }

    companion object {
    }

    private val viewPagerView: ViewPager by bind(R.id.onboarding_view_pager)
    private val circleIndicatorView: CircleIndicator by bind(R.id.onboarding_page_indicator)
    private val nextButton: Button by bind(R.id.onboarding_next_button_1)
    private val loginButton: Button by bind(R.id.onboarding_login_button)

    /**
     * Starts at SCREEN_1, so the first page keeps the label from the layout. updateView sets the
     * text only when the state changes.
     */
    private var viewState = ViewState.SCREEN_1
    private lateinit var fadeInAnim: Animation
    private lateinit var fadeOutAnim: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_onboarding)

        fadeInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        fadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)

        viewPagerView.adapter = ScreenSlidePagerAdapter(supportFragmentManager)
        // With clipping off, pages can draw into the pager's padding, and pageMargin keeps them
        // apart.
        viewPagerView.clipToPadding = false
        viewPagerView.pageMargin = resources.getDimensionPixelOffset(R.dimen.grid_size_100)
        viewPagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // Keeps the button label in step with swipes, not just with the next button.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    updateView(ViewState.SCREEN_1)
                } else {
                    updateView(ViewState.SCREEN_2)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        circleIndicatorView.setViewPager(viewPagerView)

        loginButton.setOnClickListener { onLogIngClick() }
        nextButton.setOnClickListener { onNextClick() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 20 is the request code that onLogIngClick uses. A cancelled or failed login leaves
        // onboarding open.
        if (20 == requestCode && Activity.RESULT_OK == resultCode) {
            // Hands the login result back to whoever started onboarding. finish then also marks
            // onboarding as shown.
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Closes onboarding whatever the request code or grant results, so a denied permission
        // still ends it.
        finish()
    }

    override fun finish() {
        // Runs before super.finish, so the login, permission and already-granted paths all store
        // the shown flag.
        closeOnboarding()
        super.finish()
    }

    private fun onLogIngClick() {
        startActivityForResult(LogInActivity.create(this, "onboarding"), 20)
    }

    private fun onNextClick() {
        if (viewPagerView.currentItem == 0) {
            // Setting currentItem also fires onPageSelected with position 1. The explicit
            // updateView that follows then hits the same-state guard and returns.
            viewPagerView.currentItem = 1
            updateView(ViewState.SCREEN_2)
        } else {
            askPermission()
        }
    }

    private fun askPermission() {
        // If location access is already granted, no dialog is needed and onboarding closes at
        // once. Otherwise the outcome arrives in onRequestPermissionsResult.
        if (PermissionUtils.checkLocationPermission(this)) {
            finish()
        } else {
            PermissionUtils.requestLocationPermission(this, 10)
        }
    }

    private fun closeOnboarding() {
        OnboardingRepository(this).setAppOnboardingShown()
        SearchRepository(this).shouldResetSearch = true
    }

    //
    // Views
    //
    private fun updateView(viewState: ViewState) {
        // Drops repeat calls, such as onNextClick and onPageSelected both reporting SCREEN_2.
        if (this.viewState == viewState) {
            return
        }
        this.viewState = viewState

        val cta = when (this.viewState) {
            AppOnboardingActivity.ViewState.SCREEN_1 -> getString(R.string.onboarding_screen_1_cta)
            AppOnboardingActivity.ViewState.SCREEN_2 -> getString(R.string.onboarding_screen_2_cta)
        }
        nextButton.text = cta
    }

    //
    // Pager adapter
    //
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // FragmentStatePagerAdapter may destroy and recreate pages, so each page carries its
            // position in its own arguments.
            return AppOnboardingScreenFragment.create(position)
        }

        override fun getCount(): Int {
            // Fixed at two pages, which matches the 0-or-other checks in onNextClick and
            // onPageSelected.
            return 2
        }
    }

}
