/*
 * Shows order search results as car markers on a Google map next to a horizontal, snapping list of
 * car cards, and keeps the focused card and the focused marker in step. A marker tap scrolls the
 * list to that car's card, and a list that comes to rest focuses the marker of the card in view,
 * panning the camera if that marker is off screen. Two lookup maps, marker id to car and car id to
 * marker, are passed to the marker controller and read here to translate between the two views.
 * onViewCreated must run before binding, focusing or showing the list, because it finds the views
 * and builds the layout manager. The map arrives asynchronously, so map-dependent methods check
 * mGoogleMap first.
 */
package com.syvafen.android.controller.order;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.adapter.order.HorizontalOrderPicksAdapter;
import com.syvafen.android.data.model.generic.GenericPagination;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.data.model.order.OrderRequest;
import com.syvafen.android.data.model.order.Program;
import com.syvafen.android.domain.search.MapMarkerController;
import com.syvafen.android.presentation.common.TopWindowInsetsConstraintLayout;
import com.syvafen.android.presentation.search.OrderPicksAdapter;
import com.syvafen.android.presentation.search.helper.GoogleMapHelper;
import com.syvafen.android.presentation.search.view.SearchBarView;
import com.syvafen.android.view.order.ErrorLoadingFooterView;
import com.raltatia.timber.Timber;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class MapOrderViewController extends OrderViewController {
    private final Picasso mPicasso;
    /**
     * Pixel padding kept between the fitted bounds and the map edges when moveToMarker frames the
     * cars.
     */
    private final int mCameraBoundsPadding;

    private final HorizontalOrderPicksAdapter mAdapter;
    /**
     * The footer's error action reuses the base controller's retryLoading, so a failed page can be
     * fetched again from the list itself.
     */
    private final View.OnClickListener mOnActionClickListener = view -> retryLoading();
    private MapMarkerController mMapMarkerController;
    private MapListener mMapListener;
    /**
     * Set when a marker tap starts a smooth list scroll, so the idle state that follows is not
     * reported as the user scrolling the mini previews; cleared on every idle.
     */
    private boolean mOnMarkerClick = false;
    /**
     * Written to the saved state by id and read back in onRestoreInstanceState to refocus the same
     * car.
     */
    private OrderCar mCurrentFocusedCar;
    /**
     * Null until initGoogleMap runs with a live context, and null again after onDestroy; most map
     * work returns early while it is null.
     */
    private GoogleMap mGoogleMap;
    /**
     * Rebuilt on each bindCarOnMap and read by moveToMarker, so it always holds the points of the
     * latest bind.
     */
    private LatLngBounds.Builder mBoundsBuilderCarMarker;
    private CenterLayoutManager mLayoutManager;

    protected RecyclerView mRecyclerView;
    protected MapView mMapView;

    protected TopWindowInsetsConstraintLayout mTopWindow;
    protected SearchBarView mSearchBar;
    protected HorizontalScrollView mFiltersPills;

    private ErrorLoadingFooterView mRecyclerViewFooter;

    /**
     * The adapter gets its cars and picked cars here, before any view exists; the default marker
     * controller built here is replaced on each bindPicks.
     */
    public MapOrderViewController(@NonNull Context context, @NonNull List<OrderCar> cars, @NonNull List<OrderCar> pickedCars, @NonNull Picasso picasso) {
        super(context);

        Timber.d("MapOrderViewController %s %s", cars, pickedCars);

        mPicasso = picasso;

        mAdapter = new HorizontalOrderPicksAdapter(context, picasso);
        // Adapter card callbacks are forwarded to this controller's own onCarClick and
        // onCarUnpick.
        mAdapter.setOnCarSelectClickListener(new OrderPicksAdapter.OnCarSelectClickListener() {
            @Override
            public void onCarClick(OrderCar car) {
                MapOrderViewController.this.onCarClick(car);
            }

            @Override
            public void onCarUnpick(OrderCar car) {
                MapOrderViewController.this.onCarUnpick(car);
            }
        });
        mAdapter.setItems(cars);
        mAdapter.setPickedCars(pickedCars);

        mMapMarkerController = new MapMarkerController(context);
        mCameraBoundsPadding = context.getResources().getDimensionPixelSize(R.dimen.order_picks_map_padding);
    }

    @Override
    public void hide() {
        super.hide();
        // A muted scroll listener stops pausing and resuming Picasso tags while the screen is
        // hidden.
        mOnScrollListener.setMuted(true);
    }

    @Override
    public void show() {
        super.show();
        mOnScrollListener.setMuted(false);
    }

    public void setCarPicked(@NonNull OrderCar car, boolean picked) {
        Timber.d("setCarPicked %s %b", car, picked);
        // The whole list is redrawn so every card shows its current pick state; the marker is
        // updated separately for the same car.
        mAdapter.notifyDataSetChanged();
        mMapMarkerController.setMarkerPicked(car, picked);
    }

    /**
     * Focus on specific car
     *
     * @param smooth true if you want to scroll smoothly to position
     */
    public void setCarFocused(@NonNull OrderCar car, boolean smooth) {
        Timber.d("setCarFocused %s", car);
        // Recorded before the position check, so a car missing from the adapter is still saved as
        // focused.
        mCurrentFocusedCar = car;
        final int position = mAdapter.getItemPosition(car);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // A smooth scroll goes through CenterLayoutManager and ends with the card centered; the
        // other branch jumps straight to the position.
        if (smooth) {
            mLayoutManager.smoothScrollToPosition(mRecyclerView, null, position);
        } else {
            mLayoutManager.scrollToPosition(position);
        }

        // If the cars are not yet bound to the map, no marker exists and only the list moves.
        final Marker marker = mCarMarkerMap.get(car.getId());
        if (marker == null) {
            return;
        }
        setMarkerFocused(car, marker);
    }

    /**
     * Init views before map loaded
     */
    public void onViewCreated(@Nullable View view, @Nullable final Bundle savedInstanceState) {
        // The given view must contain all five ids; the later steps dereference these fields
        // without checks.
        mRecyclerView = view.findViewById(R.id.order_picks_list_horizontal);
        mMapView = view.findViewById(R.id.order_picks_map);
        mSearchBar = view.findViewById(R.id.map_search_bar);
        mFiltersPills = view.findViewById(R.id.horizontal_scroll_filters_pills);
        mTopWindow = view.findViewById(R.id.top_window);

        registerViews(mRecyclerView, mMapView);

        mLayoutManager = new CenterLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);

        // Snapping leaves exactly one card settled after a fling, which is the card the focus
        // listener later treats as fully visible.
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Two listeners: one pauses and resumes image loading, the other syncs the focused marker
        // when scrolling stops.
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.addOnScrollListener(mOnCarFocusedListener);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);

        // The footer fills a whole list cell and carries the retry action for failed page loads.
        mRecyclerViewFooter = new ErrorLoadingFooterView(view.getContext(), true);
        mRecyclerViewFooter.setOnErrorActionClickListener(mOnActionClickListener);
        mRecyclerViewFooter.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        mAdapter.setFooter(mRecyclerViewFooter);

        // The MapView restores from its own nested bundle, stored under KEY_MAP_VIEW_STATE by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            final Bundle bundle = savedInstanceState.getBundle(KEY_MAP_VIEW_STATE);
            mMapView.onCreate(bundle);
        } else {
            mMapView.onCreate(null);
        }

        // Items are captured now; if the list is still empty when the map arrives, nothing is
        // bound and the focused car is not restored.
        final List<OrderCar> items = mAdapter.getItems();
        mMapView.getMapAsync(googleMap -> {
            initGoogleMap(googleMap);
            if (!items.isEmpty()) {
                bindCarsOnMap(items, true, isSearchWithDate());
                if (savedInstanceState != null) {
                    // restore focused car once markers are bound
                    onRestoreInstanceState(savedInstanceState);
                }
            }
        });
    }

    /**
     * Map lifecycle calls are forwarded only once onViewCreated has found the MapView; before that
     * they do nothing.
     */
    public void onStart() {
        if (mMapView == null) {
            return;
        }
        mMapView.onStart();
    }

    public void onResume() {
        if (mMapView == null) {
            return;
        }
        mMapView.onResume();
    }

    public void onPause() {
        if (mMapView == null) {
            return;
        }
        mMapView.onPause();
    }

    public void onStop() {
        if (mMapView == null) {
            return;
        }
        mMapView.onStop();
    }

    public void onLowMemory() {
        if (mMapView == null) {
            return;
        }
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Marker state and lookups are cleared before the MapView is destroyed, and mGoogleMap is
        // nulled so later calls take their early returns.
        mMapMarkerController.clearCurrentCarMarker();
        mMapMarkerController.setOrderRequestMarker(null);
        mCurrentFocusedCar = null;
        mCarMarkerMap.clear();
        mMapView.onDestroy();
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        mGoogleMap = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Map view state is nested under its own key so it cannot clash with keys the base
        // controller writes to the same bundle.
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            final Bundle mapViewState = new Bundle();
            mMapView.onSaveInstanceState(mapViewState);
            outState.putBundle(KEY_MAP_VIEW_STATE, mapViewState);
        }
        if (mCurrentFocusedCar != null) {
            outState.putLong(KEY_FOCUSED_CAR_ID, mCurrentFocusedCar.getId());
        }
    }

    @Override
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // -1 marks "no focused car saved"; only a real id leads to a lookup and a non-smooth
        // refocus.
        final long carId = savedInstanceState.getLong(KEY_FOCUSED_CAR_ID, -1L);
        if (carId != -1L) {
            OrderCar car = getOrderCarById(carId);
            if (car != null) setCarFocused(car, false);
        }
    }

    public void bindPicks(@NonNull GenericPagination pagination, @NonNull List<OrderCar> orderCars, Program program) {
        // Each bind replaces the marker controller with one built for the given program.
        // Without a program (no program filter chosen) the controller takes its default one.
        mMapMarkerController = program == null ? new MapMarkerController(getContext()) : new MapMarkerController(getContext(), program);

        Timber.d("bindPicks %s", pagination);
        final Integer currentPage = pagination.getCurrentPage();
        // A null page or page 1 counts as a fresh result set. Example: page 1 scrolls the list to
        // the start and clears all markers; page 2 keeps the existing markers and adds the new
        // cars.
        final boolean resetMap = currentPage == null || currentPage == 1;

        if (resetMap) {
            scrollToStart();
        }

        bindCarsOnMap(orderCars, resetMap, isSearchWithDate());
        mAdapter.notifyDataSetChanged();
    }

    public void showCarList() {
        // Returns at once while already visible, including while a hide animation is still
        // running.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                Timber.d("onAnimationEnd");
                if (mGoogleMap != null) {
                    // After the slide-in ends, the bottom padding equals the list height and the
                    // top padding covers the search bar, so camera moves and map controls stay
                    // clear of both.
                    mGoogleMap.setPadding(0, getMapPaddingTop(), 0, mRecyclerView.getMeasuredHeight());
                }
            }
        }).start();
    }

    public void hideCarList() {
        if (mRecyclerView.getVisibility() == View.GONE) {
            return;
        }
        // The list slides down by its own height; it becomes GONE only if that full offset was
        // actually reached when the animation ended.
        mRecyclerView.animate().translationY(mRecyclerView.getHeight()).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRecyclerView.getTranslationY() == mRecyclerView.getHeight()) {
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        }).start();

        if (mGoogleMap != null) {
            // While the list is hidden the bottom padding falls back to the value last given to
            // updatePaddingBottomGoogleMap, and the focused marker is unfocused since no card is
            // shown.
            mGoogleMap.setPadding(0, getMapPaddingTop(), 0, paddingBottom);
            mMapMarkerController.setCurrentMarkerUnfocused(mGoogleMap, mAdapter, mMarkerCarMap);
        }
    }

    /**
     * Bottom map padding to use while the list is hidden; 0 until updatePaddingBottomGoogleMap
     * sets it.
     */
    private int paddingBottom = 0;

    public void updatePaddingBottomGoogleMap(int pb) {
        paddingBottom = pb;
        if (mGoogleMap != null) {
            mGoogleMap.setPadding(0, getMapPaddingTop(), 0, pb);
        }
    }

    public void clearCarMarker() {
        if (mGoogleMap == null) {
            return;
        }
        // Clearing the map removes every marker, so the current-location marker is added back;
        // removing the camera-move listener stops zoom-driven marker updates until the next bind.
        mGoogleMap.clear();
        mMapMarkerController.clearCurrentCarMarker();
        mMapMarkerController.addCurrentLocationMarker(mGoogleMap);
        mGoogleMap.setOnCameraMoveListener(null);
    }

    /**
     * Current location
     */
    public void setCurrentLocation(Double latitude, Double longitude) {
        if (mGoogleMap == null) {
            return;
        }
        mMapMarkerController.setCurrentLocation(mGoogleMap, latitude, longitude);
    }

    /**
     * @param requestCurrentLocation true when user request geolocation
     */
    public void setRequestCurrentLocation(Boolean requestCurrentLocation) {
        mMapMarkerController.setRequestCurrentLocation(requestCurrentLocation);
    }

    /**
     * Move camera to the given location
     */
    public void moveCameraToLatLng(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        // Goes through getMapAsync, so it also works before mGoogleMap is set; the zoom level is
        // always 14.
        mMapView.getMapAsync(googleMap -> googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14)));
    }

    /**
     * Add the request position marker on map
     */
    public void addRequestPositionMarker() {
        if (mGoogleMap == null) {
            return;
        }
        mMapMarkerController.addRequestPositionMarker(mGoogleMap, getOrderRequest());
    }

    private int getMapPaddingTop() {
        // Sum of everything drawn over the top of the map. Example: a 24 px inset plus a 56 px bar
        // plus 40 px of pills gives 120 px.
        return mTopWindow.getPaddingTop() + mSearchBar.getHeight() + mFiltersPills.getHeight();
    }

    private void initGoogleMap(@NonNull GoogleMap googleMap) {
        Timber.d("initGoogleMap");
        Context context = getContext();
        // Without a context mGoogleMap stays null, and later binds and focus calls do nothing.
        if (context == null) {
            return;
        }
        // The marker click listener and mMapListener are handed over here, so setMapListener must
        // be called before the map is ready for the helper to receive it.
        mGoogleMap = GoogleMapHelper.initGoogleMap(context, googleMap, mOnMarkerClickListener, mMapListener);
        MapsInitializer.initialize(context);
        mMapMarkerController.addRequestPositionMarker(mGoogleMap, getOrderRequest());
        GoogleMapHelper.initMapPadding(googleMap, context);
    }

    /**
     * When the map is not ready yet, the bind waits for getMapAsync and initializes the map first.
     */
    private void bindCarsOnMap(@NonNull List<OrderCar> orderCars, boolean resetMap, boolean isFromSearchWithDates) {
        Timber.d("bindCarsOnMap");
        if (orderCars == null) {
            return;
        }
        if (mGoogleMap != null) {
            bindCarOnMap(mGoogleMap, orderCars, resetMap, isFromSearchWithDates);
        } else {
            mMapView.getMapAsync(googleMap -> {
                initGoogleMap(googleMap);
                bindCarOnMap(googleMap, orderCars, resetMap, isFromSearchWithDates);
            });
        }
    }

    private void bindCarOnMap(@NonNull GoogleMap googleMap, @NonNull List<OrderCar> orderCars, boolean resetMap, boolean isFromSearchWithDates) {
        Timber.d("bindCarOnMap " + googleMap + " " + orderCars);
        // Checks the field rather than the argument, so a map whose initialization returned early
        // gets no markers.
        if (mGoogleMap == null) {
            return;
        }
        if (resetMap) {
            // Clearing the map removes every marker, so the lookup is emptied with it and the
            // location and request markers are added back.
            mMarkerCarMap.clear();
            mMapMarkerController.clearMarkers();
            googleMap.clear();
            mMapMarkerController.addCurrentLocationMarker(mGoogleMap);
            mMapMarkerController.addRequestPositionMarker(mGoogleMap, getOrderRequest());
        }

        mBoundsBuilderCarMarker = LatLngBounds.builder();

        final Marker orderRequestMarker = mMapMarkerController.getOrderRequestMarker();

        if (orderRequestMarker != null) {
            mBoundsBuilderCarMarker.include(orderRequestMarker.getPosition());
        }

        // Only the first carsCountToInitializeMapZoom cars shape the camera bounds. Example: with
        // the default 10, a page of 25 cars adds 10 positions and a page of 3 adds all 3.
        final int numberCars = orderCars.size() < carsCountToInitializeMapZoom ? orderCars.size() : carsCountToInitializeMapZoom;
        for (int i = 0; i < numberCars; i++) {
            final OrderCar orderCar = orderCars.get(i);

            final LatLng carPosition = new LatLng(orderCar.getLatitude(), orderCar.getLongitude());
            mBoundsBuilderCarMarker.include(carPosition);
        }
        // Every car gets a marker, even those left out of the camera bounds.
        mMapMarkerController.initAllCarMarkers(orderCars, mGoogleMap, mAdapter, isFromSearchWithDates);
        mMapMarkerController.showCarMarkers(false, mGoogleMap, mMarkerCarMap, mCarMarkerMap);
        // LatLngBounds.Builder.build() throws when no point was included, so the camera moves only
        // if the request marker or at least one car was added.
        if (orderRequestMarker != null || numberCars > 0) {
            moveToMarker();
        }
        // The listener is set again on each bind, since clearCarMarker removes it.
        addZoomListener(mGoogleMap);
    }

    private void addZoomListener(GoogleMap googleMap) {
        googleMap.setOnCameraMoveListener(() -> mMapMarkerController.onZoomLevelChanged(googleMap, mMarkerCarMap, mCarMarkerMap));
    }

    private void moveToMarker() {
        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(mBoundsBuilderCarMarker.build(), mCameraBoundsPadding);
        if ((!mMarkerCarMap.isEmpty() || mMapMarkerController.getOrderRequestMarker() != null) && mGoogleMap != null) {
            // newLatLngBounds with padding needs the map's size, so before layout the 400 ms
            // animation waits for the map-loaded callback.
            if (ViewCompat.isLaidOut(mMapView)) {
                mGoogleMap.animateCamera(cu, 400, null);
            } else {
                // map not laid out yet, animate once it has loaded
                mGoogleMap.setOnMapLoadedCallback(() -> mGoogleMap.animateCamera(cu, 400, null));
            }
        }
    }

    private void scrollToStart() {
        Timber.d("scrollToStart");
        // Called only for a fresh result set, so the list shows its first card again.
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Called when a marker is touched directly on map or when list is scrolled
     *
     * @param orderCar car picked on map
     * @param marker   marker picked
     */
    private void setMarkerFocused(@NonNull OrderCar orderCar, @NonNull Marker marker) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (mGoogleMap == null) {
            return;
        }
        // The controller returns the marker it actually focused, or null; only on success are the
        // car recorded and the camera moved.
        Marker focusedMarker = mMapMarkerController.setMarkerFocused(orderCar, marker, mGoogleMap, mAdapter, mMarkerCarMap);
        if (focusedMarker == null) {
            return;
        }
        mCurrentFocusedCar = orderCar;
        if (mGoogleMap != null) {
            centerOnMarkerIfOutOfBounds(mGoogleMap, focusedMarker);
        } else {
            mMapView.getMapAsync(googleMap -> {
                initGoogleMap(googleMap);
                centerOnMarkerIfOutOfBounds(googleMap, focusedMarker);
            });
        }
    }

    private void centerOnMarkerIfOutOfBounds(@NonNull GoogleMap googleMap, @NonNull Marker marker) {
        Timber.d("centerOnMarkerIfOutOfBounds %s", marker.getId());

        // The camera pans only when the marker lies outside the current visible bounds; the zoom
        // level stays the same.
        final VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        if (visibleRegion == null) {
            return;
        }
        final LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        if (latLngBounds == null) {
            return;
        }
        if (latLngBounds.contains(marker.getPosition())) {
            return;
        }

        // A 300 ms pan centers on the marker without changing zoom.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 300, null);
    }

    private boolean isSearchWithDate() {
        OrderRequest orderRequest = getOrderRequest();
        if (orderRequest == null) {
            return false;
        }
        // Only a request with both a start and an end date counts as a dated search; the result is
        // passed through to marker creation.
        return orderRequest.startDate != null && orderRequest.endDate != null;
    }

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    /**
     * A smooth scroll ends with the target card centered in the list rather than aligned to one
     * edge.
     */
    private class CenterLayoutManager extends LinearLayoutManager {

        private CenterLayoutManager(Context context, @RecyclerView.Orientation int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            final CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            centerSmoothScroller.setTargetPosition(position);
            startSmoothScroll(centerSmoothScroller);
        }

        private class CenterSmoothScroller extends LinearSmoothScroller {

            CenterSmoothScroller(Context context) {
                super(context);
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // A floor of 100 ms keeps short scrolls visible. Example: if the base class gives
                // 30 ms for a small dx, 100 ms is used.
                return Math.max(super.calculateTimeForScrolling(dx), 100);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Distance between the list's center and the card's center, using integer
                // division. Example: list 0 to 1080 has center 540, card 300 to 700 has center
                // 500, so it returns 40.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

        }
    }

    /**
     * Takes effect on the next bind; markers already shown are not reframed.
     */
    public void setCarsCountToInitializeMapZoom(int carsCountToInitializeMapZoom) {
        this.carsCountToInitializeMapZoom = carsCountToInitializeMapZoom;
    }

    /**
     * Pauses Picasso requests tagged with the context while a fling settles; it does nothing while
     * muted or while the adapter is empty.
     */
    private final MutableOnScrollListener mOnScrollListener = new MutableOnScrollListener() {
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (isMuted() || mAdapter.isEmpty()) {
                return;
            }
            final Context context = getContext();
            if (context == null) {
                return;
            }
            // Image loads pause while the list settles after a fling and resume while the user
            // drags or once it stops.
            // Requests must be tagged with this same context for this to take effect.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_IDLE:
                    mPicasso.resumeTag(context);
                    break;
                default:
                    mPicasso.pauseTag(context);
                    break;
            }
        }
    };

    public void setMapListener(MapListener mapListener) {
        this.mMapListener = mapListener;
    }

    /**
     * Once scrolling stops, this reports a user scroll to the listener unless a marker tap caused
     * it, then focuses the marker of the settled card.
     */
    private final RecyclerView.OnScrollListener mOnCarFocusedListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Timber.d("onScrollStateChanged %s", newState);
                    if (mMapListener != null && !mOnMarkerClick) {
                        mMapListener.onMiniPreviewScroll();
                    }
                    mOnMarkerClick = false;
                    // With snapping, the settled card is the one fully visible; if no card is
                    // fully visible, nothing is focused.
                    final int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final OrderCar orderCar = mAdapter.getItem(position);
                    if (orderCar == null) {
                        return;
                    }
                    final Marker marker = mCarMarkerMap.get(orderCar.getId());
                    if (marker == null) {
                        return;
                    }
                    setMarkerFocused(orderCar, marker);
            }
        }
    };

    private final GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // A tap on the request marker is consumed by returning true, so the map does not run
            // its default marker handling.
            if (equals(mMapMarkerController.getOrderRequestMarker(), marker)) {
                return true;
            }

            final OrderCar car = mMarkerCarMap.get(marker.getId());
            // Markers with no car, such as the location marker, return false and get the map's
            // default handling.
            if (car == null) {
                return false;
            }

            if (!equals(mMapMarkerController.getCurrentFocusedMarker(), marker)) {
                final int position = mAdapter.getItemPosition(car);
                // While the list is slid off screen it jumps without animating; otherwise it
                // scrolls smoothly and sets mOnMarkerClick so the resulting idle is not reported
                // as a user scroll.
                if (mRecyclerView.getTranslationY() != 0) {
                    // don't animate scroll when list is out of screen
                    mRecyclerView.scrollToPosition(position);
                } else {
                    mOnMarkerClick = true;
                    mRecyclerView.smoothScrollToPosition(position);
                }
                setMarkerFocused(car, marker);
            }
            if (mMapListener != null) {
                mMapListener.onMarkerCarClick();
            }
            // True, which consumes the tap, only when the tapped marker ended up focused.
            return equals(mMapMarkerController.getCurrentFocusedMarker(), marker);

        }

        private boolean equals(Marker marker, Marker marker1) {
            // A null on either side counts as not equal, so a missing request or focused marker
            // never matches.
            if (marker == null || marker1 == null) {
                return false;
            }
            return marker.getId().equals(marker1.getId());
        }
    };

    private static final String KEY_FOCUSED_CAR_ID = "MapOrderViewController.FOCUSED_CAR_ID";
    private static final String KEY_MAP_VIEW_STATE = "MapOrderViewController.MAP_VIEW_STATE";
    /**
     * Marker id to car, used to resolve taps; car id to marker, used to focus a marker from a
     * card.
     */
    private final HashMap<String, OrderCar> mMarkerCarMap = new HashMap<>();
    private final LongSparseArray<Marker> mCarMarkerMap = new LongSparseArray<>();
    /**
     * How many leading cars of each bind shape the camera bounds.
     */
    private int carsCountToInitializeMapZoom = 10;

    /**
     * This class calls only onMarkerCarClick and onMiniPreviewScroll; the listener object is also
     * handed to GoogleMapHelper when the map is initialized.
     */
    public interface MapListener {

        void onMarkerCarClick();

        void onMiniPreviewScroll();

        void onMapClick();

        void onCameraIdleListener();

        void onCameraMoveStartedListener(int reason);

    }
}
