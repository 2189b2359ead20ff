/*
 * Shows an owner's monthly car calendar. It reads a car id and an origin from the launching
 * intent, sends a view event tagged with that origin, builds the view model through a factory
 * seeded with the car id, and renders the Compose screen. Taps on a day open the day calendar, and
 * the floating button opens the unavailability editor. Each return to the foreground reloads the
 * month's events.
 */
package com.syvafen.android.presentation.owner.car.monthcalendar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.presentation.owner.car.daycalendar.OwnerCarDayCalendarActivity
import com.syvafen.android.presentation.owner.car.monthcalendar.composable.OwnerCarMonthCalendarScreen
import com.syvafen.android.presentation.owner.car.unavailabilityedit.OwnerCarUnavailabilityEditActivity
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.time.LocalDate

class OwnerCarMonthCalendarActivity : ComponentActivity() {
    /**
     * Set only after both intent extras pass their checks, so any use must allow for an early
     * return in onCreate.
     */
    lateinit var viewModel: OwnerCarMonthCalendarViewModel

    /**
     * -1 means no car id; onCreate rejects this value before using it.
     */
    private var carId: Long = -1L

    private var origin: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a car id or an origin the screen is left without content.
        intent.getLongExtra(ARG_CAR_ID, -1L).takeIf { it != -1L }?.let {
            carId = it
        } ?: return

        intent.getStringExtra(ARG_ORIGIN)?.takeUnless { it == "" }?.let {
            origin = it
        } ?: return
        // Origin is non-null here because the previous step returns when it is missing or empty.
        origin?.let {
            trackOpening(it)
        }
        val ownerCarsRepository = OwnerCarsRepository(applicationContext)
        // The car id reaches the view model as default arguments under this key, not as a
        // constructor parameter.
        val factoryArgs = bundleOf("OwnerCarMonthCalendarViewModel.CAR_ID" to carId)
        val factory = OwnerCarMonthCalendarViewModelFactory(
            ownerCarsRepository = ownerCarsRepository,
            savedStateRegistryOwner = this,
            defaultArgs = factoryArgs
        )
        val viewModel: OwnerCarMonthCalendarViewModel =
            ViewModelProvider(this, factory)[OwnerCarMonthCalendarViewModel::class.java]
        // Stored in the field so that onResume and openCarUnavailabilityEdit can reach the same
        // instance.
        this.viewModel = viewModel

        setContent {
            CobaltTheme {
                val uiState = viewModel.uiState
                OwnerCarMonthCalendarScreen(
                    uiState = uiState,
                    getCarEvents = viewModel::getMonthlyCarEvents,
                    onDayClick = this::openDayCalendar,
                    onUpClick = ::finish,
                    onFabClick = this::openCarUnavailabilityEdit
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The check skips the reload when onCreate returned early. Otherwise events reload on
        // every resume, including the first one and the return from the day or edit screens.
        if (::viewModel.isInitialized) viewModel.getMonthlyCarEvents()
    }

    /**
     * Opens the day view for the tapped date and this screen's car.
     */
    fun openDayCalendar(date: LocalDate) {
        val intent = OwnerCarDayCalendarActivity.create(
            context = this,
            carId = carId,
            dayDate = date
        )
        startActivity(intent)
    }

    /**
     * Starts the editor on today's date with the car's time zone, so uiState must already hold a
     * value.
     */
    fun openCarUnavailabilityEdit() {
        AnalyticsUtils.sendView("/car/dashboard/calendar/add_event")
        val intent = OwnerCarUnavailabilityEditActivity.create(
            context = this,
            carId = carId,
            dayDate = LocalDate.now(),
            carTimeZone = viewModel.uiState.value!!.timeZone
        )
        startActivity(intent)
    }

    companion object {
        private const val ARG_CAR_ID = "OwnerCarMonthCalendarActivity.CAR_ID"
        private const val ARG_ORIGIN = "OwnerCarMonthCalendarActivity.ORIGIN"
        /**
         * Pairs with onCreate: an empty origin or a car id of -1 leaves the launched screen blank.
         */
        fun create(context: Context, carId: Long, origin: String): Intent =
            Intent(context, OwnerCarMonthCalendarActivity::class.java)
                .putExtra(ARG_CAR_ID, carId)
                .putExtra(ARG_ORIGIN, origin)
    }

    /**
     * Sends the origin under the key "origin" on the calendar view path.
     */
    private fun trackOpening(origin: String) {
        AnalyticsUtils.sendViewWithValues(
            "/car/dashboard/calendar",
            hashMapOf(
                "origin" to origin
            )
        )
    }
}
