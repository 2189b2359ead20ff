/*
 * Runs a step-by-step order flow. On launch it asks a repository to create a matchable order or an
 * instant booking, turns the reply into an OrderStep, and shows that step's fragment in a single
 * container. The bottom next button hands each further step to the current fragment until a last
 * step finishes the screen. Back removes the current fragment and shows the one before it.
 * Requests go through onMoveNext, which shows progress, replaces redirects with a redirection
 * step, and turns errors into a dialog, an analytics event and a null step.
 */
package com.syvafen.android.activity.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.OrderResponse;
import com.syvafen.android.data.model.order.OrderRequest;
import com.syvafen.android.data.repository.CarRepository;
import com.syvafen.android.data.repository.OrderRepository;
import com.syvafen.android.fragment.order.OrderDetailsEditFragment;
import com.syvafen.android.fragment.order.OrderFragment;
import com.syvafen.android.fragment.order.OrderRedirectionFragment;
import com.syvafen.android.fragment.order.OrderStep;
import com.syvafen.android.presentation.common.BaseActivity;
import com.syvafen.android.presentation.order.OrderCompletedFragment;
import com.syvafen.android.presentation.order.OrderErrorDialogUtils;
import com.syvafen.android.presentation.registration.RegistrationActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.raltatia.cobalt.presentation.view.BasicView;
import com.raltatia.cobalt.presentation.view.ButtonView;
import com.raltatia.cobalt.presentation.view.SectionLayout;
import com.raltatia.router.Router;
import com.raltatia.timber.Timber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * T is the step fragment type, a Fragment that also implements OrderFragment, so both fragment
 * transactions and step callbacks such as isLast or onMoveNext apply to mCurrentFragment.
 */
@SuppressWarnings("unchecked")
public class OrderActivity<T extends Fragment & OrderFragment> extends BaseActivity {

    /**
     * Intent extras and saved-state keys share this one set of names; EXTRA_POSITION,
     * EXTRA_IS_INSTANT_BOOKABLE and EXTRA_PROFILE_WIZARD_COMPLETED are written only to the saved
     * state.
     */
    private static final String EXTRA_REQUEST = "OrderActivity.REQUEST";
    private static final String EXTRA_POSITION = "OrderActivity.POSITION";
    private static final String EXTRA_IS_INSTANT_BOOKABLE = "OrderActivity.IS_INSTANT_BOOKABLE";
    private static final String EXTRA_PROFILE_WIZARD_COMPLETED = "OrderActivity.PROFILE_WIZARD_COMPLETED";
    private static final String EXTRA_ORDER_ID = "OrderActivity.ORDER_ID";
    private static final String EXTRA_REBOOKING = "OrderActivity.REBOOKING";
    private static final String EXTRA_CHECKED_IDS = "OrderActivity.CHECKED_IDS";
    private static final String EXTRA_INSTANT_BOOK_CAR_ID = "OrderActivity.INSTANT_BOOK_CAR_ID";
    private static final String EXTRA_BYPASS_UNAVAILABLE_PICKS_CHECK = "OrderActivity.BYPASS_UNAVAILABLE_PICKS_CHECK";
    private static final String EXTRA_BYPASS_PICKS_COUNT_CHECK = "OrderActivity.BYPASS_PICKS_COUNT_CHECK";

    /**
     * Request code for the registration screen opened when an instant booking redirects to the
     * profile wizard; onActivityResult uses it to mark the wizard as completed before retrying.
     */
    private static final int INSTANT_BOOK_REQUEST_CODE = 10;

    private OrderRepository mOrderRepository;
    private CarRepository mCarRepository;

    /**
     * Holds the single in-flight request started by onMoveNext; it is cleared after a step is
     * shown and unsubscribed in onDestroy so a late reply cannot touch a destroyed screen.
     */
    private Subscription mSubscriptions;

    protected Toolbar mToolbar;
    protected ButtonView mBottomBarNext;
    protected SectionLayout mBottomBarNextLayout;

    protected View mHorizontalProgress;
    protected View mProgress;

    private T mCurrentFragment;
    /**
     * Index of the current step in the fragment manager's list; -1 means no step yet, so the first
     * moveNext brings it to 0. movePrevious and restore both look fragments up by this index.
     */
    private int mPosition = -1;

    private OrderRequest mOrderRequest;
    /**
     * True between onStartLoading and onStopLoading; back presses are ignored while it is set.
     */
    private boolean mLoading;

    /**
     * Sent to the instant-book calls; it turns true once the registration screen returns under
     * INSTANT_BOOK_REQUEST_CODE.
     */
    private boolean mProfileWizardCompleted;

    private Long mOrderId;
    private boolean mIsInstantBooking;
    private boolean mRebooking;

    protected BasicView mReassuranceMessage;

    /**
     * The order flow for a search request (the older search form's search button). Without picked
     * cars or an instant-book car, no step is built from it.
     */
    public static Intent create(Context context, OrderRequest orderRequest) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(EXTRA_REQUEST, orderRequest);
        return intent;
    }

    /**
     * Starts the matchable flow: the checked ids are copied into a primitive long array because a
     * List of Long cannot be put into an Intent directly, and onNext turns the array back into a
     * list.
     */
    public static Intent createOrderMatchable(Context context, OrderRequest orderRequest, Long orderId,
                                              List<Long> checkedIds,
                                              boolean bypassUnavailablePicks, boolean bypassPicksCount) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(EXTRA_REQUEST, orderRequest);
        long[] checkedIdsArray = new long[checkedIds.size()];
        for (int i = 0; i < checkedIds.size(); i++) {
            checkedIdsArray[i] = checkedIds.get(i).longValue();
        }
        intent.putExtra(EXTRA_CHECKED_IDS, checkedIdsArray);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_BYPASS_UNAVAILABLE_PICKS_CHECK, bypassUnavailablePicks);
        intent.putExtra(EXTRA_BYPASS_PICKS_COUNT_CHECK, bypassPicksCount);
        return intent;
    }

    /**
     * Starts the instant-book flow; the presence of EXTRA_INSTANT_BOOK_CAR_ID is what later marks
     * the screen as instant booking, and rebooking selects the rebook call in onNext.
     */
    public static Intent createOrderInstantBooking(Context context, OrderRequest orderRequest, Long orderId,
                                                   Long instantBookCarId, Boolean rebooking) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(EXTRA_REQUEST, orderRequest);
        intent.putExtra(EXTRA_INSTANT_BOOK_CAR_ID, instantBookCarId);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_REBOOKING, rebooking);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mBottomBarNext = (ButtonView) findViewById(R.id.bottom_bar_next);
        mBottomBarNextLayout = (SectionLayout) findViewById(R.id.bottom_bar_next_layout);

        mHorizontalProgress = findViewById(android.R.id.progress);
        mProgress = findViewById(R.id.order_progress);

        mReassuranceMessage = (BasicView) findViewById(R.id.order_reassurance_message);
        mReassuranceMessage.getTextView().setGravity(Gravity.CENTER);

        mOrderRepository = new OrderRepository(this);
        mCarRepository = new CarRepository(this);

        // A fresh start reads everything from the intent and fires the first request at once;
        // after recreation the step fragments already exist, so state comes from the bundle and no
        // request is sent.
        if (savedInstanceState == null) {
            mOrderRequest = getIntent().getParcelableExtra(EXTRA_REQUEST);
            long intentOrderId = getIntent().getLongExtra(EXTRA_ORDER_ID, -1);
            // The order id travels as -1 when absent, so -1 maps back to null here and in the
            // restore branch.
            mOrderId = intentOrderId != -1 ? Long.valueOf(intentOrderId) : null;
            mIsInstantBooking = getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_INSTANT_BOOK_CAR_ID);
            mRebooking = getIntent().getBooleanExtra(EXTRA_REBOOKING, false);
            onNext();
        } else {
            mIsInstantBooking = savedInstanceState.getBoolean(EXTRA_IS_INSTANT_BOOKABLE);
            mProfileWizardCompleted = savedInstanceState.getBoolean(EXTRA_PROFILE_WIZARD_COMPLETED);
            mRebooking = savedInstanceState.getBoolean(EXTRA_REBOOKING);
            mOrderRequest = savedInstanceState.getParcelable(EXTRA_REQUEST);
            mPosition = savedInstanceState.getInt(EXTRA_POSITION);
            long orderId = savedInstanceState.getLong(EXTRA_ORDER_ID, -1);
            if (orderId != -1) {
                mOrderId = orderId;
            }
            // Pending transactions are run first so the restored fragments are in the manager's
            // list before the current step is looked up by position.
            getSupportFragmentManager().executePendingTransactions();
            mCurrentFragment = getFragmentAtPosition(mPosition);
            setReassuranceMessageVisible(isOrderDetailEditFragment(mCurrentFragment));
        }

        mBottomBarNext.setOnClickListener(v -> OrderActivity.this.onNext());

        // An empty container means the first request has not produced a step yet, so the title
        // stays hidden; otherwise a restored step needs the next button shown and enabled.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            setNextButtonVisible(true);
            setViewEnabled(true);
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mLoading) return;

                // Back steps within the flow only past the first step and never from a last step;
                // in those cases, or with no step at all, the screen closes.
                if (mPosition > 0 && mCurrentFragment != null && !mCurrentFragment.isLast()) {
                    movePrevious();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState %s", mOrderRequest);
        outState.putParcelable(EXTRA_REQUEST, mOrderRequest);
        outState.putInt(EXTRA_POSITION, mPosition);
        outState.putBoolean(EXTRA_IS_INSTANT_BOOKABLE, mIsInstantBooking);
        outState.putBoolean(EXTRA_PROFILE_WIZARD_COMPLETED, mProfileWizardCompleted);
        outState.putBoolean(EXTRA_REBOOKING, mRebooking);
        // A null order id is stored as -1 because a bundle long cannot hold null; onCreate
        // converts -1 back to null.
        outState.putLong(EXTRA_ORDER_ID, mOrderId == null ? -1 : mOrderId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request code 1 and the registration code 10 the same way, except that 10 also
        // marks the profile wizard completed. Success retries onNext, which reissues the request
        // while no step exists. Cancelling with no step shown closes the screen, since there is
        // nothing to fall back to.
        if (requestCode == 1 || requestCode == INSTANT_BOOK_REQUEST_CODE) {
            if (requestCode == INSTANT_BOOK_REQUEST_CODE) {
                mProfileWizardCompleted = true;
            }
            if (resultCode == RESULT_OK) {
                onNext();
            } else if (mCurrentFragment == null) {
                finish();
            }
        }
    }

    public void onNext() {
        onNext(false);
    }

    /**
     * The flag b is passed unchanged to the repository calls. With no step yet, the intent extras
     * choose the request: checked ids give a matchable order, an instant-book car id gives an
     * instant booking or rebooking. Without either, as with create, nothing happens. A last step
     * finishes the screen, opening the rentals link first after a completed order; any other step
     * handles next itself.
     */
    public void onNext(boolean b) {
        Timber.d("onNext");

        if (mCurrentFragment == null) {
            Bundle args = getIntent().getExtras();
            if (args == null) {
                return;
            }
            if (args.containsKey(EXTRA_CHECKED_IDS)) {
                boolean bypassUnavailablePicks = args.getBoolean(EXTRA_BYPASS_UNAVAILABLE_PICKS_CHECK);
                boolean bypassPicksCount = args.getBoolean(EXTRA_BYPASS_PICKS_COUNT_CHECK);
                long[] checkedIdsArray = args.getLongArray(EXTRA_CHECKED_IDS);
                // A missing array leaves the flow without a step rather than sending an empty
                // order.
                if (checkedIdsArray == null) return;
                List<Long> checkedIdsList = new ArrayList<>();
                for (long checkedId : checkedIdsArray) {
                    checkedIdsList.add(checkedId);
                }
                onMoveNext(createMatchableOrder(checkedIdsList, bypassUnavailablePicks, bypassPicksCount, b));
            } else if (args.containsKey(EXTRA_INSTANT_BOOK_CAR_ID)) {
                Long instantBookCarId = args.getLong(EXTRA_INSTANT_BOOK_CAR_ID);
                if (mRebooking) {
                    onMoveNext(createRebookInstantBookableOrder(instantBookCarId, b));
                } else {
                    onMoveNext(createInstantBookableOrder(instantBookCarId, b));
                }
            }
        } else if (mCurrentFragment.isLast()) {
            if (mCurrentFragment instanceof OrderCompletedFragment) {
                goToRentalInstruction();
            }
            finish();
        } else {
            mCurrentFragment.onMoveNext();
        }
    }

    private void goToRentalInstruction() {
        Uri.Builder appLinkUriBuilder = new Uri.Builder();
        appLinkUriBuilder.scheme("syvafen")
                .authority("dashboard")
                .appendPath("rentals");
        Router.open(this, appLinkUriBuilder.toString());
    }

    /**
     * Shows the fragment for a step, reusing one already present under the step's class name as
     * tag, or else creating it with the step's arguments. It hides the current fragment, updates
     * mCurrentFragment and mPosition, and sets the result and button text for a last step.
     */
    public void moveNext(OrderStep orderStep) {
        Timber.d("moveNext %s", orderStep.getFragmentClass().getSimpleName());

        boolean addView = false;
        FragmentManager fm = getSupportFragmentManager();
        String fragmentTag = orderStep.getFragmentClass().getName();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            addView = true;
        }

        if (fragment == null) {
            Bundle arguments = orderStep.getArguments();
            fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentTag);
            fragment.setArguments(arguments);
        }

        FragmentTransaction transaction = fm.beginTransaction();
        // don't want any transition on the first view
        if (mCurrentFragment != null && ((OrderFragment) fragment).isViewable()) {
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
        }
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (addView) {
            transaction.add(R.id.fragment_content, fragment, fragmentTag);
            // A fragment that is not viewable is still added, so it occupies its index in the
            // manager's list, but it stays hidden.
            if (!((OrderFragment) fragment).isViewable()) {
                transaction.hide(fragment);
            }
        } else {
            transaction.show(fragment);
        }
        // Allowing state loss lets the transaction go through even when the reply arrives after
        // the state has been saved.
        transaction.commitAllowingStateLoss();

        mCurrentFragment = (T) fragment;
        mPosition++;

        OrderFragment cFragment = (OrderFragment) fragment;
        if (cFragment.isLast()) {
            // Reaching a last step marks the flow as succeeded for the caller even if the user
            // then leaves with back.
            setResult(RESULT_OK);
        }

        mBottomBarNext.setText(cFragment.isLast() ? R.string.shared_ok : R.string.shared_next);

        // A redirection step returns before the next button, reassurance message and title are
        // updated.
        if (mCurrentFragment instanceof OrderRedirectionFragment) {
            return;
        }

        setNextButtonVisible(true);
        setReassuranceMessageVisible(isOrderDetailEditFragment(mCurrentFragment));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Relies on the manager's fragment list being in step order, one fragment per step; an index
     * outside the list, or a null list, gives null.
     */
    private T getFragmentAtPosition(int position) {
        Timber.v("Fragments :");
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return null;
        }

        if (position < fragments.size() && position >= 0) {
            return (T) fragments.get(position);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void movePrevious() {
        Timber.d("movePrevious %s", mPosition);
        if (mPosition == 0) {
            return;
        }
        // The position is decremented before the lookup, so from step 2 this shows the fragment at
        // index 1.
        T mPreviousFragment = getFragmentAtPosition(--mPosition);
        Timber.d("\tmovePrevious %s", mPreviousFragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        if (mCurrentFragment != null) {
            // The current fragment is removed, not hidden, so moving forward again builds it anew
            // from the step's arguments.
            transaction.remove(mCurrentFragment);
        }

        if (mPreviousFragment != null) {
            transaction.show(mPreviousFragment);
        }

        transaction.commit();
        mCurrentFragment = mPreviousFragment;
        if (mCurrentFragment != null) {
            // The previous step is re-enabled since it may have been disabled while it was sending
            // its request.
            mCurrentFragment.setViewEnabled(true);
        }

        mBottomBarNext.setText(R.string.shared_next);
        setReassuranceMessageVisible(isOrderDetailEditFragment(mCurrentFragment));
    }

    /**
     * With no step shown, the full progress view covers the empty screen; once a step exists only
     * the thin horizontal bar appears.
     */
    public void onStartLoading() {
        Timber.d("onStartLoading");
        mLoading = true;
        setViewEnabled(false);
        if (mCurrentFragment == null) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mHorizontalProgress.setVisibility(View.VISIBLE);
        }
    }

    public void onStopLoading() {
        Timber.d("onStopLoading");
        mLoading = false;
        setViewEnabled(true);
        mHorizontalProgress.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    public void setNextButtonText(int nextButtonText) {
        mBottomBarNext.setText(nextButtonText);
    }

    /**
     * The picked cars the next button tells of. The steps after the picks clear them (null); this
     * flow takes its picks from the search, so the button then reads next.
     */
    public void setNextButtonPicks(List<Long> pickedCarIds) {
        mBottomBarNext.setText(R.string.shared_next);
    }

    public void setNextButtonVisible(boolean nextButtonVisible) {
        mBottomBarNextLayout.setVisibility(nextButtonVisible ? View.VISIBLE : View.GONE);
    }

    public void setViewEnabled(boolean enabled) {
        Timber.d("setViewEnabled %s", enabled);
        if (mBottomBarNext != null) {
            mBottomBarNext.setEnabled(enabled);
        } else {
            Timber.w("Bottom bar doesn't exist yet.");
        }
    }

    public void setReassuranceMessageVisible(boolean reassuranceMessageVisible) {
        mReassuranceMessage.setVisibility(reassuranceMessageVisible ? View.VISIBLE : View.GONE);
    }

    private boolean isOrderDetailEditFragment(Fragment f) {
        return f instanceof OrderDetailsEditFragment;
    }

    // CreateOrderRequests

    private Single<OrderStep> createMatchableOrder(Collection<Long> checkedListingIds,
                                                   boolean bypassUnavailablePicks,
                                                   boolean bypassPicksCount, boolean b) {
        return mOrderRepository.create(
                checkedListingIds, bypassUnavailablePicks, bypassPicksCount, b)
                .map(response -> new OrderStep(OrderDetailsEditFragment.class,
                        OrderDetailsEditFragment.createArgs(response.order, response.meta, OrderActivity.this.getOrderContext()),
                        response.redirectTo))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Errors are turned into a shown message and a null step before toSingle, so the outer
     * onErrorReturn in onMoveNext sees no error from this call. A response without a redirect also
     * yields null, and no step is shown.
     */
    private Single<OrderStep> createInstantBookableOrder(long carId, boolean b) {
        return mCarRepository.instantBook(carId,
                mProfileWizardCompleted,
                b)
                .map(mapRedirectToFromOrderResponse())
                .onErrorReturn(throwable -> this.onErrorReturn(throwable))
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as the instant booking, but through the rebook call, which also receives true and the
     * current order request.
     */
    private Single<OrderStep> createRebookInstantBookableOrder(long carId, boolean b) {
        return mCarRepository.rebookInstantBook(carId,
                mProfileWizardCompleted,
                b, true, mOrderRequest)
                .map(mapRedirectToFromOrderResponse())
                .onErrorReturn(throwable -> this.onErrorReturn(throwable))
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Rx Api

    public void onMoveNext(Single<OrderStep> single) {
        Timber.v("onMoveNext");

        // The request runs on the io scheduler, and errors become a null step through
        // onErrorReturn. Loading starts on subscribe and stops after the request ends either way,
        // and a non-empty redirect is replaced by a redirection step before delivery on the main
        // thread.
        mSubscriptions = single
                .subscribeOn(Schedulers.io())
                .onErrorReturn(onErrorReturn())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onStartLoading)
                .doAfterTerminate(this::onStopLoading)
                .map(mapRedirectTo())
                .subscribe(new SingleSubscriber<OrderStep>() {
                    @Override
                    public void onSuccess(OrderStep orderStep) {
                        // A null step, from an error, a profile-wizard detour or an empty
                        // response, leaves the screen as it is.
                        if (!isUnsubscribed() && orderStep != null) {
                            moveNext(orderStep);
                            mSubscriptions = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // already captured
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    // On Error return

    protected Func1<Throwable, OrderStep> onErrorReturn() {
        return this::onErrorReturn;
    }

    protected OrderStep onErrorReturn(Throwable throwable) {
        // This may run on the io thread, so the dialog is posted to the UI thread. Returning null
        // lets the chain end in success with no step instead of an error.
        runOnUiThread(() -> OrderActivity.this.displayErrorMessage(throwable));
        return null;
    }

    protected void displayErrorMessage(Throwable throwable) {
        Timber.e(throwable, "displayErrorMessage %s", throwable.getMessage());

        OrderErrorDialogUtils.displayErrorMessage(throwable, OrderActivity.this);

        // Analytics values: the order id under two keys when known, the flow context, and as label
        // the server exception code, or the readable error message when the error has no code.
        Map<String, Object> values = new HashMap<>(0);
        if (mOrderId != null) {
            values.put("objectId", mOrderId);
            values.put("order_id", mOrderId);
        }
        values.put("context", OrderActivity.this.getOrderContext());
        String exceptionCode = ErrorMessageUtils.getServerExceptionCode(throwable);
        values.put("label", exceptionCode != null ? exceptionCode : ErrorMessageUtils.getErrorMessage(OrderActivity.this, throwable));
        AnalyticsUtils.sendViewWithValues("/order/business_error", values);
    }

    // Redirect

    protected Func1<OrderStep, OrderStep> mapRedirectTo() {
        // A step with a non-empty redirect is replaced by a redirection step whose own redirect is
        // null, so it is not mapped again; null and steps without a redirect pass through
        // unchanged.
        return orderStep -> {
            if (orderStep == null || TextUtils.isEmpty(orderStep.getRedirectTo())) {
                return orderStep;
            }

            return new OrderStep<>(OrderRedirectionFragment.class,
                    OrderRedirectionFragment.createArgs(orderStep.getRedirectTo()),
                    null);
        };
    }

    protected Func1<OrderResponse, OrderStep> mapRedirectToFromOrderResponse() {
        return orderResponse -> {
            if (orderResponse == null || TextUtils.isEmpty(orderResponse.redirectTo)) {
                return null;
            }

            // A redirect whose path is /users/profile_wizard opens registration instead of a step;
            // its result comes back through onActivityResult with code 10, which retries the
            // booking with the wizard marked completed.
            if ("/users/profile_wizard".equals(Uri.parse(orderResponse.redirectTo).getPath())) {
                startActivityForResult(RegistrationActivity.create(this, getOrderId(), getOrderContext()), INSTANT_BOOK_REQUEST_CODE);
                return null;
            }

            return new OrderStep<>(OrderRedirectionFragment.class,
                    OrderRedirectionFragment.createArgs(orderResponse.redirectTo),
                    null);

        };
    }

    /**
     * Label sent to analytics and to the order details arguments; any flow that is not instant
     * booking counts as matchable.
     */
    private String getOrderContext() {
        return mIsInstantBooking ? "instant_booking" : "matchable";
    }

    // Getters

    public T getCurrentFragment() {
        return mCurrentFragment;
    }

    public Long getOrderId() {
        return mOrderId;
    }

    public OrderRequest getOrderRequest() {
        return mOrderRequest;
    }

    public boolean isInstantBooking() {
        return mIsInstantBooking;
    }

    public boolean isProfileWizardCompleted() {
        return mProfileWizardCompleted;
    }
}
