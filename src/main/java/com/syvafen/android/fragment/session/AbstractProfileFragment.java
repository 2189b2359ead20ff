/*
 * Shared base for profile-editing screens. It fetches the user through SessionManager, switches
 * between the progress, form and error views, fills form widgets from model values, and flags
 * required fields on their TextInputLayout wrappers. Subclasses call loadUser and receive the
 * result in onRetrievedUser. Edits come back through the shared text watcher into
 * onTextChangedWatcher, and subclasses validate with setErrors. Every fetch subscription goes into
 * one CompositeSubscription, which is cancelled in onDestroy. Because the instance is retained
 * across configuration changes, that cancellation happens only when the fragment is really
 * destroyed.
 */
package com.syvafen.android.fragment.session;

import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import com.syvafen.android.R;
import com.syvafen.android.data.model.User;
import com.syvafen.android.fragment.BaseFragment;
import com.syvafen.android.fragment.dialog.DatePickerDialogFragment;
import com.syvafen.android.fragment.dialog.MaterialDialogFragment;
import com.syvafen.android.fragment.dialog.ProgressDialogFragment;
import com.syvafen.android.manager.CountryManager;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.ScrollUtils;
import com.syvafen.android.view.ErrorView;

import java.text.DateFormat;
import java.util.Date;

import rx.SingleSubscriber;
import rx.subscriptions.CompositeSubscription;

public abstract class AbstractProfileFragment extends BaseFragment {

    @BindView(R.id.scroll_container)
    protected ScrollView mScrollView;
    @BindView(R.id.error)
    protected ErrorView mErrorView;
    @BindView(android.R.id.progress)
    protected View mProgress;

    /**
     * Filled in by subclasses from their arguments or saved state; LicenseEditFragment uses it to
     * decide whether the first validation pass scrolls to an error.
     */
    protected boolean mIsForIncompleteProfile;
    protected SessionManager mSessionManager;
    /**
     * Collects every subscription started by loadUser. It is final, so the same container lives as
     * long as the retained instance, until onDestroy cancels it.
     */
    protected final CompositeSubscription mSubscriptions = new CompositeSubscription();
    protected CountryManager mCountryManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps fields such as the subscriptions and managers across a
        // recreated activity, and onDestroy then runs only when the fragment is really going away.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mSessionManager = SessionManager.getInstance();
        mCountryManager = new CountryManager(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_session_profile_edit, menu);
    }

    /**
     * Shows the progress view when the request is subscribed. It then either restores the form and
     * hands the user to onRetrievedUser, or switches to the error view. The isUnsubscribed checks
     * drop results that arrive after the subscription was cancelled, as it is in onDestroy.
     */
    protected void loadUser() {
        mSubscriptions.add(mSessionManager.fetchUser()
                .doOnSubscribe(this::onStartLoading)
                .subscribe(new SingleSubscriber<User>() {
                    @Override
                    public void onSuccess(User user) {
                        if (isUnsubscribed()) return;
                        onStopLoading();
                        onRetrievedUser(user);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (isUnsubscribed()) return;
                        bindError(error);
                    }
                })
        );
    }

    /**
     * Selects the spinner row that CountryManager maps to this code; what index an unknown or null
     * code gives is decided there.
     */
    protected void bindCountry(final Spinner countrySpinner, final String country) {
        final int countryIndex = mCountryManager.getCountryIndex(country);
        countrySpinner.setSelection(countryIndex);
    }

    protected void bindPhoneCountry(final Spinner countrySpinner, final String phoneCountry) {
        final int countryIndex = mCountryManager.getPhoneCountryIndex(phoneCountry);
        countrySpinner.setSelection(countryIndex);
    }

    /**
     * A null date clears the view instead of being formatted.
     */
    protected void bindDate(final TextView dateView, final DateFormat dateFormat, final Date date) {
        dateView.setText(date == null ? "" : dateFormat.format(date));
    }

    /**
     * Null and empty text both end up as an empty field.
     */
    protected void bindText(final TextView textView, final String text) {
        textView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * Hides both the progress view and the form, so only the error view shows; LicenseEditFragment
     * wires the error view's action back to loadUser as a retry.
     */
    protected void bindError(final Throwable error) {
        mErrorView.setError(error);
        mErrorView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
    }

    protected void onStartLoading() {
        mProgress.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
    }

    protected void onStopLoading() {
        mProgress.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the raw contents without trimming, so whitespace-only input does not count as empty
     * for TextUtils.isEmpty.
     */
    protected String getText(final EditText editText) {
        return editText.getText().toString();
    }

    protected void onUpdateError(Throwable error) {
        // Returns early unless the fragment is added and not being detached or removed, so the
        // snackbar is only built while the fragment is attached.
        if (!isAdded() || isDetached() || isRemoving()) return;

        final String message = ErrorMessageUtils.getErrorMessage(getContext(), error);
        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }

    protected void showProgressFragment() {
        if (!isAdded() || isDetached() || isRemoving()) return;

        final FragmentManager fragmentManager = getFragmentManager();
        // The tag check keeps repeated calls from stacking several progress dialogs.
        if (fragmentManager.findFragmentByTag("FRAGMENT_PROGRESS_DIALOG") != null) return;

        ProgressDialogFragment.create(getString(R.string.shared_please_wait)).show(fragmentManager, "FRAGMENT_PROGRESS_DIALOG");
    }

    protected void hideProgressFragment() {
        if (!isAdded() || isDetached() || isRemoving()) return;

        final FragmentManager fragmentManager = getFragmentManager();
        final DialogFragment existingFragment = (DialogFragment) fragmentManager.findFragmentByTag("FRAGMENT_PROGRESS_DIALOG");
        if (existingFragment == null) return;
        // Allowing state loss lets the dismissal work even after the activity has saved its state,
        // where a plain dismiss would throw.
        existingFragment.dismissAllowingStateLoss();
    }

    /**
     * Returns hasError so callers can OR results across fields. If the grandparent is not a
     * TextInputLayout, nothing is shown and hasError passes through unchanged, so the field still
     * counts as invalid.
     */
    protected boolean setError(final View editText, boolean hasError, boolean scrollToError) {
        // The TextInputLayout wraps the field two levels up
        ViewParent parent = editText.getParent().getParent();
        if (!(parent instanceof TextInputLayout)) return hasError;

        final TextInputLayout textInputLayout = (TextInputLayout) parent;
        if (hasError) {
            setError(textInputLayout, R.string.form_error_field_required, scrollToError);
            return true;

        } else {
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
            return false;
        }
    }

    /**
     * Enables the error text. When asked, it also focuses the layout and scrolls the form so the
     * message is on screen.
     */
    protected void setError(final TextInputLayout textInputLayout, final int msgId, boolean scrollToError) {
        textInputLayout.setError(getString(msgId));
        textInputLayout.setErrorEnabled(true);
        if (scrollToError) {
            textInputLayout.requestFocus();
            ScrollUtils.requestScrollTo(mScrollView, textInputLayout, true);
        }
    }

    /**
     * The picker rejects future dates and is given this fragment and requestCode, which
     * LicenseEditFragment matches in onActivityResult. The tag embeds the code, for example
     * "Dialog:2", so pickers for different fields get different tags.
     */
    protected void showDatePickerFragment(int requestCode, Date date) {
        new DatePickerDialogFragment.Builder()
                .setTime(date)
                .setFutureAllowed(false).setPastAllowed(true)
                .setAncientDateStyle(true)
                .show(getFragmentManager(), "Dialog:" + requestCode, this, requestCode);
    }

    protected void displayAlertSaveChanges() {
        final MaterialDialogFragment newFragment = MaterialDialogFragment.create(
                R.string.profile_edit_save_changes_title,
                null,
                getString(R.string.shared_save),
                getString(R.string.shared_no),
                null
        );
        newFragment.setTargetFragment(this, 4);
        newFragment.show(getFragmentManager(), "AlertSaveChanges");
    }

    @Override
    public void onDestroy() {
        // Cancels pending fetches first, so no result reaches the views once the fragment is gone.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * A single watcher object is shared with subclasses so the same instance can be removed and
     * re-added around programmatic setText calls; only onTextChanged forwards to the hook.
     */
    protected final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextChangedWatcher();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected abstract void onRetrievedUser(User user);

    protected abstract void onTextChangedWatcher();

    /**
     * Implementations flag invalid fields and return true if any were found; LicenseEditFragment
     * scrolls only to the first one, and only when scrollIfError is set.
     */
    protected abstract boolean setErrors(boolean scrollIfError);
}
