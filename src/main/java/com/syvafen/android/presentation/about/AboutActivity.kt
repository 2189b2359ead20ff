/*
 * Shows an about screen with the app name, a fixed version and build number, and a row that opens
 * the terms and conditions. onCreate hands the whole UI to the AboutScreen composable, which
 * builds a themed scaffold with a close-style top bar. Tapping the terms row calls onTermsClick,
 * which reads the session's login state at that moment to choose how the terms URL is opened.
 */
package com.syvafen.android.presentation.about

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.utils.URLUtils
import com.syvafen.android.util.BuildUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.theme.ScreenCobaltTheme
import com.raltatia.cobalt.presentation.composable.SectionTitle
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.divider

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AboutScreen()
        }
    }

    @Composable
    private fun AboutScreen() {
        ScreenCobaltTheme {
            // The scaffold's inner padding is applied to the Column so the sections start below
            // the top bar instead of under it.
            Scaffold(
                topBar = {
                    ExtendedTopAppBar(
                        configuration =
                            ExtendedTopAppBarConfiguration().navigation(NavigationType.CLOSE, this),
                        title = stringResource(R.string.about_title),
                    )
                },
            ) { padding ->
                Column(
                    modifier = Modifier.padding(padding),
                ) {
                    SectionTitle(title = stringResource(R.string.app_name))
                    Stack {
                        Column {
                            // The version text is fixed here rather than read at runtime. The
                            // subtitle depends on the build: a production build shows "(14942)
                            // prod", and any other build shows "(14942) " with only a trailing
                            // space. The divider modifier separates this row from the terms row
                            // below.
                            Basic(
                                modifier = Modifier.divider(),
                                title = "9.71.0",
                                subtitle = "(14942) " + (if (BuildUtils.isProductionBuild()) "prod" else ""),
                                icon = IconConfiguration(R.drawable.ic_cobalt_info_circle_filled),
                            )
                            // Tapping this row calls onTermsClick.
                            Basic(
                                icon = IconConfiguration(R.drawable.ic_cobalt_file_filled),
                                title = stringResource(R.string.shared_terms_and_conditions),
                                onClick = ActionType.ClickableAction.Override { onTermsClick() },
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Both branches open the same terms URL. The login state only decides which opener is used.
     */
    private fun onTermsClick() {
        val termsAndConditionURL = URLUtils.getGetaroundUrl(this, R.string.path_terms)
        if (SessionManager.getInstance().isLoggedIn) {
            // For logged-in users, the intent built by OneTimeTokenActivity.openUrlWithTott is
            // started. The terms title resource is passed along with the URL.
            startActivity(
                OneTimeTokenActivity.openUrlWithTott(
                    this,
                    termsAndConditionURL,
                    1,
                    R.string.shared_terms_and_conditions
                )
            )
        } else {
            // Logged-out users get the plain URL in a custom tab.
            URLUtils.openUrlInCustomTab(this, termsAndConditionURL)
        }
    }
}
