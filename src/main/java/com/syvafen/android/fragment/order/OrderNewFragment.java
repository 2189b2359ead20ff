/*
 * Collects a new search into one OrderRequest: an address with coordinates, a start date and an
 * end date. It shows these in three form views and enables the search button only when all of them
 * are valid. The address comes from the picker activity (request 1), resolved either by place id
 * or from the result's own coordinates, or from the device location through LocationController
 * plus a reverse lookup. Dates come from a DateBottomSheet (request 2). Every change to
 * mOrderRequest is followed by bindFormValues and invalidateSearchButton. Searching starts
 * OrderActivity (request 5); when it returns, the form resets and the host switches fragment.
 */
package com.syvafen.android.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.activity.MainActivity;
import com.syvafen.android.activity.order.AddressPickerActivity;
import com.syvafen.android.activity.order.OrderActivity;
import com.syvafen.android.controller.LocationController;
import com.syvafen.android.data.model.AutoCompleteResult;
import com.syvafen.android.data.model.search.PlaceDetails;
import com.syvafen.android.data.model.order.OrderRequest;
import com.syvafen.android.data.repository.PlacesRepository;
import com.syvafen.android.presentation.home.date.DateBottomSheet;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.DateUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ValidableUtils;
import com.syvafen.android.view.order.OrderFormView;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OrderNewFragment extends Fragment {

    private static final String TAG = LogUtil.makeLogTag(OrderNewFragment.class);

    /**
     * Bundle keys used to carry the request and the last location across recreation.
     */
    private static final String SAVED_STATE_ORDER_REQUEST = "OrderNewFragment.SAVED_STATE";
    private static final String SAVED_STATE_LAST_LOCATION = "OrderNewFragment.LAST_LOCATION";

    @BindView(R.id.address_picker_view)
    protected OrderFormView mAddressFormView;

    @BindView(R.id.date_start_view)
    protected OrderFormView mStartDateFormView;

    @BindView(R.id.date_end_view)
    protected OrderFormView mEndDateFormView;

    @BindView(R.id.search_button)
    protected Button mSearchButton;

    /**
     * Created in onCreate, and fed this fragment's start/stop, saved state, activity results and
     * permission results.
     */
    private LocationController mLocationController;
    /**
     * Kept so that a tap on a date field while the sheet is already showing is ignored.
     */
    private DateBottomSheet dateBottomSheet;
    /**
     * Holds every lookup subscription; it is unsubscribed only in onDestroy.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * The single source for the form. Lookups, the date sheet and resets write to it, and
     * bindFormValues copies it into the views.
     */
    private OrderRequest mOrderRequest = new OrderRequest();
    /**
     * The last location fix. fetchCurrentAddress reverse-geocodes it and does nothing while it is
     * null.
     */
    private Location mLastLocation;
    /**
     * The address lookup currently in flight, if any, so that a newer choice can cancel it.
     */
    private Subscription mAddressSubscription;

    public OrderNewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationController = new LocationController(this);
        // Without a saved request, the fresh empty one from the field initializer stays in place.
        if (savedInstanceState != null) {
            mLastLocation = savedInstanceState.getParcelable(SAVED_STATE_LAST_LOCATION);
            OrderRequest savedOrderRequest = savedInstanceState.getParcelable(SAVED_STATE_ORDER_REQUEST);
            if (savedOrderRequest != null) {
                mOrderRequest = savedOrderRequest;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(SAVED_STATE_ORDER_REQUEST, mOrderRequest);
        outState.putParcelable(SAVED_STATE_LAST_LOCATION, mLastLocation);
        // Lets the controller store its own state in the same bundle.
        mLocationController.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frag_new_order, container, false);
        // The views must be bound before the icon listener and bindFormValues below use them.
        ButterKnife.bind(this, view);

        mAddressFormView.setRightDrawableVisible(true);
        // Tapping the right-hand icon fills the address from the current location instead of the
        // picker.
        mAddressFormView.setOnRightIconClickListener(v -> requestCurrentAddress());

        // Renders the restored or empty request, so a recreated view shows saved values and the
        // matching button state.
        bindFormValues();
        invalidateSearchButton();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stop in onStop, so the controller runs only while the fragment is started.
        mLocationController.start();
    }

    @Override
    public void onStop() {
        mLocationController.stop();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller sees every result, canceled ones included, before the filter below.
        mLocationController.onActivityResult(requestCode, resultCode, data);

        // Canceled
        if (resultCode == Activity.RESULT_CANCELED) return;

        // These codes match those passed in this class: 1 for the address picker, 2 for the date
        // sheet target, 5 for OrderActivity.
        switch (requestCode) {
            case 1:
                onActivityResultAddress(data); break;
            case 2:
                // Both dates come from one result, start first, and each step applies its own
                // overlap rule. Example: the old range is Mon to Wed and the sheet returns Thu to
                // Fri. The start step sets Thu, and since Thu >= Wed it clears the end. The end
                // step then sets Fri, and Thu < Fri, so the start is kept.
                onActivityResultStartDate(data);
                onActivityResultEndDate(data);
                // If the new dates complete a valid request, the search starts at once without a
                // tap.
                searchIfSearchButtonInvalidate();
                break;
            case 5:
                onActivityResultSearch(); break;
        }
    }

    /**
     * A new empty request clears all three fields and disables the button, then the host moves to
     * fragment 2.
     */
    private void onActivityResultSearch() {
        mOrderRequest = new OrderRequest();
        bindFormValues();
        invalidateSearchButton();

        // The cast fails if the host is not a MainActivity. A null activity, meaning the fragment
        // is detached, skips the switch.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        activity.moveToFragment(2);
    }

    private void onActivityResultEndDate(Intent data) {
        // Example: the start is 10:00 and the new end is 09:00 on the same day. The start is not
        // before the end, so the start is cleared and must be picked again; equal times clear it
        // too.
        mOrderRequest.endDate = DateBottomSheet.getEndDate(data);
        // Reset start date if dates overlap
        if (mOrderRequest.startDate != null
                && mOrderRequest.endDate != null
                && mOrderRequest.startDate.getTime() >= mOrderRequest.endDate.getTime()) {
            mOrderRequest.startDate = null;
        }

        bindFormValues();
        invalidateSearchButton();
    }

    private void onActivityResultStartDate(Intent data) {
        // The mirror case: a start at or after the existing end clears the end, and the start is
        // kept.
        mOrderRequest.startDate = DateBottomSheet.getStartDate(data);
        // Reset end date if dates overlap
        if (mOrderRequest.startDate != null
                && mOrderRequest.endDate != null
                && mOrderRequest.startDate.getTime() >= mOrderRequest.endDate.getTime()) {
            mOrderRequest.endDate = null;
        }

        bindFormValues();
        invalidateSearchButton();
    }

    private void onActivityResultAddress(Intent data) {
        // A non-canceled result without data falls back to the device location.
        if (data == null) {
            requestCurrentAddress();
        } else {
            // Cancels any running lookup first, so a late reply cannot overwrite this choice.
            cancelAddressLookup();
            AutoCompleteResult result = AddressPickerActivity.getResult(data);
            // Results whose source type is "google" are resolved by place id. Others are used
            // directly when both coordinates are present; otherwise the address is cleared as an
            // error.
            if ("google".equals(result.getSourceType())) {
                fetchPlaceDetails(result);
            } else if (result.getLatitude() != null && result.getLongitude() != null) {
                bindPlaceDetails(result);
            } else {
                onAddressError();
            }
            // A picked address is marked as not geolocated, even while its lookup is still
            // running.
            mOrderRequest.isGeolocated = false;
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribes every lookup still held in the composite.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * Takes the name and coordinates from the picker result. The city name is left null because
     * this path does not supply one.
     */
    private void bindPlaceDetails(AutoCompleteResult result) {
        mOrderRequest.address = result.getName();
        mOrderRequest.countryScope = result.getCountry();
        mOrderRequest.cityDisplayName = null;
        mOrderRequest.latitude = result.getLatitude();
        mOrderRequest.longitude = result.getLongitude();

        bindFormValues();
        invalidateSearchButton();
    }

    private void fetchPlaceDetails(AutoCompleteResult place) {
        // Shows the picked name at once while the details load; on failure, onAddressError
        // replaces it with error text.
        mAddressFormView.setText(place.getName());

        // The blocking lookup runs on the io scheduler and delivers on the main thread. The
        // loading indicator shows on subscribe and hides when the lookup terminates. The
        // subscription is added to the composite and also kept for cancelAddressLookup.
        mSubscriptions.add(mAddressSubscription = geocode(place.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> mAddressFormView.setLoading(true))
                .doAfterTerminate(() -> mAddressFormView.setLoading(false))
                .subscribe(new Subscriber<PlaceDetails>() {
                    @Override
                    public void onNext(PlaceDetails placeDetails) {
                        // Ignores a reply from a lookup that has been cancelled since.
                        if (isUnsubscribed()) return;

                        // Keeps the picked name as the address, whereas fetchCurrentAddress uses
                        // the formatted address from the lookup.
                        mOrderRequest.address = place.getName();
                        mOrderRequest.countryScope = placeDetails.getCountry();
                        mOrderRequest.cityDisplayName = placeDetails.getLocality();
                        mOrderRequest.latitude = placeDetails.getLatitude();
                        mOrderRequest.longitude = placeDetails.getLongitude();

                        bindFormValues();
                        invalidateSearchButton();
                    }

                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The error is logged even after a cancel, but only a live lookup clears
                        // the address.
                        Log.e(TAG, error.getMessage(), error);
                        if (isUnsubscribed()) return;
                        onAddressError();
                    }
                })
        );
    }

    /**
     * Clears the address and coordinate fields and shows the error text. The dates and
     * isGeolocated are left as they are. bindFormValues is not called, so the error text stays
     * visible.
     */
    private void onAddressError() {
        mAddressFormView.setText(getString(R.string.search_address_error));
        mOrderRequest.address = null;
        mOrderRequest.countryScope = null;
        mOrderRequest.cityDisplayName = null;
        mOrderRequest.latitude = null;
        mOrderRequest.longitude = null;
        invalidateSearchButton();
    }

    /**
     * Removing a subscription from a CompositeSubscription also unsubscribes it. Loading is
     * switched off here because the cancelled stream does not reach doAfterTerminate.
     */
    private void cancelAddressLookup() {
        if (mAddressSubscription != null) {
            mSubscriptions.remove(mAddressSubscription);
            mAddressSubscription = null;
            mAddressFormView.setLoading(false);
        }
    }

    private void requestCurrentAddress() {
        // The callbacks drive the loading indicator. A received fix is stored and
        // reverse-geocoded, and an error is shown as a snackbar.
        mLocationController.getLocation(new LocationController.LocationCallback() {
            @Override
            public void onLocationStart() {
                mAddressFormView.setLoading(true);
            }

            @Override
            public void onLocationStop() {
                mAddressFormView.setLoading(false);
            }

            @Override
            public void onLocationReceived(Location location) {
                mLastLocation = location;
                fetchCurrentAddress();
            }

            @Override
            public void onLocationError(Exception e) {
                Log.e(TAG, e.getMessage(), e);

                View parent = getView();
                // The view may already be gone if the error arrives after onDestroyView.
                if (parent == null) return;

                String errorMessage = ErrorMessageUtils.getErrorMessage(getActivity(), e);
                Snackbar.make(parent, errorMessage, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void fetchCurrentAddress() {
        if (mLastLocation == null) return;

        // Clears the old address and disables search before the new lookup, so a stale address
        // cannot be searched. The view text itself is not cleared here.
        mOrderRequest.address = null;
        mOrderRequest.latitude = null;
        mOrderRequest.longitude = null;
        mOrderRequest.countryScope = null;
        mOrderRequest.cityDisplayName = null;
        mOrderRequest.isGeolocated = false;
        invalidateSearchButton();

        // Replaces any running lookup, whether from the picker or an earlier fix.
        cancelAddressLookup();
        mSubscriptions.add(mAddressSubscription = geocode(mLastLocation.getLatitude(), mLastLocation.getLongitude())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> mAddressFormView.setLoading(true))
                .doAfterTerminate(() -> mAddressFormView.setLoading(false))
                .subscribe(new SingleSubscriber<PlaceDetails>() {
                    @Override
                    public void onSuccess(PlaceDetails placeDetails) {
                        if (isUnsubscribed()) return;

                        mOrderRequest.address = placeDetails.getFormattedAddress();
                        mOrderRequest.countryScope = placeDetails.getCountry();
                        mOrderRequest.cityDisplayName = placeDetails.getLocality();
                        mOrderRequest.latitude = placeDetails.getLatitude();
                        mOrderRequest.longitude = placeDetails.getLongitude();
                        // Only this path sets isGeolocated to true.
                        mOrderRequest.isGeolocated = true;

                        bindFormValues();
                        invalidateSearchButton();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e(TAG, error.getMessage(), error);
                        if (isUnsubscribed()) return;
                        onAddressError();
                    }
                })
        );
    }

    private Single<PlaceDetails> geocode(double latitude, double longitude) {
        // The repository's lookups are suspending calls: they run on the subscribing thread.
        return Single.fromCallable(() -> BuildersKt.<PlaceDetails>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new PlacesRepository().details(latitude, longitude, (Continuation) continuation)));
    }

    /**
     * The same bridge keyed by place id; each call creates a new PlacesRepository.
     */
    private Single<PlaceDetails> geocode(String placeId) {
        return Single.fromCallable(() -> BuildersKt.<PlaceDetails>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new PlacesRepository().details(placeId, (Continuation) continuation)));
    }

    /**
     * Null fields blank their views, so a reset request empties the whole form.
     */
    private void bindFormValues() {
        if (mOrderRequest.address != null) {
            mAddressFormView.setText(mOrderRequest.address);
        } else {
            mAddressFormView.setText(null);
        }

        if(mOrderRequest.startDate != null) {
            // Each date is shown as "<long date> - <time>", in the device locale.
            CharSequence date = buildDate(
                    DateUtils.formatLocaleLongDate(getActivity(), mOrderRequest.startDate),
                    DateUtils.formatLocaleTime(getActivity(), mOrderRequest.startDate)
            );

            mStartDateFormView.setText(date);
        } else {
            mStartDateFormView.setText(null);
        }

        if (mOrderRequest.endDate != null) {
            CharSequence date = buildDate(
                    DateUtils.formatLocaleLongDate(getActivity(), mOrderRequest.endDate),
                    DateUtils.formatLocaleTime(getActivity(), mOrderRequest.endDate)
            );

            mEndDateFormView.setText(date);
        } else {
            mEndDateFormView.setText(null);
        }
    }

    private CharSequence buildDate(String date, String time) {
        return date + " - " + time;
    }

    private void invalidateSearchButton() {
        // The button is enabled only when ValidableUtils.isValid accepts the address, both dates
        // and both coordinates.
        boolean valid = ValidableUtils.isValid(mOrderRequest.address,
                mOrderRequest.startDate, mOrderRequest.endDate, mOrderRequest.latitude, mOrderRequest.longitude);
        mSearchButton.setEnabled(valid);
    }

    /**
     * Called only after a date result, to search automatically once the request is complete.
     */
    private void searchIfSearchButtonInvalidate(){
        if(mSearchButton.isEnabled()) {
            onSearchDoClick();
        }
    }

    @OnClick(R.id.address_picker_view)
    public void onAddressClick() {
        // Request code 1 sends the result to onActivityResultAddress.
        startActivityForResult(new Intent(getActivity(), AddressPickerActivity.class), 1);
        AnalyticsUtils.sendView("/search/new/address/show");
    }

    @OnClick({R.id.date_start_view, R.id.date_end_view})
    public void onDateStartClick(View view) {
        // Stops a fast second tap from opening a second sheet.
        if (dateBottomSheet != null && dateBottomSheet.isVisible()) return;

        // isEndDate is true only when the end field is tapped and an end date already exists.
        // Tapping the end field on an empty request creates the sheet with false.
        boolean isEndDate = view.getId() == R.id.date_end_view && mOrderRequest.endDate != null;
        dateBottomSheet = DateBottomSheet.create(mOrderRequest.startDate, mOrderRequest.endDate, isEndDate);
        // Targeting this fragment with code 2 delivers the sheet's result to case 2 of
        // onActivityResult.
        dateBottomSheet.setTargetFragment(this, 2);
        dateBottomSheet.show(requireActivity().getSupportFragmentManager(), null);

        String screen = view.getId() == R.id.date_start_view ? "/search/new/start_date/show" : "/search/new/end_date/show";
        AnalyticsUtils.sendView(screen);
    }

    @OnClick(R.id.search_button)
    public void onSearchDoClick() {
        // Sends the current request. Code 5 resets the form when the activity returns.
        startActivityForResult(OrderActivity.create(getActivity(), mOrderRequest), 5);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result so the controller can continue a pending location
        // request.
        mLocationController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
