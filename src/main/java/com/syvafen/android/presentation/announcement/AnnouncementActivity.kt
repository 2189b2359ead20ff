/*
 * Hosts a full-screen announcement. create packs the announcement and the optional variant into
 * intent extras, and these are handed unchanged to the fragment as its arguments. The action bar
 * is hidden and back presses are swallowed.
 */
package com.syvafen.android.presentation.announcement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.appcompat.app.ActionBar
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.announcement.Announcement
import com.syvafen.android.presentation.common.BaseActivity

class AnnouncementActivity : BaseActivity() {

    companion object {
        fun create(context: Context, announcement: Announcement, variant: Int? = null) =
            Intent(context, AnnouncementActivity::class.java)
                .putExtras(AnnouncementFragment.createArgs(announcement, variant))
    }

    override fun onActionBarReady(actionBar: ActionBar) {
        super.onActionBarReady(actionBar)
        actionBar.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            setFragment(AnnouncementFragment().apply { arguments = intent.extras }, null)
        }

        // Consume back presses while the announcement is shown
        onBackPressedDispatcher.addCallback(this) { }
    }
}
