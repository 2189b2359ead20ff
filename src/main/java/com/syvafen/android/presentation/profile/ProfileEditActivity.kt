/*
 * Hosts ProfileEditFragment inside the shared base layout and hands it the argument bundle built
 * by create. Finishing the activity is routed through the fragment, which can veto it, while
 * forceFinish skips that check.
 */
package com.syvafen.android.presentation.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.User
import com.syvafen.android.presentation.common.BaseActivity

class ProfileEditActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        // After recreation the fragment manager has already restored the fragment under this tag,
        // so adding another one here would stack a duplicate.
        if (supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) == null) {
            val args = intent.getBundleExtra(EXTRA_ARGS)
            setFragment(ProfileEditFragment().apply { arguments = args }, TAG_FRAGMENT)
        }
    }

    /**
     * The fragment's finish result decides what happens: null (no fragment found) or true closes
     * the activity, while false keeps it open.
     */
    override fun finish() {
        (supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as ProfileEditFragment?)?.finish().let {
            if (it == null || it) {
                super.finish()
            }
        }
    }

    /**
     * Calls the base finish directly, so the fragment gets no chance to veto it.
     */
    fun forceFinish() {
        super.finish()
    }

    companion object {
        private const val EXTRA_ARGS = "ProfileEditActivity.EXTRA_ARGS"
        private const val TAG_FRAGMENT = "ProfileEditFragment"

        @JvmStatic
        fun create(context: Context, me: User?, isRecentProfileVerificationPermitted: Boolean) =
            Intent(context, ProfileEditActivity::class.java).apply {
                putExtra(EXTRA_ARGS, ProfileEditFragment.createArgs(me, isRecentProfileVerificationPermitted))
            }
    }
}
