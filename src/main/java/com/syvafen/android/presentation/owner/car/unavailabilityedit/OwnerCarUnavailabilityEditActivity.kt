package com.syvafen.android.presentation.owner.car.unavailabilityedit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.presentation.owner.car.unavailabilityedit.composable.OwnerCarUnavailabilityEditScreen
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.FlashItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.view.FlashView
import com.raltatia.timber.Timber
import java.time.LocalDate
import java.util.TimeZone

class OwnerCarUnavailabilityEditActivity : ComponentActivity() {
    private var carId: Long = -1L
    private lateinit var carTimeZone: TimeZone
    private lateinit var dayDate: LocalDate
    private var carUnavailabilityToEdit: CarEvent? = null
    internal lateinit var viewModel: OwnerCarUnavailabilityEditViewModel

    @SuppressLint("NewApi")
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        carId = intent.getLongExtra(CAR_ID, -1L).takeIf { it != -1L } ?: return
        dayDate = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(DAY_DATE, LocalDate::class.java)
            } else {
                intent.getSerializableExtra(DAY_DATE) as? LocalDate
            }
        } catch (e: Throwable) {
            Timber.e(e, "Error while trying to use new getSerializable method")
            intent.getParcelableExtra<Parcelable>(DAY_DATE) as? LocalDate
        } ?: return

        carTimeZone = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(CAR_TIMEZONE, TimeZone::class.java)
            } else {
                intent.getSerializableExtra(CAR_TIMEZONE) as? TimeZone
            }
        } catch (e: Throwable) {
            Timber.e(e, "Error while trying to use new getSerializable method")
            intent.getParcelableExtra<Parcelable>(CAR_TIMEZONE) as? TimeZone
        } ?: return
        carUnavailabilityToEdit = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(CAR_UNAVAILABILITY_TO_EDIT, CarEvent::class.java)
            } else {
                intent.getParcelableExtra(CAR_UNAVAILABILITY_TO_EDIT) as? CarEvent
            }
        } catch (e: Throwable) {
            Timber.e(e, "Error while trying to use new getParcelable method")
            intent.getParcelableExtra(CAR_UNAVAILABILITY_TO_EDIT) as? CarEvent
        }

        AnalyticsUtils.sendView("/car/dashboard/calendar/edition_view")

        viewModel = ViewModelProvider(
            this,
            OwnerCarUnavailabilityEditViewModelFactory(
                OwnerCarsRepository(applicationContext),
                this,
                bundleOf(
                    "OwnerCarUnavailabilityEditViewModel.CAR_ID" to carId,
                    "OwnerCarUnavailabilityEditViewModel.DAY_DATE" to dayDate,
                    "OwnerCarUnavailabilityEditViewModel.CAR_UNAVAILABILITY_ID" to carUnavailabilityToEdit?.id,
                    "OwnerCarUnavailabilityEditViewModel.CAR_TIMEZONE" to carTimeZone,
                )
            )
        )[OwnerCarUnavailabilityEditViewModel::class.java]

        if (savedInstanceState == null) {
            carUnavailabilityToEdit?.let(viewModel::setCarUnavailabilityToEdit)
        }

        setContent {
            CobaltTheme {
                val uiState = viewModel.uiState
                OwnerCarUnavailabilityEditScreen(
                    uiState,
                    { finish() },
                    viewModel::onStartChange,
                    viewModel::onEndChange,
                    viewModel::setIsFullDayUnavailability,
                    viewModel::setReason,
                    viewModel::setError,
                    this::postOrPutUnavailability,
                    this::deleteUnavailability,
                    viewModel::setIsStartDateChecked,
                    viewModel::setIsEndDateChecked,
                    viewModel::setIsStartHourChecked,
                    viewModel::setIsEndHourChecked,
                )
            }
        }
    }

    internal fun postOrPutUnavailability() {
        if (carUnavailabilityToEdit != null) viewModel.putUnavailability {
            showFlash(R.string.owner_calendar_unavailability_message_updated)
            setResult(RESULT_OK)
            finish()
        } else viewModel.postUnavailability {
            showFlash(R.string.owner_calendar_unavailability_message_saved)
            setResult(RESULT_OK)
            finish()
        }
    }

    internal fun deleteUnavailability() {
        carUnavailabilityToEdit?.let {
            viewModel.deleteUnavailability(
                it.startDate,
                it.endDate,
            ) {
                showFlash(R.string.owner_calendar_unavailability_message_deleted)
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun showFlash(@StringRes stringRes: Int) {
        FlashView(this).showFlash(
            getString(stringRes),
            FlashItem.Status.SUCCESS,
        )
    }

    companion object {
        private const val CAR_ID = "OwnerCarUnavailabilityEditActivity.CAR_ID"
        private const val DAY_DATE = "OwnerCarUnavailabilityEditActivity.DAY_DATE"
        private const val CAR_TIMEZONE = "OwnerCarUnavailabilityEditActivity.CAR_TIMEZONE"
        private const val CAR_UNAVAILABILITY_TO_EDIT =
            "OwnerCarUnavailabilityEditActivity.CAR_UNAVAILABILITY_TO_EDIT"

        fun create(
            context: Context,
            carId: Long,
            dayDate: LocalDate,
            carTimeZone: TimeZone,
            carUnavailabilityToEdit: CarEvent? = null,
        ): Intent {
            return Intent(context, OwnerCarUnavailabilityEditActivity::class.java)
                .putExtra(CAR_ID, carId)
                .putExtra(DAY_DATE, dayDate)
                .putExtra(CAR_TIMEZONE, carTimeZone)
                .putExtra(CAR_UNAVAILABILITY_TO_EDIT, carUnavailabilityToEdit)
        }
    }
}
