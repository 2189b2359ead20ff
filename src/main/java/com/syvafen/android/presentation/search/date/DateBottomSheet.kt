/*
 * Hosts a two-page date and time picker in a bottom sheet: the first tab edits the start date, the
 * other the end date, and the confirm button walks from start to end before returning both dates.
 * Configuration arrives through the arguments bundle built by create, or through saved state after
 * recreation. DatePickerAdapter owns the pickers, and this fragment copies its values into
 * startDate and endDate as tabs change or dates are edited. When both dates are held, the sheet
 * sends them as a fragment result and dismisses itself; any other dismissal sends
 * RESULT_DATE_PICKER_DISMISS with an empty bundle.
 */
package com.syvafen.android.presentation.search.date

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.viewpager.widget.ViewPager
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment
import com.syvafen.android.presentation.search.tripduration.EUTripDurationProvider
import com.syvafen.android.presentation.search.tripduration.TripDurationProvider
import com.syvafen.android.presentation.search.tripduration.USTripDurationProvider
import com.syvafen.android.utils.DateUtils
import com.syvafen.android.utils.isNullOrFalse
import com.raltatia.cobalt.presentation.view.ButtonView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import java.io.Serializable
import java.util.Date
import android.content.DialogInterface

class DateBottomSheet : BaseBottomSheetDialogFragment(), DatePicker.OnWrongDateCallback,
    DatePicker.OnDateChangedListener {
    private lateinit var datePickerAdapter: DatePickerAdapter
    private lateinit var tripDuration: TripDurationProvider

    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Read with getInt, so a null maxLeadTime passed to create arrives as 0.
     */
    private var maxLeadTime = 0
    private var openEndDate = false
    private var snackbarError: Snackbar? = null
    private var isCheckAvailability = false
    private var isDynamicHourlyDatePickerActionEnabled = false
    private var isUSTrip = false

    private val tabLayout: TabLayout by bind(R.id.tab_layout)
    private val viewPager: ViewPager by bind(R.id.view_pager)
    private val coordinatorLayout: CoordinatorLayout by bind(R.id.coordinator_layout)
    private val confirmDateButton: ButtonView by bind(R.id.confirm_date_button)

    /**
     * Cleared only by returnResult, so onDismiss can tell a confirmed close from any other close.
     */
    private var isDismissByUser: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over arguments, so edits made before recreation survive; if
        // both are null this throws.
        requireNotNull(savedInstanceState ?: arguments).run {
            startDate = serializable(KEY_START_DATE)
            endDate = serializable(KEY_END_DATE)
            maxLeadTime = getInt(KEY_MAX_LEAD_TIME)
            openEndDate = getBoolean(KEY_OPEN_END_DATE)
            isCheckAvailability = getBoolean(KEY_CHECK_AVAILABILITY)
            isDynamicHourlyDatePickerActionEnabled =
                getBoolean(KEY_DYNAMIC_HOURLY_DATE_PICKER_ACTION_ENABLED, true)
            isUSTrip = getBoolean(KEY_IS_US_TRIP, false)
            tripDuration = if (isUSTrip) {
                USTripDurationProvider(requireContext())
            } else {
                EUTripDurationProvider(requireContext())
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_date_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment is passed twice, as the wrong-date callback and as the date-changed
        // listener.
        datePickerAdapter =
            DatePickerAdapter(tabLayout.context, startDate, endDate, maxLeadTime, this, this)
        viewPager.adapter = datePickerAdapter
        // Prevent panning viewpager
        viewPager.setOnTouchListener { _, _ -> true }

        // Setup tabs
        tabLayout.setupWithViewPager(viewPager)
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.customView = datePickerAdapter.getTabView(i)
        }

        // Adjust date value whenever tab changed
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Commits the date of the tab being left: arriving on the first tab saves the end
            // date, and any other tab saves the start date.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    saveEndDate()
                } else {
                    saveStartDate()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        if (openEndDate) {
            viewPager.currentItem = 1
        }

        dialog?.setOnShowListener { dialog ->
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).apply {
                // Peek height is set on show because the sheet's height is known only after
                // layout; peeking at its full height opens it fully expanded.
                peekHeight = bottomSheet.height
            }
        }

        if (isCheckAvailability) {
            // Refine the button for input action to search date
            confirmDateButton.setText(R.string.search_date_picker_check_availability)
        }
        // This runs after the check-availability label is set, so when both flags are on, the
        // bound title replaces that label.
        if (isDynamicHourlyDatePickerActionEnabled) {
            bindConfirmDateButton()
        }

        confirmDateButton.setOnClickListener {
            onConfirmClick()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (isDismissByUser) {
            // Sent only when the user closes the sheet without confirming.
            setFragmentResult(RESULT_DATE_PICKER_DISMISS, Bundle())
        }
        super.onDismiss(dialog)
    }

    // Called by end date picker
    override fun onEndDateBeforeStartDate() {
        makeAndShowSnackbar(getString(R.string.search_date_picker_error_end_date))
    }

    // Called by start date picker
    override fun onPastDate(minDate: Date) {
        val context = requireContext()
        // The minimum date is rounded by DateUtils before formatting into the error message.
        val minDateFormated =
            DateUtils.formatTime(context, DateUtils.roundDownToHalfHourMinus30Minutes(minDate))
        val message = getString(R.string.search_date_picker_error_past, minDateFormated)
        makeAndShowSnackbar(message)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Cache any user input e.g. entered dates
        outState.putSerializable(KEY_START_DATE, startDate)
        outState.putSerializable(KEY_END_DATE, endDate)
        // Stored as a Serializable but read back with getBoolean, which returns the boxed Boolean
        // under the same key.
        outState.putSerializable(KEY_IS_US_TRIP, isUSTrip)
        outState.putInt(KEY_MAX_LEAD_TIME, maxLeadTime)
        outState.putBoolean(KEY_OPEN_END_DATE, openEndDate)
        outState.putBoolean(KEY_CHECK_AVAILABILITY, isCheckAvailability)
        outState.putBoolean(KEY_DYNAMIC_HOURLY_DATE_PICKER_ACTION_ENABLED, isDynamicHourlyDatePickerActionEnabled)

        super.onSaveInstanceState(outState)
    }

    // Whenever a date was changed, save it and update view of tabs
    override fun onDateChanged() {
        // The selected tab decides which date the edit belongs to: tab 0 is the start date.
        if (tabLayout.selectedTabPosition == 0) {
            saveStartDate()
        } else {
            saveEndDate()
        }

        // If end date isn't after start date or duration exceeds 30 days, reset end date
        if (endDate != null && startDate != null && (!startDate!!.before(endDate!!) || isDurationValid())) {
            // Reset end date
            if (!startDate!!.before(endDate!!)) onEndDateBeforeStartDate() else showThirtyDayMaxDurationSnackBar()
            resetEndDate()
        }

        // With check-availability on, the button keeps its fixed label instead of showing the trip
        // duration.
        if (isDynamicHourlyDatePickerActionEnabled && !isCheckAvailability) {
            bindConfirmDateButton()
        }
    }

    private fun onConfirmClick() {
        // The start date is committed on every press, whichever page is showing.
        startDate = datePickerAdapter.setStartDate()
        when (viewPager.currentItem) {
            0 -> {
                // Selecting page 1 through the tabs also triggers onTabSelected, which saves the
                // start date again.
                viewPager.setCurrentItem(1, true)
            }
            1 -> {
                saveEndDate()
            }
        }
        // The result is returned as soon as both dates are held. If an end date was already set,
        // this happens even from the first page.
        if (startDate != null && endDate != null) {
            returnResult()
        }
    }

    private fun saveStartDate() {
        val date = datePickerAdapter.setStartDate()
        val currentEndDate = datePickerAdapter.getEndDate()
        // If new start date isn't before end date, then reset end date
        if (currentEndDate != null && date?.before(currentEndDate).isNullOrFalse()) {
            resetEndDate()
        }
        startDate = date
        datePickerAdapter.updateDisplayDate()
    }

    private fun saveEndDate() {
        // When the adapter holds no end date, the previous endDate field is kept rather than set
        // to null.
        if (datePickerAdapter.getEndDate() != null) endDate = datePickerAdapter.setEndDate()
        datePickerAdapter.updateDisplayDate()
    }

    private fun resetEndDate() {
        datePickerAdapter.resetEndDate()
        endDate = null
    }

    private fun returnResult() {
        // The request key must match the one the listening fragment registers. The dates are read
        // fresh from the adapter, not from the fields.
        setFragmentResult(
            "SearchFragment.REQUEST_START_DATE",
            bundleOf(
                KEY_START_DATE to datePickerAdapter.setStartDate(),
                KEY_END_DATE to datePickerAdapter.setEndDate()
            )
        )
        // Cleared before dismiss so onDismiss does not also send the dismiss result.
        isDismissByUser = false
        dismiss()
    }

    private fun showThirtyDayMaxDurationSnackBar() {
        val errorMessage = getString(R.string.search_date_picker_error_max_duration)
        makeAndShowSnackbar(errorMessage)
    }

    private fun makeAndShowSnackbar(text: CharSequence) {
        // Avoid multiple error by checking if snackbar error is shown
        if (snackbarError?.isShown != true) {
            snackbarError =
                Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_SHORT).apply {
                    show()
                }
        }
    }

    private fun bindConfirmDateButton() {
        // Shows the formatted trip duration once both dates exist, using the US or EU provider
        // chosen in onCreate, and otherwise the plain confirm label.
        val title = if (startDate != null && endDate != null) {
            tripDuration.formatTripDuration(requireNotNull(startDate), requireNotNull(endDate))
        } else {
            getString(R.string.search_date_picker_confirm)
        }

        confirmDateButton.setText(title)
    }

    /**
     * Returns true when the span is too long: 31 rounded days gives true, exactly 30 gives false,
     * and a missing date gives false.
     */
    private fun isDurationValid(): Boolean {
        return if (startDate != null && endDate != null) {
            DateUtils.getRoundedDaysBetween(startDate!!, endDate!!) > 30
        } else {
            false
        }
    }

    companion object {
        /**
         * The same keys serve the arguments, the saved state and the result bundle, so every
         * reader uses one lookup path.
         */
        private const val KEY_START_DATE = "DateBottomSheet.START_DATE"
        private const val KEY_END_DATE = "DateBottomSheet.END_DATE"
        private const val KEY_MAX_LEAD_TIME = "DateBottomSheet.MAX_LEAD_TIME"
        private const val KEY_OPEN_END_DATE = "DateBottomSheet.OPEN_END_DATE"
        private const val KEY_CHECK_AVAILABILITY = "DateBottomSheet.CHECK_AVAILABILITY"
        private const val KEY_DYNAMIC_HOURLY_DATE_PICKER_ACTION_ENABLED =
            "DateBottomSheet.DYNAMIC_HOURLY_PICKER_ACTION_ENABLED"
        private const val KEY_IS_US_TRIP = "DateBottomSheet.IS_US_TRIP"

        const val RESULT_DATE_PICKER_DISMISS = "DateBottomSheet.RESULT_DATE_PICKER_DISMISS"

        fun create(
            startDate: Date?,
            endDate: Date?,
            maxLeadTime: Int?,
            openEndDate: Boolean,
            isDynamicHourlyDatePickerActionEnabled: Boolean,
            checkAvailability: Boolean,
            isUSTrip: Boolean = false
        ) =
            DateBottomSheet().apply {
                arguments = bundleOf(
                    KEY_START_DATE to startDate,
                    KEY_END_DATE to endDate,
                    KEY_MAX_LEAD_TIME to maxLeadTime,
                    KEY_OPEN_END_DATE to openEndDate,
                    KEY_DYNAMIC_HOURLY_DATE_PICKER_ACTION_ENABLED to isDynamicHourlyDatePickerActionEnabled,
                    KEY_CHECK_AVAILABILITY to checkAvailability,
                    KEY_IS_US_TRIP to isUSTrip
                )
            }

        /**
         * Reads a date from a bundle that uses these keys, such as the result sent by
         * returnResult.
         */
        fun getStartDate(savedState: Bundle?): Date? = savedState?.serializable(KEY_START_DATE)

        fun getEndDate(savedState: Bundle?): Date? = savedState?.serializable(KEY_END_DATE)
    }
}

// Reads a serializable value, using the typed API when available and falling back to the legacy one
@Suppress("DEPRECATION")
private inline fun <reified T : Serializable> Bundle.serializable(key: String): T? =
    try {
        // On Android 13 and later the typed getter is used; older versions use the untyped getter
        // with a safe cast, which yields null on a type mismatch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializable(key, T::class.java)
        } else {
            getSerializable(key) as? T
        }
    } catch (e: Throwable) {
        // Any failure of the typed call is logged, and the legacy getter is tried instead.
        Timber.e(e, "Error while trying to use new serializable method")
        getSerializable(key) as? T
    }
