/*
 * Shows a bottom-sheet dialog where the user picks a start and an end date-time on two tabbed
 * pages, then hands both to the target fragment through onActivityResult. The dates come from
 * create's arguments or, after recreation, from saved state, and go to a DatePickerAdapter that
 * holds the picker pages. mStartDate and mEndDate are synced from the adapter whenever the tab
 * changes or confirm is pressed. The end date is cleared when it is not after the start or
 * DateUtils puts it more than 30 days from it, and picker errors return through
 * OnWrongDateCallback as snackbars.
 */
package com.syvafen.android.presentation.home.date;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment;
import com.syvafen.android.util.DateUtils;

import java.util.Date;

public class DateBottomSheet extends BaseBottomSheetDialogFragment implements DatePicker.OnWrongDateCallback {

    /**
     * START_DATE and END_DATE are keys in the arguments, the saved state and the result Intent
     * alike, so getStartDate and getEndDate read what returnResult writes.
     */
    private static final String START_DATE = "DateBottomSheet.START_DATE";
    private static final String END_DATE = "DateBottomSheet.END_DATE";
    private static final String OPEN_END_DATE = "DateBottomSheet.OPEN_END_DATE";

    @BindView(R.id.tab_layout) protected TabLayout mTabLayout;
    @BindView(R.id.view_pager) protected ViewPager mViewPager;
    @BindView(R.id.coordinator_layout) protected CoordinatorLayout mCoordinatorLayout;

    private DatePickerAdapter mDatePickerAdapter;

    private Date mStartDate;
    private Date mEndDate;
    private boolean mOpenEndDate;

    private Snackbar mSnackbarError;

    /**
     * Cleared only by returnResult just before it dismisses, so onDismiss can tell a confirmed
     * close from any other.
     */
    private boolean isDismissByUser = true;

    /**
     * Either date may be null; openEndDate makes the sheet open on the second, end-date page.
     */
    public static DateBottomSheet create(Date startDate, Date endDate, boolean openEndDate) {
        DateBottomSheet fragment = new DateBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable(START_DATE, startDate);
        args.putSerializable(END_DATE, endDate);
        args.putBoolean(OPEN_END_DATE, openEndDate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null Intent, as onDismiss sends on a close without confirm, yields null.
     */
    public static Date getStartDate(Intent data) {
        if (data == null) {
            return null;
        }
        return (Date) data.getSerializableExtra(START_DATE);
    }

    public static Date getEndDate(Intent data) {
        if (data == null) {
            return null;
        }
        return (Date) data.getSerializableExtra(END_DATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the original arguments, so picks made before
        // recreation survive.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (bundle != null) {
            mStartDate = (Date) bundle.getSerializable(START_DATE);
            mEndDate = (Date) bundle.getSerializable(END_DATE);
            mOpenEndDate = bundle.getBoolean(OPEN_END_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_date_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mDatePickerAdapter = new DatePickerAdapter(requireContext(), mStartDate, mEndDate, this);
        mViewPager.setAdapter(mDatePickerAdapter);
        // Consuming every touch blocks swiping, so the page changes only through the tabs or
        // setCurrentItem.
        mViewPager.setOnTouchListener((v, event) -> true);
        mTabLayout.setupWithViewPager(mViewPager);

        // Must follow setupWithViewPager, which creates the tabs whose views are replaced here.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(mDatePickerAdapter.getTabView(i));
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting the start tab commits the end date, and selecting the end tab commits
                // the start date.
                if (tab.getPosition() == 0) {
                    saveEndDate();
                } else {
                    saveStartDate();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //not used
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //not used
            }
        });

        if (mOpenEndDate) {
            mViewPager.setCurrentItem(1);
        }

        // Once shown, the peek height becomes the sheet's full height so it opens fully expanded;
        // if the sheet container is not found nothing changes.
        getDialog().setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet == null) return;

            BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

            bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
        });
    }

    @OnClick(R.id.confirm)
    protected void onConfirmClick() {
        // Taken first because the 30-day check and the end-date save below both measure from
        // mStartDate.
        mStartDate = mDatePickerAdapter.saveStartDate();

        // On the start page confirm acts as next: it moves to the end page and only checks an end
        // date the adapter already holds, possibly clearing it; on the end page it commits the end
        // date.
        if (mViewPager.getCurrentItem() == 0) {
            mViewPager.setCurrentItem(1, true);
            isEndDateValid();
        } else if (mViewPager.getCurrentItem() == 1) {
            saveEndDate();
        }

        // With no end date yet, a first confirm just advances without sending a result.
        if (mStartDate != null && mEndDate != null) {
            returnResult();
        }
    }

    private void saveStartDate() {
        if (mDatePickerAdapter != null) {
            Date startDate = mDatePickerAdapter.saveStartDate();
            Date endDate = mDatePickerAdapter.getEndDate();

            if (endDate != null) {
                // An end equal to or before the new start is cleared, e.g. start 10:00 and end
                // 10:00 on the same day.
                if (!startDate.before(endDate)) {
                    resetEndDate();
                }
            }

            mStartDate = startDate;
        }

        mDatePickerAdapter.updateDisplayDate();
    }

    private void saveEndDate() {
        // A failing end date is cleared inside isEndDateValid, so mEndDate stays null.
        if (mDatePickerAdapter != null && isEndDateValid()) {
            mEndDate = mDatePickerAdapter.saveEndDate();
        }

        mDatePickerAdapter.updateDisplayDate();
    }

    private boolean isEndDateValid() {
        Date endDate = mDatePickerAdapter.getEndDate();

        if (endDate == null) {
            return true;
        }

        // E.g. a count of 30 passes, while 31 shows the max-duration snackbar and clears the end
        // date.
        long days = DateUtils.daysOfYearsBetween(mStartDate, endDate);
        if (days <= 30) {
            return true;
        }

        showThirtyDayMaxDurationSnackBar();
        resetEndDate();
        return false;
    }

    private void resetEndDate() {
        mDatePickerAdapter.resetEndDate();
        mEndDate = null;
    }

    /**
     * Sends the adapter's current values, not the fields; with no target fragment nothing is sent
     * and the sheet stays open.
     */
    private void returnResult() {
        Fragment fragment = getTargetFragment();

        if (fragment != null) {
            Intent intent = new Intent();
            intent.putExtra(START_DATE, mDatePickerAdapter.saveStartDate());
            intent.putExtra(END_DATE, mDatePickerAdapter.saveEndDate());
            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            // Set before dismiss so onDismiss does not follow this RESULT_OK with a second, empty
            // result.
            isDismissByUser = false;
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any close not made by returnResult reports result code 4 with null data.
        if (isDismissByUser && getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), 4, null);
        }
        super.onDismiss(dialog);
    }

    public void showThirtyDayMaxDurationSnackBar() {
        makeAndShowSnackbar(R.string.search_date_picker_error_max_duration);
    }

    @Override
    public void onEndDateBeforeStartDate() {
        makeAndShowSnackbar(R.string.search_date_picker_error_end_date);
    }

    @Override
    public void onPastDate() {
        makeAndShowSnackbar(R.string.search_date_picker_error_past);
    }

    private void makeAndShowSnackbar(int textRes) {
        // Only one error snackbar at a time: while one is visible a new message is dropped, not
        // queued.
        if (mSnackbarError == null || !mSnackbarError.isShown()) {
            mSnackbarError = Snackbar.make(mCoordinatorLayout, textRes, Snackbar.LENGTH_SHORT);
            mSnackbarError.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(START_DATE, mStartDate);
        outState.putSerializable(END_DATE, mEndDate);
        super.onSaveInstanceState(outState);
    }
}
