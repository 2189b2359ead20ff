/*
 * Asks the signed-in user, in a Compose bottom sheet, to take a selfie for a rental's face
 * verification. Callers build the launch intent with create, which stores the rental id, and
 * onCreate reads it back along with the session user. Accepting starts FaceVerificationActivity
 * for that rental, while dismissing just closes the sheet. Both paths finish this activity and,
 * like the first display, log an analytics view with the rental id.
 */
package com.syvafen.android.presentation.faceverification.request

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.syvafen.android.data.model.User
import com.syvafen.android.presentation.faceverification.FaceVerificationActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.utils.getLongExtraOrNull
import com.raltatia.cobalt.presentation.theme.CobaltTheme

class FaceVerificationRequestBottomSheetActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id throws and crashes the launch, so this activity must be started through
        // create.
        val rentalId: Long = intent.getLongExtraOrNull(EXTRA_RENTAL_ID) ?: throw IllegalArgumentException("No rental id")
        // Needs a logged-in session; with no user it throws before any UI is set.
        val user: User = SessionManager.getInstance().user ?: throw IllegalArgumentException("No user")
        setContent {
            CobaltTheme {
                FaceVerificationRequestBottomSheet(
                    state = FaceVerificationRequestBottomSheetState(
                        userName = user.getFullName()
                    ),
                    onPrimaryButtonClick = {
                        startActivity(FaceVerificationActivity.create(this@FaceVerificationRequestBottomSheetActivity, rentalId))
                        finish()
                        AnalyticsUtils.sendViewWithObjectId(TRACKING_ROUTE_TAKE_SELFIE_CLICKED, rentalId)
                    },
                    onDismiss = {
                        finish()
                        AnalyticsUtils.sendViewWithObjectId(TRACKING_ROUTE_TAKE_SELFIE_DISMISSED, rentalId)
                    }
                )
            }
        }
        // Sent on every onCreate, so a configuration change that recreates the activity logs this
        // view again.
        AnalyticsUtils.sendViewWithObjectId(TRACKING_ROUTE_TAKE_SELFIE, rentalId)
    }

    companion object {
        fun create(context: Context, rentalId: Long) =
            Intent(context, FaceVerificationRequestBottomSheetActivity::class.java)
                .putExtra(EXTRA_RENTAL_ID, rentalId)

        /**
         * The key is private, so create is the only way to set the extra that onCreate requires.
         */
        private const val EXTRA_RENTAL_ID = "FaceVerificationRequestBottomSheetActivity.RENTAL_ID"
        private const val TRACKING_ROUTE_TAKE_SELFIE = "/face_verification/take_a_selfie"
        private const val TRACKING_ROUTE_TAKE_SELFIE_CLICKED = "/face_verification/take_a_selfie/clicked"
        private const val TRACKING_ROUTE_TAKE_SELFIE_DISMISSED = "/face_verification/take_a_selfie/dismissed"
    }
}
