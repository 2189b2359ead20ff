/*
 * Feeds the address picker list with two row kinds: an optional current-location row at position
 * 0, present only when a precise address is not required, and the auto-complete results after it.
 * Each new response replaces the results, stores the typed filter used to bold matching text, and
 * clears any warnings. Warnings are kept by adapter position, so they include the current-location
 * offset and are dropped whenever the results change. Every row uses the platform two-line layout,
 * with the warning on its second line.
 */
package com.syvafen.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.AutoCompleteResponse;
import com.syvafen.android.data.model.AutoCompleteResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The rows of the address picker (fragment.AddressPickerFragment): unless a precise address is
 * asked for, a "current location" row first; then the auto-complete results of the typed text,
 * the typed text shown in bold in each. A result that is not precise enough to be picked gets a
 * warning under it once tapped ({@link #showAccurateWarning}).
 */
public class AddressResultsAdapter extends BaseAdapter {

    /**
     * View types must stay within 0 to getViewTypeCount() - 1, that is 0 and 1.
     */
    private static final int TYPE_CURRENT_LOCATION = 0;
    private static final int TYPE_RESULT = 1;

    private final Context mContext;
    private final boolean mPreciseAddress;
    private final List<AutoCompleteResult> mResults = new ArrayList<>();
    /**
     * Holds adapter positions, not result indices, of the rows that show the imprecise-address
     * warning.
     */
    private final Set<Integer> mWarnedPositions = new HashSet<>();
    /**
     * The text the results were fetched for; its first case-insensitive match in each name is
     * bolded.
     */
    private String mFilter;

    public AddressResultsAdapter(Context context, boolean preciseAddress) {
        mContext = context;
        mPreciseAddress = preciseAddress;
    }

    /**
     * A precise address can't come from the current location, so that row is left out in precise
     * mode.
     */
    private boolean hasCurrentLocationRow() {
        return !mPreciseAddress;
    }

    /**
     * A null response or null result list leaves the results empty, but the filter is still stored
     * and the list refreshed.
     */
    public void setAutoCompleteResponse(AutoCompleteResponse response, String filter) {
        mResults.clear();
        mWarnedPositions.clear();
        if (response != null && response.getResults() != null) {
            mResults.addAll(response.getResults());
        }
        mFilter = filter;
        notifyDataSetChanged();
    }

    /** Removes the results; the current location row stays. */
    public void clear() {
        mResults.clear();
        mWarnedPositions.clear();
        notifyDataSetChanged();
    }

    public void showAccurateWarning(int position) {
        mWarnedPositions.add(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mResults.size() + (hasCurrentLocationRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (getItemViewType(position) == TYPE_CURRENT_LOCATION) {
            return mContext.getString(R.string.search_address_current_location);
        }
        // Results are shifted by one when the current-location row takes position 0; with that
        // row, position 3 maps to result 2.
        return mResults.get(position - (hasCurrentLocationRow() ? 1 : 0));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return hasCurrentLocationRow() && position == 0 ? TYPE_CURRENT_LOCATION : TYPE_RESULT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView titleView = view.findViewById(android.R.id.text1);
        TextView warningView = view.findViewById(android.R.id.text2);

        Object item = getItem(position);
        // The current-location row's item is its localised label string, shown without
        // highlighting.
        if (item instanceof AutoCompleteResult) {
            titleView.setText(highlight(((AutoCompleteResult) item).getName()));
        } else {
            titleView.setText((CharSequence) item);
        }

        if (mWarnedPositions.contains(position)) {
            warningView.setText(R.string.search_address_not_precise_warning);
            warningView.setVisibility(View.VISIBLE);
        } else {
            // A recycled view may still carry another row's warning, so it is hidden explicitly.
            warningView.setVisibility(View.GONE);
        }
        return view;
    }

    private CharSequence highlight(String name) {
        if (name == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(name);
        if (!TextUtils.isEmpty(mFilter)) {
            // Both sides are lowercased in the default locale; filter "rue" in "12 Rue Victor"
            // matches at index 3 and bolds characters 3 to 5.
            int start = name.toLowerCase(Locale.getDefault()).indexOf(mFilter.toLowerCase(Locale.getDefault()));
            if (start >= 0) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + mFilter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
