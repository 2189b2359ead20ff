/*
 * Shows address or city autocomplete results in a list, driven by a search box that lives in the
 * host activity's layout rather than in this fragment. Typing is debounced: each edit cancels and
 * reposts a 300 ms trigger, which runs one RxJava query on the io scheduler and binds the response
 * or error on the main thread. At most one query is active, held in mSubscription and replaced on
 * each search. Picking a row records it in the address history, hands it to the host through
 * AddressPickerFragmentCallback and sends an analytics view. onCreate must build the repositories
 * and adapter before onActivityCreated and onViewCreated use them.
 */
package com.syvafen.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.adapter.AddressResultsAdapter;
import com.syvafen.android.data.model.AutoCompleteResponse;
import com.syvafen.android.data.model.AutoCompleteResult;
import com.syvafen.android.data.repository.AddressRepository;
import com.syvafen.android.data.repository.AutoCompleteRepository;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.raltatia.timber.Timber;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddressPickerFragment extends ListFragment {

    /**
     * Shared by all instances: the fast-out curve hides the clear button and the slow-in curve
     * shows it.
     */
    private static final Interpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
    private static final Interpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();

    private final TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // No-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cancelling first makes every keystroke restart the 300 ms wait, so typing "Pari"
            // quickly posts only one search, for the last text.
            mHandler.removeCallbacks(mTrigger);
            mCurrentFilter = String.valueOf(s).trim();

            if (TextUtils.isEmpty(s)) {
                hideClearButton();
            } else {
                showClearButton();
            }

            // The length check uses the untrimmed text, so "  a" still posts the trigger even
            // though mCurrentFilter is "a"; mTrigger only checks that the filter is non-empty.
            if (s.length() >= 3) {
                mHandler.postDelayed(mTrigger, 300);
            } else {
                // Below three characters the old results, empty state and spinner are cleared, so
                // results of a longer query do not stay on screen.
                mAddressResultsAdapter.clear();
                setEmptyIcon(0);
                setEmptyText(null);
                mProgressView.setVisibility(View.GONE);
            }
        }
    };

    private AddressRepository mAddressRepository;
    private AutoCompleteRepository mAutoCompleteRepository;
    /**
     * Selects the stricter repository query and the empty-state icon, and decides whether row 0
     * counts as the current-location row.
     */
    private boolean mPreciseAddress;
    private AddressResultsAdapter mAddressResultsAdapter;

    private View mProgressView;

    /**
     * Trimmed search text, read when the trigger runs, when retry is tapped and when results are
     * bound, so each of these uses the latest text.
     */
    private String mCurrentFilter;
    /**
     * The one search in flight; searchForPlaces unsubscribes it before starting another and
     * onDestroyView unsubscribes it.
     */
    private Subscription mSubscription;
    private final Handler mHandler = new Handler();
    private Snackbar mErrorSnackBar;
    private AddressPickerFragmentCallback mCallback;

    private String mRegistrationCountry;
    private boolean mCitySearch;

    private EditText mSearchEdit;
    private View mClearView;
    /**
     * True while the hide animation runs, so showClearButton can tell a view that is still VISIBLE
     * but fading out.
     */
    private boolean mClearHiding;
    private final Runnable mTrigger = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mCurrentFilter)) {
                searchForPlaces(mCurrentFilter);
            }
        }
    };

    public static AddressPickerFragment create(Bundle args) {
        AddressPickerFragment fragment = new AddressPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The keys must match the ones read in onCreate exactly. citySearch is unboxed by putBoolean,
     * so passing null throws NullPointerException.
     */
    public static Bundle createArgs(boolean preciseAddress, String registrationCountry, Boolean citySearch) {
        Bundle args = new Bundle();
        args.putBoolean("AddressPickerFragment.PRECISE_ADDRESS", preciseAddress);
        args.putString("AddressPickerActivity.REGISTRATION_COUNTRY", registrationCountry);
        args.putBoolean("AddressPickerActivity.CITY_SEARCH", citySearch);
        return args;
    }

    private void hideClearButton() {
        // Already gone means nothing to animate. The listener sets GONE only when the fade ends,
        // so the button shrinks before it leaves the layout.
        if (mClearView.getVisibility() == View.GONE) {
            return;
        }
        Timber.d("hideClearButton");
        mClearHiding = true;
        mClearView.animate().cancel();
        mClearView.animate()
                .scaleX(0f).scaleY(0f)
                .alpha(0f)
                .setDuration(200)
                .setInterpolator(FAST_OUT_LINEAR_IN_INTERPOLATOR)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mClearView.setVisibility(View.GONE);
                    }
                });
    }

    private void showClearButton() {
        // Returns early only when the button is fully shown; a button that is visible but mid-hide
        // falls through and the show animation restarts.
        if (mClearView.getVisibility() == View.VISIBLE && !mClearHiding) {
            return;
        }
        mClearHiding = false;
        // Ends a running hide animation before the view is made visible again.
        mClearView.animate().cancel();
        Timber.d("showClearButton");
        // Starting from zero scale and alpha makes the button grow in from nothing instead of
        // jumping into view.
        mClearView.setAlpha(0f);
        mClearView.setScaleY(0);
        mClearView.setScaleX(0);
        mClearView.setVisibility(View.VISIBLE);

        mClearView.animate().cancel();
        // setListener(null) drops the hide listener, so a finished show animation cannot set the
        // view to GONE.
        mClearView.animate()
                .scaleX(1f).scaleY(1f)
                .alpha(1f)
                .setDuration(200)
                .setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR)
                .setListener(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments both flags stay false and the country stays null.
        if (args != null) {
            mPreciseAddress = args.getBoolean("AddressPickerFragment.PRECISE_ADDRESS", false);
            mRegistrationCountry = args.getString("AddressPickerActivity.REGISTRATION_COUNTRY");
            mCitySearch = args.getBoolean("AddressPickerActivity.CITY_SEARCH", false);
        }
        mAutoCompleteRepository = new AutoCompleteRepository(requireActivity());
        mAddressRepository = new AddressRepository(requireContext());

        mAddressResultsAdapter = new AddressResultsAdapter(requireContext(), mPreciseAddress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views come from the activity, so the host layout must contain the search box,
        // clear button and progress view. The text listener added here is removed in
        // onDestroyView.
        mSearchEdit = getActivity().findViewById(R.id.search_box_edit);
        mSearchEdit.addTextChangedListener(mSearchTextWatcher);
        if (mCitySearch) {
            mSearchEdit.setHint(R.string.search_address_placeholder_city_search);
        }
        mClearView = getActivity().findViewById(R.id.search_box_clear);
        mClearView.setOnClickListener(view -> clearSearchTerm());
        mProgressView = getActivity().findViewById(R.id.search_box_progress);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View listFooterView = inflater.inflate(R.layout.list_footer_powered_by_google, listView, false);
        // Passing false makes the footer unselectable, so it never reaches onListItemClick. On
        // older Android versions ListView only accepts footers added before setAdapter, which is
        // called below.
        listView.addFooterView(listFooterView, null, false);

        // Otherwise we will have a divider for the last item
        listView.setFooterDividersEnabled(false);
        listView.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider_inset));
        listView.setAdapter(mAddressResultsAdapter);

        setListShownNoAnimation(true);
        if (mPreciseAddress) {
            setEmptyIcon(R.drawable.il_cobalt_country_side);
        } else {
            setEmptyIcon(0);
        }

        setEmptyText(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // AddressPickerFragmentCallback.
        mCallback = (AddressPickerFragmentCallback) activity;
    }

    @Override
    public void onDetach() {
        mCallback = null;
        // Removing the pending trigger stops a search from starting after mCallback has been
        // cleared.
        mHandler.removeCallbacks(mTrigger);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        mSearchEdit.removeTextChangedListener(mSearchTextWatcher);
        // Unsubscribing stops bindResponse and bindError from touching views after they are gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Items are taken from the ListView, so positions include any rows the adapter adds. A
        // non-AutoCompleteResult at position 0 in non-precise mode is treated as the
        // current-location row.
        final Object item = l.getItemAtPosition(position);
        String source = "autocomplete";
        if (item instanceof AutoCompleteResult) {
            AutoCompleteResult autoCompleteResult = (AutoCompleteResult) item;
            if (autoCompleteResult.isSelectable()) {
                // The history check runs before addAddressHistory, so "history" means the result
                // had been picked before this click.
                if (mAddressRepository.contains(autoCompleteResult)) {
                    source = "history";
                }
                mAddressRepository.addAddressHistory(autoCompleteResult);
                mCallback.onPredictionSelected(autoCompleteResult);

            } else {
                // A result that is not selectable is neither recorded nor returned; the adapter
                // shows a warning on that row instead.
                mAddressResultsAdapter.showAccurateWarning(position);
            }
        } else {
            if (position == 0 && !mPreciseAddress) {
                mCallback.onCurrentLocationSelected();
                source = "current_location";
            }
        }
        // The analytics view is sent for every click, including warning rows, and keeps
        // "autocomplete" when no branch changes the source.
        Map<String, Object> param = new HashMap<>();
        param.put("source", source);
        AnalyticsUtils.sendViewWithValues("/search/address/selected", param);
    }

    private void clearSearchTerm() {
        Timber.d("clearSearchTerm");
        // Setting empty text also fires the watcher, which cancels any pending trigger and hides
        // the clear button.
        mSearchEdit.setText("");
        mAddressResultsAdapter.clear();
        if (mErrorSnackBar != null) {
            mErrorSnackBar.dismiss();
        }
    }

    /**
     * Runs from the debounce trigger and from the snackbar's retry action. It dismisses any old
     * error and replaces the running query, so only the newest query can bind.
     */
    private void searchForPlaces(String address) {
        Timber.d("searchForPlaces %s", address);
        mProgressView.setVisibility(View.VISIBLE);
        if (mErrorSnackBar != null) {
            mErrorSnackBar.dismiss();
        }
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mCitySearch) {
            mSubscription = getCity(address)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<AutoCompleteResponse>() {

                        @Override
                        public void onSuccess(AutoCompleteResponse autoCompleteResponse) {
                            // Skips a result that arrives after this subscriber was unsubscribed.
                            if (isUnsubscribed()) {
                                return;
                            }
                            bindResponse(autoCompleteResponse);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (isUnsubscribed()) {
                                return;
                            }
                            bindError(throwable);
                        }
                    });
        } else {
            mSubscription = getAddress(address, mPreciseAddress, mRegistrationCountry)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<AutoCompleteResponse>() {

                        @Override
                        public void onSuccess(AutoCompleteResponse autoCompleteResponse) {
                            if (isUnsubscribed()) {
                                return;
                            }
                            bindResponse(autoCompleteResponse);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (isUnsubscribed()) {
                                return;
                            }
                            bindError(throwable);
                        }
                    });
        }
    }

    private Single<AutoCompleteResponse> getCity(String location) {
        return mAutoCompleteRepository.city(location);
    }

    private Single<AutoCompleteResponse> getAddress(String location,
                                                    boolean preciseAddress,
                                                    String registrationCountry) {
        // Precise mode calls the five-argument repository overload with fixed flags and the
        // registration country; otherwise the one-argument overload is used.
        if (preciseAddress) {
            return mAutoCompleteRepository.address(location, false, true, false, registrationCountry);
        } else {
            return mAutoCompleteRepository.address(location);
        }
    }

    private void bindError(final Throwable throwable) {
        Timber.e(throwable);
        // Read before clearing: if the first search fails the list was empty, so no snackbar
        // appears and only the error empty state is shown.
        boolean hadResults = !mAddressResultsAdapter.isEmpty();
        mAddressResultsAdapter.clear();

        // The retry snackbar is only shown when the list had items before this error
        if (hadResults) {
            View view = getView();
            // With no fragment view there is nothing to attach the snackbar to, and the method
            // ends here.
            if (view == null) {
                return;
            }
            String errorMessage = ErrorMessageUtils.getErrorMessage(getActivity(), throwable);
            if (mErrorSnackBar != null) {
                mErrorSnackBar.dismiss();
            }
            mErrorSnackBar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_INDEFINITE);
            // The retry action reads mCurrentFilter when tapped, so it searches the text shown at
            // that moment.
            mErrorSnackBar
                    .setActionTextColor(getAttrColor(R.attr.colorControlActivated))
                    .setAction(R.string.shared_retry, view1 -> searchForPlaces(mCurrentFilter))
                    .show();
        }

        setEmptyIcon(R.drawable.il_cobalt_character_in_jeep);
        setEmptyText(getString(R.string.error_default));
        mProgressView.setVisibility(View.GONE);
    }

    private int getAttrColor(int resId) {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute, following references, and returns the raw data, which is
        // the packed color when the attribute resolves to a color.
        getContext().getTheme().resolveAttribute(resId, typedValue, true);
        return typedValue.data;
    }

    private void bindResponse(final AutoCompleteResponse autoCompleteResponse) {
        // Sets the "no result" empty state before binding, so an empty response shows it instead
        // of a leftover error state.
        setEmptyIcon(R.drawable.ic_empty_search);
        setEmptyText(getString(R.string.search_no_result));
        mAddressResultsAdapter.setAutoCompleteResponse(autoCompleteResponse, mCurrentFilter);
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface AddressPickerFragmentCallback {
        void onCurrentLocationSelected();

        void onPredictionSelected(AutoCompleteResult autoCompleteResult);
    }
}
