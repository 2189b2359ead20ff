/*
 * Runs a two-step owner onboarding flow in one content frame: an info fragment comes first, then
 * the estimator fragment, and both share one bottom next button. When the button is clicked, the
 * action depends on which fragment is in the frame at that moment. The estimator can enable the
 * button or change its label through the public setters. An intent extra lets callers skip
 * straight to the estimator. In that case no back stack entry is added, while moving on from the
 * info page adds one.
 */
package com.syvafen.android.presentation.owner.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity
import com.raltatia.cobalt.presentation.view.ext.bind

class OwnerLandingActivity : BaseActivity() {

    companion object {

        fun create(context: Context) = Intent(context, OwnerLandingActivity::class.java)

        /**
         * The extra key must match the string read in onCreate, or the flag will read as false.
         */
        fun createWithEstimatorOnly(context: Context) =
                Intent(context, OwnerLandingActivity::class.java)
                        .putExtras(bundleOf("OwnerLandingActivity.ESTIMATOR_ONLY" to true))
    }

    private var estimatorOnly = false

    private val nextButton: Button by bind(R.id.bottom_bar_next)

    private var estimatorFragment: EstimatorFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_owner_landing)

        intent.extras?.let {
            estimatorOnly = it.getBoolean("OwnerLandingActivity.ESTIMATOR_ONLY", false)
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the frame, so only the reference is fetched again, and it is null when the info
        // fragment is showing.
        if (savedInstanceState == null) {
            if (estimatorOnly) {
                initEstimator()
                setFragment(estimatorFragment, null)
            } else {
                setFragment(OwnerLandingInfoFragment(), null)
            }
        } else {
            estimatorFragment =
                supportFragmentManager.findFragmentById(R.id.content_frame) as? EstimatorFragment
        }

        // The click action is chosen by the fragment currently in the frame, so one button drives
        // both steps.
        nextButton.setOnClickListener {
            (supportFragmentManager.findFragmentById(R.id.content_frame)).let {
                when (it) {
                    is OwnerLandingInfoFragment -> {
                        showEstimator()
                    }
                    is EstimatorFragment -> {
                        estimatorFragment?.goNextStep()
                    }
                }
            }
        }

        // An empty back stack means back was pressed from the estimator to the info page, so the
        // button state that initEstimator changed is restored.
        supportFragmentManager.addOnBackStackChangedListener {
            if(supportFragmentManager.backStackEntryCount == 0) {
                nextButton.isEnabled = true
                nextButton.setText(R.string.onboarding_owner_page_2_button)
            }
        }
    }

    fun enableNextButton(value: Boolean) {
        nextButton.isEnabled = value
    }

    fun setNextButtonText(text: String) {
        nextButton.text = text
    }

    private fun initEstimator() {
        // The button stays disabled until the estimator calls enableNextButton(true).
        nextButton.isEnabled = false
        nextButton.setText(R.string.onboarding_owner_page_3_button)

        estimatorFragment = EstimatorFragment()
    }

    private fun showEstimator() {
        initEstimator()

        // The entry goes on the back stack so that back returns to the info page.
        // commitAllowingStateLoss lets the commit run even after the state has been saved, but
        // then the change may be missing after a restore.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit
                )
                .replace(R.id.content_frame, estimatorFragment!!)
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }
}
