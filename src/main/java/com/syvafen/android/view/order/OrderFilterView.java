package com.syvafen.android.view.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvafen.android.R;
import com.syvafen.android.data.model.order.OrderFilter;
import com.syvafen.android.util.MultiValueMap;

/**
 * Base class for all OrderFilterView.
 */
public abstract class OrderFilterView extends LinearLayout {

    private final String TAG = getClass().getSimpleName();

    private final OrderFilter mOrderFilter;
    private boolean mIsExplicitChoice;
    private String  mExplicitChoiceKey;

    public OrderFilterView(Context context, OrderFilter f) {
        super(context, null, 2130969159);
        // The view id comes from the filter identifier's hash code, so a recreated view for the
        // same filter gets the same id and its saved state comes back to it. Two identifiers with
        // equal hash codes get equal ids.
        setId(f.getIdentifier().hashCode());
        setOrientation(VERTICAL);
        mOrderFilter = f;

        // Inflating base view
        inflate(getContext(), R.layout.view_order_filter, this);
        // The title is looked up inside the layout inflated just above, so this call must stay
        // after that inflate.
        addTitleView(mOrderFilter);

        // Inflating custom view (see subclasses' implementation)
        addCustomView(LayoutInflater.from(getContext()), mOrderFilter);
    }

    private void addTitleView(OrderFilter f) {
        TextView tv = ButterKnife.findById(this, android.R.id.title);
        tv.setText(f.getLocalizedHeader());
    }

    protected abstract void addCustomView(LayoutInflater layoutInflater, OrderFilter f);

    /**
     * If an explicit choice has been made for this filter (eg, a city name).
     * @param explicitChoice true if user made an explicit choice
     */
    protected void setExplicitChoice(boolean explicitChoice) {
        mIsExplicitChoice = explicitChoice;
    }

    /**
     * Whether or not an explicit choice has been made. See {@link #setExplicitChoice(boolean)}.
     */
    public boolean isExplicitChoice() {
        return mIsExplicitChoice;
    }

    /**
     * Set the explicit choice key.
     */
    public void setExplicitChoiceKey(String explicitChoiceKey) {
        mExplicitChoiceKey = explicitChoiceKey;
    }

    /**
     * Checks if an explicit string key has been set.
     * @return true if explicit choice key is set (see {@link #setExplicitChoiceKey(String)})
     */
    protected boolean hasExplicitChoiceKey() {
        return mExplicitChoiceKey != null;
    }

    /**
     * Reset the view.
     */
    public void reset() {
        // Only the flag is cleared and the key is kept. A later setExplicitChoice(true) brings the
        // old key back.
        setExplicitChoice(false);
    }

    /**
     * Returns a speaking value for explicit choice. Ex: 'Paris'. Returns null if
     * {@link #isExplicitChoice()} is false.
     * @return explicit choice key (or null)
     */
    public String getExplicitValue() {
        // Both the flag and a non-null key are needed. Either one alone gives null.
        return mIsExplicitChoice && mExplicitChoiceKey != null ? mExplicitChoiceKey : null;
    }

    /**
     * Returns the selected values.
     *
     * @return the values
     */
    public MultiValueMap getSelectedValues() {
        final String key = mOrderFilter.getIdentifier();
        final MultiValueMap params = new MultiValueMap();
        final Object selection = getSelection();

        // An Iterable is sent as repeated "key[]" entries. Identifier "opts" with selection [a, b]
        // gives opts[]=a and opts[]=b. An empty Iterable or a null selection gives an empty map.
        if (selection instanceof Iterable) {
            for (Object o : (Iterable<Object>) selection) {
                params.put(key + "[]", o.toString());
            }
        } else if (selection != null) {
            params.put(key, selection.toString());
        }

        return params;
    }

    /**
     * Returns current selection for this filter view; either an Iterable of values
     * or a single value.
     * @return user selection
     */
    protected abstract Object getSelection();

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle customViewState = saveInstanceState();
        return new SavedState(superState, customViewState);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that this class did not save is passed straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        // The superclass state is restored before the subclass bundle, mirroring the order used
        // when saving.
        super.onRestoreInstanceState(savedState.getSuperState());
        restoreInstanceState(savedState.mViewState);
    }

    protected abstract void restoreInstanceState(Bundle viewState);

    protected abstract Bundle saveInstanceState();

    /**
     * Wraps the superclass state and the subclass bundle. The bundle is written after the
     * superclass state, and reading must follow the same order.
     */
    public static class SavedState extends View.BaseSavedState {

        private final Bundle mViewState;

        public SavedState(Parcelable superState, Bundle viewState) {
            super(superState);
            mViewState = viewState;
        }

        private SavedState(Parcel in) {
            super(in);
            // The bundle is read with this class's class loader, which is used to rebuild its
            // contents.
            mViewState = in.readBundle(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBundle(mViewState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

}
