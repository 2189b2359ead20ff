/*
 * Loads a paginated list of cars for an order request and lets the user pick some of them, showing
 * the same data either as a list or on a map. loadPage fetches one page off the main thread and
 * bindPicks merges it into mOrderCars and mPickedCars. Both view controllers hold these two list
 * instances, so changes made here are seen by both. The filters screen and the car detail screen
 * report back through onActivityResult, which either re-runs the search or toggles a pick. Saved
 * state is split: the response and both lists go through OrderPicksStateHelper under a key, and
 * small values go straight into the Bundle. Subclasses supply the loading indicators, error views,
 * car sharing toggle, refreshSearch and openCarShow.
 */
package com.syvafen.android.fragment.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.activity.order.OrderFiltersActivity;
import com.syvafen.android.behavior.OrderHelpDialogBehavior;
import com.syvafen.android.controller.LocationController;
import com.syvafen.android.controller.order.ListOrderViewController;
import com.syvafen.android.controller.order.MapOrderViewController;
import com.syvafen.android.controller.order.OrderViewController;
import com.syvafen.android.controller.order.OrderViewController.OrderViewControllerCallback;
import com.syvafen.android.data.model.OrderPicksResponse;
import com.syvafen.android.data.model.OrderPicksResponse.OrderPicksHelpPopin;
import com.syvafen.android.data.model.OrderPicksResponse.PickMoreCars;
import com.syvafen.android.data.model.OrderPicksResponse.ProbaWarning;
import com.syvafen.android.data.model.generic.GenericPagination;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.data.model.order.OrderFilter;
import com.syvafen.android.data.model.order.OrderFilterMeta;
import com.syvafen.android.data.model.order.OrderMeta;
import com.syvafen.android.data.model.order.OrderRequest;
import com.syvafen.android.data.repository.OrderRepository;
import com.syvafen.android.data.repository.PaymentRepository;
import com.syvafen.android.exception.ServerException;
import com.syvafen.android.fragment.BaseFragment;
import com.syvafen.android.fragment.dialog.OrderPicksHelpDialogFragment;
import com.syvafen.android.helper.OrderPicksStateHelper;
import com.syvafen.android.helper.OrderPicksStateHelper.OrderPicksState;
import com.syvafen.android.presentation.car.show.CarShowActivity;
import com.syvafen.android.presentation.search.ErrorView.ErrorState;
import com.syvafen.android.presentation.search.MapFloatingActionButton;
import com.syvafen.android.presentation.search.MapFloatingActionButton.State;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.MultiValueMap;
import com.syvafen.android.util.ObjectUtils;
import com.syvafen.android.view.BadgeTextView;
import com.google.android.gms.maps.GoogleMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import static android.app.Activity.RESULT_CANCELED;

public abstract class OrderPicksFragment extends BaseFragment {

    private static final String TAG = LogUtil.makeLogTag(OrderPicksFragment.class);

    /**
     * Every car loaded so far, across all pages. The field is final and the same instance is
     * handed to both controllers, so it is only cleared and refilled, never replaced.
     */
    private final List<OrderCar> mOrderCars = new ArrayList<>();

    /**
     * Latest response, or the restored one. Its pagination drives retry, loadNextPage and the
     * result count. It is null until the first successful load or restore.
     */
    private OrderPicksResponse mOrderPicksResponse;
    private final OrderPicksStateHelper mStateHelper = new OrderPicksStateHelper();
    /**
     * Last load error. It is set by bindError, cleared by bindPicks, and kept across recreation so
     * onActivityCreated can show it again.
     */
    @Nullable
    private Throwable mCurrentException;
    private Long mOrderId;
    /**
     * Filter names that buildExplicitFiltersMap sends with each request, each with the value
     * "true".
     */
    private String[] mOrderExplicitFilters;
    /**
     * Filters chosen on the filters screen. The number of keys is shown as the badge on
     * mFiltersView.
     */
    private MultiValueMap mOrderRequestFilters;
    private OrderRepository mOrderRepository;
    private PaymentRepository mPaymentRepository;
    private Picasso mPicasso;

    @Nullable
    protected Location mLastLocation;
    protected LocationController mLocationController;
    /**
     * Request currently in flight. It is cancelled before each new load and in onDestroyView, so a
     * stale page can't be bound over a newer one.
     */
    private Subscription mLoadSubscription;

    protected MapOrderViewController mMapOrderViewController;
    protected ListOrderViewController mListOrderViewController;

    @BindView(R.id.order_picks_fragment_filters_view)
    protected BadgeTextView mFiltersView;
    @BindView(R.id.order_picks_fragment_next_button)
    protected Button mPicksNextButton;
    @BindView(R.id.order_picks_fragment_fab_map)
    protected MapFloatingActionButton mFabMapList;

    protected String mSelectedCarName;
    protected OrderRequest mOrderRequest;

    public static final String INSTANCE_STATE_ORDER_REQUEST = "OrderPicksFragment.ORDER_REQUEST";
    private static final String INSTANCE_STATE_EXCEPTION = "OrderPicksFragment.EXCEPTION";
    public static final String INSTANCE_STATE_LAST_LOCATION = "OrderPicksFragment.LAST_LOCATION";
    private static final String INSTANCE_STATE_ORDER_EXPLICIT_FILTERS = "OrderPicksFragment.ORDER_EXPLICIT_FILTERS";
    private static final String INSTANCE_STATE_ORDER_REQUEST_FILTERS = "OrderPicksFragment.ORDER_REQUEST_FILTERS";
    private static final String INSTANCE_STATE_VIEW_MODE = "OrderPicksFragment.VIEW_MODE";
    private static final String INSTANCE_STATE_STATE_KEY = "OrderPicksFragment.STATE_KEY";

    /**
     * Tell apart the two screens started for a result in onActivityResult.
     */
    private static final int FILTERS_ACTIVITY_REQUEST_CODE = 2;
    private static final int CAR_SHOW_ACTIVITY_REQUEST_CODE = 3;
    // Result code sent back by the car show screen when the car was picked
    private static final int RESULT_CAR_PICKED = 2;

    public static final int VIEW_LIST = 1;
    public static final int VIEW_MAP = 2;
    /**
     * Map is the default. restoreState reads the saved mode with getInt, which gives 0 when the
     * key is missing, and switchToView shows the map for any value other than VIEW_LIST.
     */
    protected int mViewMode = VIEW_MAP;

    /**
     * Cars the user has picked. Like mOrderCars, this list instance is shared with both
     * controllers.
     */
    protected final List<OrderCar> mPickedCars = new ArrayList<>();

    /**
     * Page whose request is in flight, or null when idle. loadPage and onStopLoadingListNextPage
     * update it under the class lock, so a second request for the same page is dropped.
     */
    protected volatile Integer mLoadingPage;

    protected boolean mBypassUnavailablePicksCheck;
    protected boolean mBypassPicksCountCheck;
    /**
     * Car just picked on the car show screen. It is held until onResume so the help dialog is
     * shown on a resumed fragment, and then cleared.
     */
    private OrderCar mLatestPickedCar;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @CallSuper
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        mPicasso = Picasso.get();
        mOrderRepository = new OrderRepository(context);
        mPaymentRepository = new PaymentRepository(requireContext());
        mOrderRequestFilters = new MultiValueMap();
        mLocationController = new LocationController(this);

        // A fresh request is needed only on first creation. Otherwise restoreState reads it back
        // from the Bundle.
        if (savedInstanceState == null) {
            mOrderRequest = new OrderRequest();
        }
        // onViewCreated calls restoreState again with the same Bundle, so it must be safe to
        // repeat. It clears each list before refilling it.
        restoreState(savedInstanceState);
    }

    /**
     * Large data (response, picked cars, loaded cars) comes back from OrderPicksStateHelper by the
     * saved key, and the rest from the Bundle. If the helper returns nothing, the response and
     * both lists keep their current contents.
     */
    private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        // restore the state using the key
        String stateKey = savedInstanceState.getString(INSTANCE_STATE_STATE_KEY);
        OrderPicksState orderPicksState = mStateHelper.restore(getContext(), stateKey);
        if (orderPicksState != null) {
            mOrderPicksResponse = orderPicksState.getOrderPicksResponse();
            // Clearing and refilling keeps the list instances that the controllers hold, and stops
            // a second restore from duplicating entries.
            mPickedCars.clear();
            mPickedCars.addAll(orderPicksState.getPickedCars());
            mOrderCars.clear();
            mOrderCars.addAll(orderPicksState.getOrderCars());
        }

        mCurrentException = (Throwable) savedInstanceState.getSerializable(INSTANCE_STATE_EXCEPTION);
        mOrderRequest = savedInstanceState.getParcelable(INSTANCE_STATE_ORDER_REQUEST);
        mLastLocation = savedInstanceState.getParcelable(INSTANCE_STATE_LAST_LOCATION);
        mOrderExplicitFilters = savedInstanceState.getStringArray(INSTANCE_STATE_ORDER_EXPLICIT_FILTERS);

        MultiValueMap.Wrapper orderRequestFilters = savedInstanceState.getParcelable(INSTANCE_STATE_ORDER_REQUEST_FILTERS);
        // Without a saved wrapper the empty map created in onCreate stays in place, so later calls
        // never meet a null map.
        if (orderRequestFilters != null) {
            mOrderRequestFilters = orderRequestFilters.get();
        }

        mViewMode = savedInstanceState.getInt(INSTANCE_STATE_VIEW_MODE);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_picks, container, false);
    }

    @CallSuper
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring before the controllers are built means switchToView below uses the restored
        // view mode.
        restoreState(savedInstanceState);
        ButterKnife.bind(this, view);
        // Both controllers get the same two list instances, so a pick made through one is
        // reflected in the other.
        mListOrderViewController = new ListOrderViewController(getActivity(), mOrderCars, mPickedCars, mPicasso);
        mMapOrderViewController = new MapOrderViewController(getActivity(), mOrderCars, mPickedCars, mPicasso);

        // The callback is set before onViewCreated, so clicks, unpicks, scroll-end and retry
        // events reach this fragment from the first frame.
        mMapOrderViewController.setCallback(mCallback);
        mMapOrderViewController.onViewCreated(view, savedInstanceState);
        mMapOrderViewController.onRestoreInstanceState(savedInstanceState);
        mListOrderViewController.setCallback(mCallback);
        mListOrderViewController.onViewCreated(view, savedInstanceState);
        mListOrderViewController.onRestoreInstanceState(savedInstanceState);

        switchToView(mViewMode);
    }

    @CallSuper
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Nothing to restore in Views tree but if the configuration changed
            // and a saved state of the fragment existed then the variables are set.
            // We have to reset Views to keep the same data as before.
            if (mOrderPicksResponse != null && mOrderPicksResponse.pagination != null) {
                bindResultCount(mOrderPicksResponse.pagination);
            }
            if (mCurrentException != null) {
                bindError(mCurrentException, false);
            }
            // Clears mLoadingPage and the list's bottom loader, so no stale loading state remains
            // after recreation.
            onStopLoadingListNextPage();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the map controller gets these lifecycle calls. The list controller gets just view
        // creation, restore, save and destroy.
        mMapOrderViewController.onLowMemory();
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapOrderViewController.onStart();
        mLocationController.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapOrderViewController.onResume();

        // Shows the help dialog for a pick made on the car show screen, once the fragment is back
        // in the foreground.
        if (mLatestPickedCar != null) {
            checkPickForHelpDialog(mLatestPickedCar);
            mLatestPickedCar = null;
        }
    }

    @Override
    public void onPause() {
        mMapOrderViewController.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapOrderViewController.onStop();
        mLocationController.stop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Logs the loaded car count to Crashlytics, which helps diagnose oversized saved states.
        Crashlytics.log("OrderPicksFragment.onSaveInstanceState mOrderCars.size = " + mOrderCars.size());
        super.onSaveInstanceState(outState);

        // save the state and keep the key to restore it
        String stateKey = mStateHelper.save(getContext(), mOrderPicksResponse, mOrderCars, mPickedCars);

        outState.putString(INSTANCE_STATE_STATE_KEY, stateKey);
        outState.putSerializable(INSTANCE_STATE_EXCEPTION, mCurrentException);
        outState.putStringArray(INSTANCE_STATE_ORDER_EXPLICIT_FILTERS, mOrderExplicitFilters);
        // The filter map is wrapped so it can be put into the Bundle as a Parcelable; restoreState
        // unwraps it with get().
        outState.putParcelable(INSTANCE_STATE_ORDER_REQUEST_FILTERS, new MultiValueMap.Wrapper(mOrderRequestFilters));
        outState.putParcelable(INSTANCE_STATE_ORDER_REQUEST, mOrderRequest);
        outState.putParcelable(INSTANCE_STATE_LAST_LOCATION, mLastLocation);
        outState.putInt(INSTANCE_STATE_VIEW_MODE, mViewMode);

        // The controllers write their own state into the same Bundle, and onViewCreated hands it
        // back to them.
        mMapOrderViewController.onSaveInstanceState(outState);
        mListOrderViewController.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        mListOrderViewController.onDestroy();
        mMapOrderViewController.onDestroy();
        mSubscriptions.unsubscribe();
        if (mLoadSubscription != null) mLoadSubscription.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Decides whether picking this car should open a help dialog, and which text it shows. It
     * gives up quietly when there is no response, no meta or no list of bad probability levels.
     * With exactly one car picked, it uses the "pick more cars" popin: the low-probability text
     * for a bad pick, otherwise the normal text, plus a negative button. For example, one pick
     * whose probability level is in the bad list shows lowProbaTextHtml. With several picks, the
     * text is looked up by the car's probability level in probaWarning, and there is no negative
     * button.
     */
    @SuppressLint("StringFormatInvalid")
    private void checkPickForHelpDialog(OrderCar car) {
        if (mOrderPicksResponse == null) {
            return;
        }

        OrderMeta meta = mOrderPicksResponse.meta;
        if (meta == null) {
            return;
        }

        Integer recommendedPicksCount = meta.getRecommendedPicksCount();
        List<String> badProbaLevels = meta.getBadProbaLevels();
        if (badProbaLevels == null) {
            return;
        }

        OrderHelpDialogBehavior dialogBehavior = new OrderHelpDialogBehavior();

        boolean isSinglePick = mPickedCars.size() == 1;
        boolean isBadPick = dialogBehavior.isBadPick(badProbaLevels, car.getProbaLevel());
        boolean isFirstBadPickAfterOtherPicks = dialogBehavior.isFirstBadPickAfterOtherPicks(mPickedCars, badProbaLevels, car);

        // OrderHelpDialogBehavior makes the show or skip decision from the single-pick and
        // first-bad-pick flags.
        if (!dialogBehavior.showDialog(isSinglePick, isFirstBadPickAfterOtherPicks)) {
            return;
        }

        final String negativeActionTitle;
        final String positiveActionTitle;
        final String message;
        OrderPicksHelpPopin popin = mOrderPicksResponse.helpPopin;

        // When this is true the dialog gets the picked cars list, otherwise it gets null.
        boolean showPickedCars = dialogBehavior.showPickedCars(isFirstBadPickAfterOtherPicks, recommendedPicksCount);

        if (isSinglePick) {
            PickMoreCars pickMoreCars = popin.pickMoreCars;
            negativeActionTitle = this.getString(R.string.order_picks_help_popin_negative_action_title);
            positiveActionTitle = pickMoreCars.positiveActionTitle;
            message = isBadPick ? pickMoreCars.lowProbaTextHtml : pickMoreCars.textHtml;
        } else {
            ProbaWarning probaWarning = popin.probaWarning;
            negativeActionTitle = null;
            positiveActionTitle = probaWarning.positiveActionTitle;
            Map<String, String> textHtml = probaWarning.textHtml;
            message = textHtml.get(car.getProbaLevel());
        }

        // A probability level missing from the warning map gives a null message, and then no
        // dialog is shown.
        if (message == null) {
            return;
        }

        OrderPicksHelpDialogFragment fragment = OrderPicksHelpDialogFragment.create(
                popin.title,
                Html.fromHtml(message),
                Html.fromHtml(positiveActionTitle),
                negativeActionTitle,
                showPickedCars ? mPickedCars : null,
                recommendedPicksCount
        );
        fragment.show(getFragmentManager(), "OrderPicksHelpDialogFragment");
    }

    /**
     * The floating button shows the mode the user can switch to: MAP while in list mode, LIST
     * otherwise. One controller is hidden and the other shown.
     */
    protected void switchToView(final int carsViewMode) {
        mViewMode = carsViewMode;
        OrderViewController viewControllerToHide;
        OrderViewController viewControllerToShow;
        if (mViewMode == VIEW_LIST) {
            mFabMapList.setState(State.MAP);
            viewControllerToHide = mMapOrderViewController;
            viewControllerToShow = mListOrderViewController;
        } else {
            mFabMapList.setState(State.LIST);
            viewControllerToHide = mListOrderViewController;
            viewControllerToShow = mMapOrderViewController;
        }

        viewControllerToHide.hide();
        viewControllerToShow.show();
    }

    @CallSuper
    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location controller sees every result first, because it may have started its own
        // screen for a result.
        mLocationController.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result only rebinds the next button and then stops, so no filters or picks
        // change.
        if (resultCode == RESULT_CANCELED) {
            bindSelectedPicks();
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case FILTERS_ACTIVITY_REQUEST_CODE: {
                String[] selectedExplicitFilters = OrderFiltersActivity.getExplicitFilters(data);
                MultiValueMap selectedFilters = OrderFiltersActivity.getResultFilter(data);
                // The search is re-run only when the filters or the explicit filters actually
                // changed. The badge is refreshed either way.
                if (!ObjectUtils.equals(mOrderRequestFilters, selectedFilters) ||
                        !Arrays.equals(mOrderExplicitFilters, selectedExplicitFilters)) {

                    mOrderExplicitFilters = selectedExplicitFilters;
                    mOrderRequestFilters = selectedFilters;
                    refreshSearch();
                }
                bindFilterCount();
                break;
            }
            case CAR_SHOW_ACTIVITY_REQUEST_CODE: {
                // Any result other than cancelled or RESULT_CAR_PICKED counts as an unpick. An id
                // not among the loaded cars is ignored.
                boolean picked = resultCode == RESULT_CAR_PICKED;
                long carId = CarShowActivity.Companion.getCarId(data);
                OrderCar orderCar = getOrderCarById(carId);
                if (orderCar != null) {
                    setPicked(orderCar, picked);
                }
                break;
            }
        }
    }

    /**
     * Counts filter keys. With no keys the badge text is set to null, otherwise to the count, for
     * example "2" for two keys.
     */
    private void bindFilterCount() {
        int count = mOrderRequestFilters.keySet().size();
        if (count == 0) {
            mFiltersView.setBadgeText(null);
        } else {
            mFiltersView.setBadgeText(String.valueOf(count));
        }
    }

    /**
     * Updates the shared picked list, tells both controllers, then rebinds the next button.
     * mLatestPickedCar is set only when picking, so onResume checks for the help dialog only after
     * a pick.
     */
    private void setPicked(OrderCar car, final boolean picked) {
        if (picked) {
            mPickedCars.add(car);
            mLatestPickedCar = car;
        } else {
            mPickedCars.remove(car);
        }
        mListOrderViewController.setCarPicked(car, picked);
        mMapOrderViewController.setCarPicked(car, picked);
        bindSelectedPicks();
    }

    /**
     * Hides the next button when nothing is picked. Otherwise it shows the plural label with the
     * count, for example the "other" form with 3 for three picks.
     */
    protected void bindSelectedPicks() {
        int carsCount = mPickedCars.size();
        mPicksNextButton.setVisibility(carsCount > 0 ? View.VISIBLE : View.GONE);
        mPicksNextButton.setText(getResources().getQuantityString(R.plurals.order_picks_fragment_button, carsCount, carsCount));
    }

    /**
     * Linear search over the loaded cars. Returns null when the id is not on any loaded page.
     */
    private OrderCar getOrderCarById(final long carId) {
        for (OrderCar car : mOrderCars) {
            if (car.getId() == carId) {
                return car;
            }
        }
        return null;
    }

    /**
     * Shared by both controllers. Clicks open the car, unpicks update the shared list, scrolling
     * to the end loads the next page, and retry reloads.
     */
    private final OrderViewControllerCallback mCallback = new OrderViewControllerCallback() {

        @Override
        public void onCarClick(final OrderCar car) {
            openCarShow(car);
        }

        @Override
        public void onCarUnpick(final OrderCar car) {
            setPicked(car, false);
        }

        @Override
        public void onCarScrollEnd(final OrderViewController orderViewController) {
            onScrollEnd();
        }

        @Override
        public void retryLoading() {
            retry();
        }

        @Override
        public OrderCar getOrderCarById(long carId) {
            return OrderPicksFragment.this.getOrderCarById(carId);
        }
    };

    private void onScrollEnd() {
        loadNextPage();
    }

    /**
     * Returns null rather than an empty list when nothing is picked. The ids go with every page
     * request.
     */
    @Nullable
    protected List<Long> getPickedCarIds() {
        if (mPickedCars.isEmpty()) {
            return null;
        }
        List<Long> pickedCarIds = new ArrayList<>();
        for (OrderCar pickedCar : mPickedCars) {
            pickedCarIds.add(pickedCar.getId());
        }
        return pickedCarIds;
    }

    /**
     * Requests the page after the current one, or page 1 when nothing has loaded. For example,
     * with page 2 loaded it requests page 3. The response is replaced only on success, so after a
     * failed page 3 it asks for page 3 again.
     */
    public void retry() {
        if (getCurrentPaginationPage() != null) {
            loadPage(getCurrentPaginationPage() + 1);
        } else {
            loadPage(1);
        }
    }

    public OrderRequest getOrderRequest() {
        return mOrderRequest;
    }


    @UiThread
    protected void loadPage(final int page) {
        OrderRequest orderRequest = getOrderRequest();
        // The controllers get the request and the position marker even when the request is null.
        mListOrderViewController.setOrderRequest(orderRequest);
        mMapOrderViewController.setOrderRequest(orderRequest);
        mMapOrderViewController.addRequestPositionMarker();

        // With no request, an error is recorded and the list loader stopped instead of making a
        // call.
        if (orderRequest == null) {
            bindError(new IllegalStateException("No order request found."), false);
            onStopLoadingListNextPage();
            return;
        }

        // Dropping a repeat of the page in flight stops two scroll-end events from fetching page 3
        // twice. The check and the write happen under one lock.
        synchronized (OrderPicksFragment.class) {
            if (ObjectUtils.equals(page, mLoadingPage)) {
                return;
            }
            mLoadingPage = page;
        }

        if (mLoadSubscription != null) mLoadSubscription.unsubscribe();
        Map<String, String> filtersMap = buildExplicitFiltersMap();

        // Later pages show the list's bottom loader. Page 1 uses the subclass's full loading
        // indicator.
        if (page > 1) {
            onStartLoadingListNextPage();
        } else {
            onStartLoading();
        }

        // The network call runs on the io scheduler and its results come back on the main thread.
        // onStopLoading runs after both success and error.
        mLoadSubscription = mOrderRepository.getPicks(orderRequest, mOrderRequestFilters, filtersMap, page, getPickedCarIds())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate(this::onStopLoading)
            .subscribe(new Subscriber<OrderPicksResponse>() {

                @Override
                public void onNext(final OrderPicksResponse response) {
                    bindErrorView(ErrorState.NONE);
                    bindPicks(response);
                    bindCarSharingToggle(response);
                    openCarShowIfSelectedCarAvailable(response);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(final Throwable e) {
                    bindError(e, true);
                }
            });
    }

    /**
     * Stores the map's visible bounds on the request. Does nothing while the map isn't ready.
     */
    public void setRequestedViewport() {
        GoogleMap googleMap = getMapViewController().getGoogleMap();
        if (googleMap == null) return;
        getOrderRequest().requestedViewport = googleMap.getProjection().getVisibleRegion().latLngBounds;
    }

    public void resetRequestedViewport() {
        getOrderRequest().requestedViewport = null;
    }

    /**
     * If the response names a selected car, that car is opened. If the request asked for one but
     * the response has none, a toast names mSelectedCarName. The request's id is cleared either
     * way, so later pages neither reopen the car nor repeat the toast.
     */
    private void openCarShowIfSelectedCarAvailable(final OrderPicksResponse response) {
        Long selectedCarId = response.selectedCarId;
        if (selectedCarId != null) {
            OrderCar car = findCar(selectedCarId, response.cars);
            openCarShow(car);
        } else {
            if (mOrderRequest.selectedCarId != null) {
                bindErrorView(ErrorState.TOAST, getString(R.string.order_error_car_not_available, mSelectedCarName));
            }
        }
        mOrderRequest.selectedCarId = null;
    }

    private OrderCar findCar(final Long selectedCarId, final List<OrderCar> cars) {
        for (OrderCar car : cars) {
            if (selectedCarId.equals(car.getId())) {
                return car;
            }
        }
        return null;
    }

    /**
     * Maps each explicit filter name to "true". For example, ["only_responsive_explicit_choice"]
     * becomes {only_responsive_explicit_choice=true}. A null array gives an empty map.
     */
    private Map<String, String> buildExplicitFiltersMap() {
        Map<String, String> filtersMap = new HashMap<>();
        if (mOrderExplicitFilters != null) {
            for (String filter : mOrderExplicitFilters) {
                filtersMap.put(filter, "true");
            }
        }

        return filtersMap;
    }

    /**
     * Stops the list loader instead of loading when nothing has been loaded yet or the pagination
     * has no next page.
     */
    private void loadNextPage() {
        if (getCurrentPaginationPage() == null) {
            onStopLoadingListNextPage();
            return;
        }
        Integer nextPage = getCurrentPagination() == null
                ? null
                : getCurrentPagination().getNextPage();
        if (nextPage == null) {
            onStopLoadingListNextPage();
            return;
        }
        loadPage(nextPage);
    }

    @UiThread
    private void onStartLoadingListNextPage() {
        // The list redraws fully when it has no cars, no pagination, or page 1 is loading.
        // Otherwise it only appends.
        boolean fullRefresh = mOrderCars.isEmpty() ||
                getCurrentPaginationPage() == null ||
                ObjectUtils.equals(mLoadingPage, 1);

        mListOrderViewController.onStartLoading(fullRefresh);
    }

    protected void onStopLoadingListNextPage() {
        // Uses the same lock as loadPage, so the same page can be requested again afterwards.
        synchronized (OrderPicksFragment.class) {
            mLoadingPage = null;
        }
        mListOrderViewController.onStopLoading();
    }

    protected abstract void onStartLoading();

    protected abstract void onStopLoading();

    @CallSuper
    @UiThread
    private void bindError(Throwable error, boolean showErrorView) {
        Log.e(TAG, String.format("bindError '%s' scrollToBottom : %b", error.getMessage(), showErrorView), error);
        mCurrentException = error;
        if (getView() == null) {
            return;
        }
        bindErrorView((Exception) error);
        // A server error coded "order_has_overlap" is routed to onOrderHasOverlap.
        checkOrderOverlapException(error);
    }

    private void checkOrderOverlapException(final Throwable error) {
        if (error instanceof ServerException && ((ServerException) error).isError("order_has_overlap")) {
            onOrderHasOverlap();
        }
    }

    private void onOrderHasOverlap() {
    }

    @UiThread
    private void bindPicks(final OrderPicksResponse response) {
        mOrderPicksResponse = response;
        mCurrentException = null;

        List<OrderCar> cars = response.cars;
        GenericPagination pagination = response.pagination;

        if (pagination.getCurrentPage() == null || pagination.getCurrentPage() == 1) {
            mOrderCars.clear();
            mPickedCars.clear();
        }
        mOrderCars.addAll(cars);

        for (OrderCar car : cars) {
            if (car.isPicked()) {
                mPickedCars.add(car);
            }
        }

        bindSelectedPicks();

        if (mOrderCars.isEmpty() || getCurrentPagination() == null) {
            // An empty result with filters or car sharing active uses the "no result with filters"
            // state, so the user can tell the filters are the cause.
            if (mOrderRequestFilters.size() > 0 || mOrderRequest.carSharing) {
                bindErrorView(ErrorState.NO_RESULT_FILTER);
            } else {
                bindErrorView(ErrorState.NO_RESULT);
            }
        } else {
            bindErrorView(ErrorState.NONE);
            mFabMapList.setVisibility(View.VISIBLE);
            mListOrderViewController.bindPicks(pagination, response.cars);
            mMapOrderViewController.bindPicks(pagination, response.cars, null);

            // Explicit filters are rebuilt from the response's filter metadata, so the next
            // request carries them.
            bindExplicitFilters();

            OrderMeta meta = response.meta;
            setOrderId(meta != null ? meta.getOrderId() : null);

            bindResultCount(pagination);

            // Re-applies the current mode, because the error state may have hidden both views.
            if (mViewMode == VIEW_LIST) {
                mListOrderViewController.show();
                mMapOrderViewController.hide();
            } else {
                mListOrderViewController.hide();
                mMapOrderViewController.show();
            }
        }
    }

    public abstract void bindErrorView(@Nullable ErrorState errorState);

    public abstract void bindErrorView(@Nullable ErrorState errorState, String errorMessage);

    public abstract void bindErrorView(@Nullable Exception error);

    protected abstract void bindCarSharingToggle(@NonNull OrderPicksResponse response);

    protected void addMarkerCurrentLocation(Double latitude, Double longitude) {
        mMapOrderViewController.setCurrentLocation(latitude, longitude);
    }

    /**
     * The count shown is the larger of loaded cars and the server total. Above 1000 the "more
     * than" string is used with the loaded count. For example, 40 loaded of 250 gives the plural
     * form for 40 with 40 and 250, and a total of 1500 uses the "more than" string. A missing
     * pagination or total clears the count.
     */
    private void bindResultCount(GenericPagination pagination) {
        if (pagination != null && pagination.getTotalCount() != null) {
            int availableCars = Math.max(mOrderCars.size(), pagination.getTotalCount());
            String resultsCount;
            if (availableCars > 1000) {
                resultsCount = getString(R.string.order_picks_results_count_available_cars_more_than, mOrderCars.size());
            } else {
                resultsCount = getResources().getQuantityString(
                        R.plurals.order_picks_results_count_available_cars,
                        mOrderCars.size(), mOrderCars.size(), availableCars
                );
            }
            mListOrderViewController.bindCount(resultsCount);
        } else {
            mListOrderViewController.bindCount(null);
        }
    }

    /**
     * Rebuilds mOrderExplicitFilters from the response filters. Only an "only_responsive" filter
     * whose meta marks an explicit choice as TRUE adds an entry. Null filters or metas are
     * skipped.
     */
    private void bindExplicitFilters() {
        if (mOrderPicksResponse == null) return;
        ArrayList<OrderFilter> orderFilters = mOrderPicksResponse.filters;
        if (orderFilters == null) return;

        List<String> explicitFilters = new ArrayList<>();
        for (OrderFilter filter : orderFilters) {
            if (filter == null) continue;
            OrderFilterMeta meta = filter.getMeta();
            if (meta == null) continue;

            switch (filter.getIdentifier()) {
                case "only_responsive":
                    Boolean isOnlyResponsiveExplicitChoice = meta.getOnlyResponsiveExplicitChoice();
                    if (Boolean.TRUE.equals(isOnlyResponsiveExplicitChoice)) {
                        explicitFilters.add("only_responsive_explicit_choice");
                    }
                    break;
            }
        }

        mOrderExplicitFilters = (String[]) explicitFilters.toArray(new String[explicitFilters.size()]);
    }

    /**
     * Does nothing until a response with filters is loaded. The chosen filters come back through
     * onActivityResult under FILTERS_ACTIVITY_REQUEST_CODE.
     */
    protected void showFilters() {
        if (mOrderPicksResponse == null) return;
        ArrayList<OrderFilter> orderFilters = mOrderPicksResponse.filters;
        if (orderFilters == null) return;

        Intent intent = OrderFiltersActivity.createIntent(getActivity(), orderFilters, null, getOrderRequest());
        startActivityForResult(intent, FILTERS_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Also saved through the payment repository. bindPicks calls this on every non-empty page,
     * even with a null id.
     */
    public void setOrderId(Long orderId) {
        mOrderId = orderId;
        mPaymentRepository.savePaymentOrderId(mOrderId);
    }

    public Long getOrderId() {
        return mOrderId;
    }

    /**
     * Null when no response is held, which retry and loadNextPage treat as "nothing loaded yet".
     */
    private Integer getCurrentPaginationPage() {
        if (mOrderPicksResponse != null) {
            return mOrderPicksResponse.pagination.getCurrentPage();
        }
        return null;
    }

    private GenericPagination getCurrentPagination() {
        if (mOrderPicksResponse != null) {
            return mOrderPicksResponse.pagination;
        }
        return null;
    }

    public abstract void refreshSearch();

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mLocationController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Clears both filter sets before refreshSearch. The badge is then computed from whatever map
     * is current after refreshSearch returns.
     */
    protected void resetFilter() {
        mOrderExplicitFilters = new String[0];
        mOrderRequestFilters = new MultiValueMap();
        refreshSearch();

        int count = mOrderRequestFilters.keySet().size();
        if (count == 0) {
            mFiltersView.setBadgeText(null);
        } else {
            mFiltersView.setBadgeText(String.valueOf(count));
        }
    }

    /**
     * Empties only the loaded cars. The picked cars and the last response, with its pagination,
     * are kept.
     */
    protected void clearCar() {
        mOrderCars.clear();
        mListOrderViewController.bindCount(null);
        mListOrderViewController.notifyDataSetChanged();
    }

    @Nullable
    public Location getLastLocation() {
        return mLastLocation;
    }

    public void setLastLocation(@Nullable Location lastLocation) {
        this.mLastLocation = lastLocation;
    }

    public MapOrderViewController getMapViewController() {
        return mMapOrderViewController;
    }

    public ListOrderViewController getListViewController() {
        return mListOrderViewController;
    }

    public LocationController getLocationController() {
        return mLocationController;
    }

    public int getViewMode() {
        return mViewMode;
    }

    public MapFloatingActionButton getFabMapList() {
        return mFabMapList;
    }

    public abstract void openCarShow(@NonNull OrderCar pick);

    public boolean isBypassUnavailablePicksCheck() {
        return mBypassUnavailablePicksCheck;
    }

    public boolean isBypassPicksCountCheck() {
        return mBypassPicksCountCheck;
    }

    public List<OrderCar> getPickedCars() {
        return mPickedCars;
    }

    public void setSelectedCarName(String carName) {
        mSelectedCarName = carName;
    }

    public Button getPicksNextButton() {
        return mPicksNextButton;
    }

    public void setLoadingPage(Integer loadingPage) {
        mLoadingPage = loadingPage;
    }

    /**
     * The returned subscriptions are unsubscribed in onDestroyView.
     */
    public CompositeSubscription getSubscriptions() {
        return mSubscriptions;
    }

    public OrderPicksResponse getOrderPicksResponse() {
        return mOrderPicksResponse;
    }

    public MultiValueMap getOrderRequestFilters() {
        return mOrderRequestFilters;
    }
}
