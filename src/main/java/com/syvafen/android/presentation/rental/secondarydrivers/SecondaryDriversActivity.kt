/*
 * Hosts two fragments for one rental's secondary drivers: a greetings screen shown first and a
 * form that starts out hidden. Both are found by tag or newly created in onCreate, and they are
 * added only on a fresh start. When the greetings fragment calls onNextClick, the activity hides
 * the greetings, shows the form with a slide animation and records the change on the back stack,
 * so Back returns to the greetings.
 */
package com.syvafen.android.presentation.rental.secondarydrivers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity

class SecondaryDriversActivity : BaseActivity(), SecondaryDriversGreetingsFragment.Callback {

    companion object {

        private const val RENTAL_ID = "SecondaryDriversActivity.RENTAL_ID"

        fun create(context: Context, rentalId: Long): Intent {
            return Intent(context, SecondaryDriversActivity::class.java)
                    .putExtra(RENTAL_ID, rentalId)
        }
    }

    private var rentalId: Long = -1L

    private lateinit var greetingsFragment: SecondaryDriversGreetingsFragment

    private lateinit var formFragment: SecondaryDriversFormFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        // A missing extra reads as -1, which takeIf turns into null, so !! throws; the activity
        // must be started through create().
        rentalId = intent.getLongExtra(RENTAL_ID, -1L).takeIf { it != -1L }!!
        // The tag lookup uses the same simple class name that the add helper sets, so after
        // recreation the restored instances are reused instead of detached copies.
        greetingsFragment = supportFragmentManager
                .findFragmentByTag(SecondaryDriversGreetingsFragment::class.java.simpleName)
                as? SecondaryDriversGreetingsFragment
                ?: SecondaryDriversGreetingsFragment.create(rentalId)
        formFragment = supportFragmentManager
                .findFragmentByTag(SecondaryDriversFormFragment::class.java.simpleName)
                as? SecondaryDriversFormFragment
                ?: SecondaryDriversFormFragment.create(rentalId)

        // Only on the first start; after recreation the fragment manager restores both fragments
        // and their hidden state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .apply {
                        add(greetingsFragment)
                        add(formFragment)
                        hide(formFragment)
                    }
                    .commitAllowingStateLoss()
        }
    }

    override fun onNextClick() {
        // The first animation pair runs on the forward change and the second pair on the
        // back-stack pop.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit)
                .hide(greetingsFragment)
                .show(formFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()

        // The commit is asynchronous, so the form is notified before the transaction has actually
        // run.
        formFragment.onFocus()
    }

    /**
     * Adds the fragment with its simple class name as the tag, which is the tag onCreate looks up.
     */
    private fun FragmentTransaction.add(fragment: Fragment) {
        add(R.id.content_frame, fragment, fragment::class.java.simpleName)
    }
}
