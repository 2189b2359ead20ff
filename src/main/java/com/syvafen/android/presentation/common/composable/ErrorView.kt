/*
 * Compose error screens. The Throwable overload turns the error into a message through
 * ErrorMessageUtils and picks a button. For an HTTP 401 or 403, the button logs the session out
 * and opens LogInActivity. For any other error, it shows a retry button that calls the given
 * action. The second overload draws a centred column with an optional illustration, message and
 * button, and shows each part only when its inputs are non-null.
 */
package com.syvafen.android.presentation.common.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.session.LogInActivity
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.presentation.composable.internal.BorderlessButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import retrofit2.HttpException

@Composable
fun ErrorView(
    error: Throwable,
    action: () -> Unit,
) {
    val context = LocalContext.current
    val errorMessage = ErrorMessageUtils.getErrorMessage(LocalContext.current, error)

    // For example, an HttpException with code 403 takes this log-out path, while a code of 500 or
    // a non-HTTP exception takes the retry path.
    if (isAccessRestrictionError(error)) {
        ErrorView(
            R.drawable.il_cobalt_phone_warning,
            errorMessage,
            stringResource(R.string.session_log_out)
        ) {
            // The session is logged out before the login screen starts, and the caller's action
            // runs last.
            SessionManager.getInstance().logOut(context)
            context.startActivity(LogInActivity.create(context, "other"))
            action()
        }
    } else {
        // imageResId is left at its default, so the warning illustration still shows.
        ErrorView(
            message = errorMessage,
            buttonText = stringResource(R.string.shared_retry),
            onActionClick = action
        )
    }
}

/**
 * Passing null for imageResId hides the image. The message and button are hidden by default.
 */
@Composable
fun ErrorView(
    @DrawableRes imageResId: Int? = R.drawable.il_cobalt_phone_warning,
    message: String? = null,
    buttonText: String? = null,
    onActionClick: (() -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .testTag("TEST_TAG_ERROR_VIEW"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {

        if (imageResId != null) {
            Image(painter = painterResource(imageResId), contentDescription = null, modifier = Modifier)
        }

        if (message != null) {
            Text(
                text = message,
                modifier = Modifier.padding(
                    start = Dimens.Spacing.SIZE_200,
                    top = Dimens.Spacing.SIZE_300,
                    end = Dimens.Spacing.SIZE_200,
                    bottom = Dimens.Spacing.SIZE_100
                ),
                color = CobaltTheme.colors.textSubdued,
                textAlign = TextAlign.Center,
                style = CobaltTheme.typography.bodyMedium
            )
        }

        // Text without a handler, or a handler without text, shows no button.
        if (buttonText != null && onActionClick != null) {
            BorderlessButton(
                modifier = Modifier,
                onClick = onActionClick,
                text = buttonText
            )
        }

    }
}

/**
 * A null error is not an HttpException, so it returns false.
 */
private fun isAccessRestrictionError(error: Throwable?): Boolean {
    return error is HttpException && (error.code() == 401 || error.code() == 403)
}
