package com.syvafen.android.presentation.agreement.common;

import androidx.fragment.app.Fragment;

/**
 * A page of an {@link AbstractCheckStepsActivity} (one check of a check-in or check-out: licence,
 * walk-around, mileage, fuel...).
 */
public abstract class AbstractCheckFragment extends Fragment {

    /**
     * Called when the page becomes the one shown.
     */
    public void onFocus() {
    }

    /**
     * Whether this page is the one its steps activity shows; false outside such an activity.
     */
    public boolean hasFocus() {
        return getActivity() instanceof AbstractCheckStepsActivity
                && ((AbstractCheckStepsActivity<?>) getActivity()).isFocused(this);
    }

    /**
     * Called when the user asks for the next page; false keeps this page (e.g. an invalid input).
     */
    public boolean onMoveNext() {
        return true;
    }
}
