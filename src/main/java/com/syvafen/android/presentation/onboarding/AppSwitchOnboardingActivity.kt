/*
 * Hosts AppSwitchOnboardingFragment inside a session activity and passes it the imported
 * app-switch data through intent extras. Opening it stores the same onboarding-shown flag that
 * AppOnboardingActivity sets when it finishes.
 */
package com.syvafen.android.presentation.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.session.AbstractSessionActivity
import com.syvafen.android.data.model.onboarding.AppSwitchImportedData
import com.syvafen.android.data.repository.OnboardingRepository

class AppSwitchOnboardingActivity : AbstractSessionActivity() {


    companion object {

        fun create(context: Context, appSwitchImportedData: AppSwitchImportedData): Intent {
            val intent = Intent(context, AppSwitchOnboardingActivity::class.java)
            // The fragment's own createArg builds the bundle, so onCreate can hand the extras over
            // unchanged as its arguments.
            intent.putExtras(AppSwitchOnboardingFragment.createArg(appSwitchImportedData))
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        optOutOnboarding()

        supportActionBar?.hide()

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            val fragment = AppSwitchOnboardingFragment()
            fragment.arguments = intent.extras
            setFragment(fragment, null)
        }
    }

    private fun optOutOnboarding() {
        OnboardingRepository(this).setAppOnboardingShown()
    }
}
