/*
 * Presents an announcement that offers to merge an imported Facebook account or continue with a
 * new one, then reacts to the outcome delivered back through a new intent. The primary button
 * opens a URL built from a string resource through Router, and the secondary button closes the
 * screen. onNewIntent reads the last path segment of the incoming URI to choose between opening
 * the home screen, logging out or ignoring it.
 */
package com.syvafen.android.presentation.session

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.session.LogInActivity
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.announcement.AnnouncementScreen
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.URLUtils.getGetaroundUrl
import com.raltatia.router.Router

class FacebookUSImportActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            Surface {
                AnnouncementScreen(
                    illustrationResId = R.drawable.il_cobalt_phone_message,
                    titleText = stringResource(R.string.session_sign_up_import_user_announcement_title),
                    bodyText = stringResource(R.string.session_sign_up_import_user_announcement_message),
                    primaryButtonText = stringResource(
                        R.string.session_sign_up_import_user_announcement_button_primary
                    ),
                    secondaryButtonText = stringResource(
                        R.string.session_sign_up_import_user_announcement_button_secondary
                    ),
                    onPrimaryButtonClick = remember(this) {
                        {
                            // One click logs two page views: the merge request and the page it
                            // opens.
                            AnalyticsUtils.sendView("/signup/import/facebook/merge_requested")
                            AnalyticsUtils.sendView("/signup/import/facebook/merge_page")
                            Router.open(
                                this,
                                getGetaroundUrl(
                                    this,
                                    R.string.firebase_new_facebook
                                )
                            )
                        }
                    },
                    onSecondaryButtonClick = remember(this) {
                        {
                            AnalyticsUtils.sendView("/signup/import/facebook/new_account")
                            finish()
                        }
                    }
                )
            }
        }

        AnalyticsUtils.sendView("/signup/import/facebook/viewed")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the last path segment counts, so a URI ending in /success matches whatever its host
        // or earlier segments are. A missing data URI gives null and falls through to the empty
        // else branch.
        val data = intent?.data?.lastPathSegment

        when (data) {
            "success" -> {
                AnalyticsUtils.sendView("/signup/import/facebook/confirm")
                openMainActivityAndFinish()
            }
            "logout" -> {
                AnalyticsUtils.sendView("/signup/import/facebook/logout")
                // The session is cleared before the login screen starts, so that screen does not
                // open with the old session.
                SessionManager.getInstance().logOut(this)
                startActivity(Intent(this, LogInActivity::class.java))
                finish()
            }
            "fail" -> {
                AnalyticsUtils.sendView("/signup/import/facebook/fail")
                // A failed merge still leads to the home screen, the same as success; only the
                // logged view differs.
                openMainActivityAndFinish()
            }
            else -> {}
        }
    }

    private fun openMainActivityAndFinish() {
        // Finishing right after starting MainActivity keeps the user from navigating back to this
        // announcement.
        startActivity(MainActivity.create(this, "/home", false))
        finish()
    }
}
