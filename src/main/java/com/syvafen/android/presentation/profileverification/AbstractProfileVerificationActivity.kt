/*
 * A base activity for profile verification screens that obtains a ProfileVerification and hands it
 * to subclasses through bindProfileVerification, or passes failures to bindError. The object comes
 * from saved state or intent extras first; failing that, it is fetched through
 * ProfileVerificationRepository, either by id or by creating a new one. onCreate only restores the
 * stored object, and binding or loading is deferred to onPostCreate. The current object is written
 * back on save, and it also decides which help screen opens from the menu.
 */
package com.syvafen.android.presentation.profileverification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.data.repository.ProfileVerificationRepository
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.help.HelpSource
import com.syvafen.android.presentation.help.home.HelpHomeActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber

import rx.subscriptions.CompositeSubscription

abstract class AbstractProfileVerificationActivity : BaseActivity() {
    var profileVerification: ProfileVerification? = null
        private set

    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state is checked before the intent, so a verification bound before recreation
        // takes priority over the one the activity was launched with.
        val savedState = savedInstanceState ?: intent?.extras
        if (savedState != null) {
            // A missing or null entry leaves the field null, which later sends onPostCreate into
            // loading.
            savedState.getParcelable<ProfileVerification>(EXTRA_PROFILE_VERIFICATION)?.let {
                profileVerification = it
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_profileverification_help, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_help -> {
                showHelp()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // This runs after the subclass onCreate has finished, so its views exist before bind or
        // loading callbacks touch them.
        profileVerification.let {
            if (it != null) bindProfileVerification(it)
            else when {
                // The default of 0 is never used, because hasExtra has already confirmed that the
                // id is present.
                intent.hasExtra(EXTRA_PROFILE_VERIFICATION_ID) -> load(
                    intent.getLongExtra(EXTRA_PROFILE_VERIFICATION_ID, 0)
                )
                else -> load(silent = false)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        profileVerification?.let { outState.putParcelable(EXTRA_PROFILE_VERIFICATION, it) }
    }

    override fun finish() {
        // Every way of closing the screen reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun onDestroy() {
        subscriptions.unsubscribe()
        super.onDestroy()
    }

    /**
     * With no id, the repository's new is called in place of get, and silent only suppresses the
     * onLoadStart hook.
     */
    protected fun load(id: Long? = null, silent: Boolean = false) {
        Timber.v("load $id $silent")

        if (!silent) {
            onLoadStart()
        }

        val r = ProfileVerificationRepository(this)
        // The first lambda does the repository call, and its result or error is routed to the two
        // binding callbacks.
        execute({ if (id != null) r.get(id) else r.new() },
            { bindProfileVerification(it) },
            { bindError(it) })
    }

    protected fun restart() {
        AnalyticsUtils.sendViewWithObjectId("/profile_verification/restarted",
            profileVerification?.id)
        // Nothing happens when no verification is bound yet, although the analytics view is still
        // sent with a null id.
        profileVerification?.let { pv ->
            onProfileVerificationRestart()

            val r = ProfileVerificationRepository(this)
            execute({ r.restart(pv.id) },
                { bindProfileVerification(it) },
                { bindError(it) })
        }
    }

    protected abstract fun bindError(throwable: Throwable)

    /**
     * By default a restart shows the same loading start that a non-silent load does.
     */
    protected open fun onProfileVerificationRestart() {
        Timber.v("onProfileVerificationRestart")
        onLoadStart()
    }

    protected open fun onLoadStart() {
        Timber.v("onLoadStart")
    }

    protected open fun bindProfileVerification(pv: ProfileVerification, isValid: Boolean = true) {
        Timber.d("bindProfileVerification $pv")

        // The stored object is what onSaveInstanceState, restart and showHelp read, so overrides
        // that skip super leave it stale.
        profileVerification = pv
    }

    protected fun showHelp() {
        // Falls back to generic vetting help when no verification is bound or when the id-specific
        // intent comes back null.
        val intent = profileVerification?.let {
            HelpHomeActivity.createWithProfileVerificationId(this, it.id)
                ?: HelpHomeActivity.create(this, HelpSource.VETTING)
        } ?: HelpHomeActivity.create(this, HelpSource.VETTING)
        startActivity(intent)
    }

    companion object {
        private const val EXTRA_PROFILE_VERIFICATION_ID = "AbstractProfileVerificationActivity.PROFILE_VERIFICATION_ID"
        private const val EXTRA_PROFILE_VERIFICATION = "AbstractProfileVerificationActivity.PROFILE_VERIFICATION"

        /**
         * This overload carries the full object, so the screen binds it without loading; the next
         * overload carries only an id to fetch.
         */
        fun create(
            context: Context, clazz: Class<out AbstractProfileVerificationActivity>, pv: ProfileVerification
        ) = Intent(context, clazz).apply {
            putExtra(EXTRA_PROFILE_VERIFICATION, pv)
        }

        fun create(
            context: Context, clazz: Class<out AbstractProfileVerificationActivity>, pvId: Long
        ) = Intent(context, clazz).apply {
            putExtra(EXTRA_PROFILE_VERIFICATION_ID, pvId)
        }
    }
}
