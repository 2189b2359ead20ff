/*
 * Shows the last screen of the new car form from its Intent extras. create writes the car id, the
 * status name and two flags. onCreate reads them back, sends the status-screen view on the first
 * creation, and sets a Compose screen chosen by the status. The success screen's button starts the
 * car's checklist and then closes this activity. The pending screen's button only finishes it.
 */
package com.syvafen.android.presentation.newcarform.end

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.syvafen.android.presentation.car.checklist.ChecklistActivity
import com.syvafen.android.presentation.newcarform.end.composable.NewCarFormPendingScreen
import com.syvafen.android.presentation.newcarform.end.composable.NewCarFormSuccessScreen
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.theme.CobaltTheme

/**
 * The screen closing the new car form: SUCCESS when the car is listed (its button opens the car's
 * checklist), PENDING when the car waits for a review (its button goes back to the cars). The
 * unified (US) form lists cars without the connected box: their keys are exchanged in person.
 */
class NewCarFormEndActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives -1, which openChecklist passes on as it is.
        val carId = intent.getLongExtra(EXTRA_CAR_ID, -1L)
        // The status travels as its enum name and is missing only if the Intent was not built by
        // create, in which case it falls back to SUCCESS. A name that is not a NewCarFormStatus
        // makes valueOf throw.
        val status = intent.getStringExtra(EXTRA_STATUS)?.let { NewCarFormStatus.valueOf(it) } ?: NewCarFormStatus.SUCCESS
        val isUnifiedNewCarForm = intent.getBooleanExtra(EXTRA_UNIFIED_NEW_CAR_FORM, false)
        // The view is sent only on the first creation. A recreation, for example after rotation,
        // brings back savedInstanceState and does not count the screen again.
        if (savedInstanceState == null) {
            AnalyticsUtils.sendViewWithValues(
                "/car/new/status_screen",
                hashMapOf(
                    "status" to status.name.lowercase(),
                    "first_time_car_form" to intent.getBooleanExtra(EXTRA_FIRST_TIME_CAR_FORM, false)
                )
            )
        }
        setContent {
            CobaltTheme {
                when (status) {
                    // The unified flag feeds both isKeyExchange and isUSCar. A unified form
                    // therefore gets both variants together, and a standard form gets neither.
                    NewCarFormStatus.SUCCESS -> NewCarFormSuccessScreen(
                        isKeyExchange = isUnifiedNewCarForm,
                        isUSCar = isUnifiedNewCarForm,
                        openChecklist = ActionType.ClickableAction.Override { openChecklist(carId) }
                    )
                    NewCarFormStatus.PENDING -> NewCarFormPendingScreen(openCarIndex = ::finish)
                }
            }
        }
    }

    /**
     * Finishing after starting the checklist removes this screen from the back stack, so going
     * back from the checklist does not return here.
     */
    private fun openChecklist(carId: Long) {
        startActivity(ChecklistActivity.create(this, carId, null))
        finish()
    }

    companion object {
        private const val EXTRA_CAR_ID = "NewCarFormEndActivity.CAR_ID"
        private const val EXTRA_STATUS = "NewCarFormEndActivity.STATUS"
        private const val EXTRA_FIRST_TIME_CAR_FORM = "NewCarFormEndActivity.FIRST_TIME_CAR_FORM"
        private const val EXTRA_UNIFIED_NEW_CAR_FORM = "NewCarFormEndActivity.UNIFIED_NEW_CAR_FORM"

        enum class NewCarFormStatus { SUCCESS, PENDING }

        fun create(
            context: Context,
            carId: Long,
            actionStatus: NewCarFormStatus,
            isInFirstTimeCarForm: Boolean = false,
            isUnifiedNewCarForm: Boolean = false,
        ): Intent = Intent(context, NewCarFormEndActivity::class.java)
            .putExtra(EXTRA_CAR_ID, carId)
            .putExtra(EXTRA_STATUS, actionStatus.name)
            .putExtra(EXTRA_FIRST_TIME_CAR_FORM, isInFirstTimeCarForm)
            .putExtra(EXTRA_UNIFIED_NEW_CAR_FORM, isUnifiedNewCarForm)
    }
}
