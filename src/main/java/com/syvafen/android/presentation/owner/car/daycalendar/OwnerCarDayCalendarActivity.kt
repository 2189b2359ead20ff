/*
 * Shows one car's events for a single day. It reads the car id and date from the launching intent,
 * builds the view model through a factory, loads the day's events and renders the Compose screen.
 * Taps are routed by event type: the floating button and unavailability events open an edit screen
 * for a result, and rental events open a rental view. When the edit screen returns RESULT_OK, this
 * screen closes too.
 */
package com.syvafen.android.presentation.owner.car.daycalendar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.data.model.owner.calendar.CarEventType
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.presentation.owner.car.daycalendar.composable.OwnerCarDayCalendarScreen
import com.syvafen.android.presentation.owner.car.unavailabilityedit.OwnerCarUnavailabilityEditActivity
import com.syvafen.android.presentation.rental.show.RentalShowWebViewFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.timber.Timber
import java.time.LocalDate

class OwnerCarDayCalendarActivity : ComponentActivity() {

    /**
     * The deprecated untyped extra lookups used below older than API 33 would otherwise raise
     * warnings.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 marks a missing car id. onCreate then returns before building the view model or
        // setting any content.
        val carId: Long = intent.getLongExtra(CAR_ID, -1).takeIf { it != -1L } ?: return
        this.carId = carId

        // Falls back to the parcelable lookup when the typed serializable lookup fails
        dayDate = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(DAY_DATE, LocalDate::class.java)
            } else {
                intent.getSerializableExtra(DAY_DATE) as? LocalDate
            }
        } catch (e: Throwable) {

            // Any throwable from the typed lookup is logged. A null date from any branch reaches
            // the `?: return`, which stops setup the same way a missing car id does.
            Timber.e(
                e,
                "Error while trying to use new getSerializable method"
            )
            (intent.getParcelableExtra<Parcelable>(DAY_DATE) as Any?) as? LocalDate
        } ?: return

        AnalyticsUtils.sendView("$BASE_TRACK/calendar/day_view")

        val dataSource = OwnerCarsRepository(applicationContext)
        // These argument keys are separate strings from the intent extra keys this activity reads.
        val arguments = bundleOf("OwnerCarDayCalendarViewModel.CAR_ID" to carId, "OwnerCarDayCalendarViewModel.DAY_DATE" to dayDate)
        val viewModelFactory = OwnerCarDayCalendarViewModelFactory(dataSource, this, arguments)

        // The provider keeps one instance across configuration changes, but the events are
        // reloaded below on every onCreate.
        viewModel = ViewModelProvider(this, viewModelFactory)[OwnerCarDayCalendarViewModel::class.java]

        // Initialize the ViewModel data
        viewModel.getDailyCarEvents()

        setContent {
            CobaltTheme {
                OwnerCarDayCalendarScreen(
                    uiState = viewModel.uiState,
                    getCarEvents = viewModel::getDailyCarEvents,
                    onFabClick = {
                        openCarUnavailabilityEdit(event = null)
                    },
                    onCloseClick = {
                        finish()
                    },
                    onEventClick = ::onEventClick
                )
            }
        }
    }

    /**
     * Event types other than unavailability and rental are ignored.
     */
    private fun onEventClick(event: CarEvent) {
        if (event.eventType == CarEventType.UNAVAILABILITY) {
            openCarUnavailabilityEdit(event)
        } else if (event.eventType == CarEventType.RENTAL) {
            openRentalShowWebView(event.id)
        }
    }

    /**
     * A null event, as passed by the floating button, opens the edit screen without an existing
     * event. This requires uiState to already hold a value, because of the `!!` on its timezone.
     */
    private fun openCarUnavailabilityEdit(event: CarEvent?) {
        AnalyticsUtils.sendView("$BASE_TRACK/calendar/day_view/add_event")
        val intent = OwnerCarUnavailabilityEditActivity.create(
            this,
            carId,
            viewModel.uiState.dayDate,
            viewModel.uiState.value!!.timeZone,
            event
        )
        carUnavailabilityEditLauncher.launch(intent)
    }

    private fun openRentalShowWebView(rentalId: Long) {
        val intent = RentalShowWebViewFragment.create(this, rentalId, true)
        startActivity(intent)
    }

    /**
     * Registering in a property initializer runs during construction, before the activity starts,
     * as registerForActivityResult requires.
     */
    private val carUnavailabilityEditLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onCarUnavailabilityEditResult)
    private fun onCarUnavailabilityEditResult(result: ActivityResult) {
        // Any other result code, including a cancel, keeps this day view open.
        if (result.resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    companion object {
        /**
         * LocalDate is Serializable, so the date goes through the serializable putExtra overload
         * that onCreate reads back.
         */
        fun create(context: Context, carId: Long, dayDate: LocalDate): Intent = Intent(context, OwnerCarDayCalendarActivity::class.java)
            .putExtra(CAR_ID, carId)
            .putExtra(DAY_DATE, dayDate)
    }

    private lateinit var viewModel: OwnerCarDayCalendarViewModel
    /**
     * -1 matches the sentinel onCreate rejects.
     */
    private var carId: Long = -1
    private lateinit var dayDate: LocalDate
}

private const val CAR_ID = "OwnerCarDayCalendarActivity.CAR_ID"
private const val DAY_DATE = "OwnerCarDayCalendarActivity.DAY_DATE"
private const val BASE_TRACK: String = "/car/dashboard"
