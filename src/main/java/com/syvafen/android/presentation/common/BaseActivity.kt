/*
 * Base for the app's activities. It wraps the base context with LocaleWorkaroundUtils, applies the
 * runtime theme and records notification opens before the superclass setup runs, binds an optional
 * toolbar as the action bar, and handles Up navigation. Subclasses adjust the action bar through
 * onActionBarReady and swap the main fragment through setFragment.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.common.LocaleWorkaroundUtils
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ThemeUtils

abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleWorkaroundUtils.fixContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs ahead of super.onCreate so the theme is in place before the window and views
        // are created.
        ThemeUtils.ensureRuntimeTheme(this)
        trackNotification(intent)

        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        // ensure toolbar is bound to its activity
        findViewById<Toolbar>(R.id.toolbar)?.let {
            // Only layouts that contain an R.id.toolbar view get a support action bar and the
            // onActionBarReady call.
            setSupportActionBar(it)
            supportActionBar?.let(this::onActionBarReady) ?: return
        }
    }

    /**
     * The default shows the Up arrow, and overrides may configure the bar differently.
     */
    protected open fun onActionBarReady(actionBar: ActionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation rebuilds the back stack when the parent belongs to another task, and
        // otherwise returns to the parent, clearing the screens above it. This activity always
        // finishes, even when no parent is declared.
        if (item.itemId == android.R.id.home) {
            val upIntent = NavUtils.getParentActivityIntent(this)
            if (upIntent != null) {
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).apply {
                        onCreateSupportNavigateUpTaskStack(this)
                        onPrepareSupportNavigateUpTaskStack(this)
                        startActivities()
                        finish()
                    }
                } else {
                    upIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(upIntent)
                }
            }
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Replaces whatever occupies R.id.content_frame. The fragment must not be null, because the !!
     * throws otherwise.
     */
    fun setFragment(fragment: Fragment?, fragmentTag: String?) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment!!, fragmentTag)
            .commit()
    }

    /**
     * The click event is sent only when both the notification_name and push_notification_token
     * extras exist. campaign_id may be missing, and it is then passed on as null.
     */
    private fun trackNotification(intent: Intent?) {
        if (intent == null) return

        val campaignId: String? = intent.getStringExtra("campaign_id")
        val notificationName: String? = intent.getStringExtra("notification_name") ?: return
        val pushToken: String? = intent.getStringExtra("push_notification_token") ?: return

        AnalyticsUtils.sendViewWithNotificationsValues(
            "/push_notification/clicked", campaignId, notificationName, pushToken, false
        )
    }
}
