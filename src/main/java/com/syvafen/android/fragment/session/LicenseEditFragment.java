/*
 * Edits a licence's number, release date and country. The licence comes from saved state, from the
 * arguments, or, when neither holds one, from the fetched user. The original and an editable copy
 * are kept side by side: typing or picking a country copies widget values into the copy through
 * buildLicense, and the date arrives from a picker through onActivityResult. After each change
 * setErrors re-flags the required number and date without scrolling. The first validation after
 * binding scrolls to an error only when the profile is being completed.
 */
package com.syvafen.android.fragment.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.data.model.License;
import com.syvafen.android.data.model.User;
import com.syvafen.android.fragment.dialog.DatePickerDialogFragment;
import com.syvafen.android.view.ErrorView;

import java.text.DateFormat;

public class LicenseEditFragment extends AbstractProfileFragment {

    private static final String ARGUMENT_FOR_INCOMPLETE_PROFILE = "LicenseEditFragment.FOR_INCOMPLETE_PROFILE";
    private static final String ARGUMENT_LICENSE = "LicenseEditFragment.LICENSE";
    private static final String ARGUMENT_EDITABLE_LICENSE = "LicenseEditFragment.EDITABLE_LICENSE";
    private static final int REQUEST_FIELD_LICENSE_RELEASE_DATE = 2;

    /**
     * These hide the base class fields of the same names. The binding fills both sets, so base
     * helpers such as bindError and this class's bindLicense act on the same views.
     */
    @BindView(R.id.scroll_container)
    protected ScrollView mScrollView;
    @BindView(R.id.error)
    protected ErrorView mErrorView;
    @BindView(android.R.id.progress)
    protected View mProgress;
    @BindView(R.id.license_number)
    protected EditText mLicenseNumberView;
    @BindView(R.id.license_release_date)
    protected TextView mLicenseReleaseDateView;
    @BindView(R.id.license_country)
    protected Spinner mLicenseCountry;

    /**
     * Original licence as passed in or loaded. Edits go only into mEditableLicense, a copy, and
     * both are written to the saved state.
     */
    private License mLicense;
    protected License mEditableLicense;

    /** The licence to edit (null: the user's, loaded) and whether the profile is being completed. */
    public static Bundle createArgs(License license, boolean forIncompleteProfile) {
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_LICENSE, license);
        args.putBoolean(ARGUMENT_FOR_INCOMPLETE_PROFILE, forIncompleteProfile);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_license_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        final Bundle arguments = getArguments();
        // Saved state is used whenever it holds the licence key, which onSaveInstanceState always
        // writes, even with a null value. The arguments apply only on a first creation, where the
        // editable licence is a fresh copy of the argument.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARGUMENT_LICENSE)) {
            mIsForIncompleteProfile = savedInstanceState.getBoolean(ARGUMENT_FOR_INCOMPLETE_PROFILE, false);
            mLicense = savedInstanceState.getParcelable(ARGUMENT_LICENSE);
            mEditableLicense = savedInstanceState.getParcelable(ARGUMENT_EDITABLE_LICENSE);
        } else if (arguments != null) {
            mIsForIncompleteProfile = arguments.getBoolean(ARGUMENT_FOR_INCOMPLETE_PROFILE, false);
            mLicense = arguments.getParcelable(ARGUMENT_LICENSE);
            mEditableLicense = mLicense != null ? mLicense.copy() : null;
        } else {
            mIsForIncompleteProfile = false;
            mLicense = null;
            mEditableLicense = null;
        }

        mLicenseCountry.setAdapter(mCountryManager.getCountryAdapter(getActivity()));
        mLicenseCountry.setOnItemSelectedListener(mSpinnerItemSelectedListener);

        // The error view's action retries the fetch.
        mErrorView.setOnActionClickListener(this::loadUser);

        // With no licence from either source, the form is filled from the fetched user through
        // onRetrievedUser.
        if (mEditableLicense == null) loadUser();
        else bindLicense(mEditableLicense);
    }

    @Override
    protected void onRetrievedUser(User user) {
        // Rebuilds both fields from the user, replacing any earlier edits; binding mLicense shows
        // the same values the fresh copy holds.
        mLicense = new License(user);
        mEditableLicense = mLicense.copy();
        bindLicense(mLicense);
    }

    @Override
    protected void onTextChangedWatcher() {
        // Widget values are copied first so validation sees the current input; passing false keeps
        // the form from jumping while the user types.
        buildLicense();
        setErrors(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ARGUMENT_FOR_INCOMPLETE_PROFILE, mIsForIncompleteProfile);
        outState.putParcelable(ARGUMENT_LICENSE, mLicense);
        outState.putParcelable(ARGUMENT_EDITABLE_LICENSE, mEditableLicense);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_FIELD_LICENSE_RELEASE_DATE:
                // Ignored when the picker was cancelled or no licence is loaded yet. Rebinding
                // redraws every field from the editable copy, which already holds the typed values
                // because buildLicense runs on each change.
                if (mEditableLicense != null && resultCode == Activity.RESULT_OK) {
                    mEditableLicense.mLicenseReleaseDate = DatePickerDialogFragment.getDate(data);
                    bindLicense(mEditableLicense);
                    setErrors(false);
                }
                break;
        }
    }

    private void bindLicense(final License license) {
        // The watcher is detached during setText so that filling the number field does not call
        // onTextChangedWatcher and write back into the copy halfway through binding.
        unregisterTextWatcher();

        mProgress.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);

        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());

        bindText(mLicenseNumberView, license.mLicenseNumber);
        bindDate(mLicenseReleaseDateView, dateFormat, license.mLicenseReleaseDate);
        bindCountry(mLicenseCountry, license.mLicenseCountry);

        // Validation waits for the next layout pass so field positions are known before any
        // scroll. The listener removes itself, so it runs once per bind, and it scrolls only when
        // the profile is incomplete.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setErrors(mIsForIncompleteProfile);
            }
        });

        registerTextWatcher();
    }

    private void registerTextWatcher() {
        mLicenseNumberView.addTextChangedListener(mTextWatcher);
    }

    private void unregisterTextWatcher() {
        mLicenseNumberView.removeTextChangedListener(mTextWatcher);
    }

    protected void buildLicense() {
        if (mEditableLicense == null) return;

        mEditableLicense.mLicenseNumber = getText(mLicenseNumberView);
        // The release date is not read here; it changes only through the picker result.
        mEditableLicense.mLicenseCountry = mCountryManager.getCountryCode(mLicenseCountry.getSelectedItemPosition());
    }

    @Override
    protected boolean setErrors(boolean scrollIfError) {
        if (mEditableLicense == null) return false;

        boolean hasError;
        hasError = setError(mLicenseNumberView, TextUtils.isEmpty(mEditableLicense.mLicenseNumber), scrollIfError);
        // The date field scrolls only if the number had no error, so focus lands on the topmost
        // problem. Example: an empty number and a null date with scrolling on flag both fields,
        // scroll to the number and return true.
        hasError |= setError(mLicenseReleaseDateView, mEditableLicense.mLicenseReleaseDate == null, scrollIfError && !hasError);

        return hasError;
    }

    @OnClick(R.id.license_release_date)
    public void onDateClick() {
        // mEditableLicense must already be loaded when the view is clicked. Its current date seeds
        // the picker, and the result returns under request code 2.
        showDatePickerFragment(REQUEST_FIELD_LICENSE_RELEASE_DATE, mEditableLicense.mLicenseReleaseDate);
    }

    /**
     * A country change counts as an edit: it rebuilds the copy and revalidates just like a
     * keystroke.
     */
    private AdapterView.OnItemSelectedListener mSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onTextChangedWatcher();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
