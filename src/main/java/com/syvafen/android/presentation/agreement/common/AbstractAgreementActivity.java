/*
 * Runs a mobile agreement flow as a sequence of pages, shown one at a time in fragment_content.
 * The subclass's CheckinCheckoutAdapter supplies and orders the pages for the agreement. onCreate
 * takes the agreement from saved state or the intent; otherwise it loads it by rental id through
 * loadAgreement, showing progress and, on failure, an error view with retry. Pages call back
 * through AgreementFragment.Callback. saveAgreement replaces the held agreement and writes it to
 * AgreementTable. moveNext and movePrevious change mCurrentPosition through showPosition.
 * moveAgreementState advances the state and can restart the flow at page 0. finish defers to the
 * adapter; forceFinish does not.
 */
package com.syvafen.android.presentation.agreement.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvafen.android.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementState;
import com.syvafen.android.database.AgreementTable;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.presentation.common.BaseActivity;
import com.syvafen.android.view.ErrorView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.raltatia.timber.Timber;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Host of a mobile agreement (the paper-like check-in / check-out of a non-connected car): shows,
 * one at a time, the pages a {@link CheckinCheckoutAdapter} gives for the agreement's state, and
 * keeps the agreement (saved in {@link AgreementTable} at each change). The agreement comes with
 * the intent ({@link #create(Context, Class, Agreement)}), or is loaded from its rental id by
 * {@link #loadAgreement(long)}.
 */
public abstract class AbstractAgreementActivity extends BaseActivity implements AgreementFragment.Callback {

    protected static final String EXTRA_AGREEMENT = "AbstractAgreementActivity.AGREEMENT";
    protected static final String EXTRA_RENTAL_ID = "AbstractAgreementActivity.RENTAL_ID";
    /**
     * The saved-state keys differ from the extra keys, so a restored agreement is never confused
     * with the one the intent carried.
     */
    private static final String STATE_AGREEMENT = "AbstractAgreementActivity.STATE_AGREEMENT";
    private static final String STATE_POSITION = "AbstractAgreementActivity.STATE_POSITION";

    ViewGroup mFragmentContent;
    View mProgressView;
    ErrorView mErrorView;
    ViewStub mGooglePlayViewStub;
    View mGooglePlayView;
    TextView mGooglePlayViewSummary;
    Button mGooglePlayViewButton;

    /**
     * Null until bindAgreement runs, that is while loading or after a failed load. finish,
     * onResume and onDestroy allow for that.
     */
    private Agreement mAgreement;
    private CheckinCheckoutAdapter mAdapter;
    /**
     * Index into mAdapter's pages. It is saved across recreation together with the agreement.
     */
    private int mCurrentPosition;
    private Subscription mLoadSubscription;
    /**
     * Only the latest save is tracked; starting a new save unsubscribes the previous one.
     */
    private Subscription mSaveSubscription;

    public static Intent create(Context context, Class<? extends AbstractAgreementActivity> activityClass,
                                Agreement agreement) {
        return new Intent(context, activityClass).putExtra(EXTRA_AGREEMENT, agreement);
    }

    protected static Intent create(Context context, Class<? extends AbstractAgreementActivity> activityClass,
                                   long rentalId) {
        return new Intent(context, activityClass).putExtra(EXTRA_RENTAL_ID, rentalId);
    }

    /**
     * The pages for the agreement's current state.
     */
    protected abstract CheckinCheckoutAdapter getCheckinCheckoutAdapter(Agreement agreement);

    /**
     * Loads the agreement of a rental, for intents carrying only a rental id. None by default.
     */
    protected Observable<Agreement> loadAgreement(long rentalId) {
        // The default fails, so an intent carrying only a rental id ends on the error view unless
        // a subclass overrides this.
        return Observable.error(new IllegalStateException("No agreement for rental " + rentalId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // Binds the layout's view fields from the decor view before any of them is used below.
        new AbstractAgreementActivity_ViewBinding(this, getWindow().getDecorView());

        // Back goes to the previous page; the activity finishes only when there is no earlier
        // page.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                movePrevious();
            }
        });

        // This runs regardless of how the agreement is obtained, so the update prompt can appear
        // even while loading.
        checkGooglePlayServices();

        Agreement agreement = null;
        int position = 0;
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated activity keeps the changes pages
            // saved and the page it was on.
            agreement = savedInstanceState.getParcelable(STATE_AGREEMENT);
            position = savedInstanceState.getInt(STATE_POSITION, 0);
        }
        if (agreement == null) {
            agreement = getIntent().getParcelableExtra(EXTRA_AGREEMENT);
        }

        if (agreement != null) {
            // When restored is true, bindAgreement keeps the page the fragment manager put back
            // instead of rebuilding it.
            bindAgreement(agreement, position, savedInstanceState != null);
        } else if (getIntent().hasExtra(EXTRA_RENTAL_ID)) {
            // hasExtra has just confirmed the key, so -1 is only the getter's required default.
            load(getIntent().getLongExtra(EXTRA_RENTAL_ID, -1));
        } else {
            Timber.e("No agreement nor rental id provided");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after an agreement is bound, not during loading.
        if (mAdapter != null) {
            mAdapter.onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            mAdapter.onDestroy(this);
        }
        // Unsubscribing keeps a load that finishes after destruction from binding views of a dead
        // activity.
        if (mLoadSubscription != null) {
            mLoadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mAgreement is null while loading. A recreation then falls back to the intent and reloads
        // by rental id.
        outState.putParcelable(STATE_AGREEMENT, mAgreement);
        outState.putInt(STATE_POSITION, mCurrentPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_agreement_close) {
            forceFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void load(long rentalId) {
        // Shows progress and hides the content and error views until the load ends.
        setContentVisible(false);
        // The load runs on the io scheduler, while results come back on the main thread because
        // both callbacks touch views and the fragment manager.
        mLoadSubscription = loadAgreement(rentalId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(agreement -> bindAgreement(agreement, 0, false), this::bindError);
    }

    private void bindError(Throwable error) {
        Timber.e(error, "Agreement loading failed");
        mProgressView.setVisibility(View.GONE);
        mFragmentContent.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.setError(error);
        // Retry repeats the load with the same rental id, and each attempt replaces
        // mLoadSubscription.
        mErrorView.setOnActionClickListener(() -> load(getIntent().getLongExtra(EXTRA_RENTAL_ID, -1)));
    }

    private void bindAgreement(Agreement agreement, int position, boolean restored) {
        mAgreement = agreement;
        // The adapter is built from this agreement, so the pages follow its current state.
        mAdapter = getCheckinCheckoutAdapter(agreement);
        setContentVisible(true);
        // After a recreation the fragment manager has put the page back itself.
        if (restored && getSupportFragmentManager().findFragmentById(R.id.fragment_content) != null) {
            // Only the index is restored, so the fragment the manager restored keeps its own
            // state.
            mCurrentPosition = position;
            return;
        }
        // This covers a fresh bind, or a restore with an empty container, for example after a
        // recreation during loading.
        showPosition(position);
    }

    private void setContentVisible(boolean visible) {
        mFragmentContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressView.setVisibility(visible ? View.GONE : View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    private void showPosition(int position) {
        mCurrentPosition = position;
        // A new fragment replaces the previous page with no back-stack entry, so back goes through
        // movePrevious rather than the fragment manager.
        Fragment fragment = mAdapter.instantiateFragment(this, position);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, fragment)
                .commitNow();
        // Rebuilds the options menu for the new page.
        invalidateOptionsMenu();
    }

    private void checkGooglePlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(this);
        // The prompt appears only for an error the user can resolve. When services are available,
        // or the error can't be resolved, nothing is shown.
        if (status == ConnectionResult.SUCCESS || !availability.isUserResolvableError(status)) {
            return;
        }
        mGooglePlayView = mGooglePlayViewStub.inflate();
        mGooglePlayViewSummary = mGooglePlayView.findViewById(R.id.google_play_summary);
        mGooglePlayViewButton = mGooglePlayView.findViewById(R.id.update_google_play);
        if (mGooglePlayViewSummary != null) {
            mGooglePlayViewSummary.setText(R.string.agreement_google_play_update_summary);
        }
        if (mGooglePlayViewButton != null) {
            // The button opens Play services' own resolution dialog for the status found, with
            // request code 0.
            mGooglePlayViewButton.setOnClickListener(v -> availability.getErrorDialog(this, status, 0).show());
        }
    }

    // =============================================================================================
    // Flow
    // =============================================================================================

    public int getCurrentPosition() {
        // Index of the page now shown, as last set by showPosition or restored from saved state.
        return mCurrentPosition;
    }

    @Nullable
    public Fragment getCurrentFragment() {
        // May be null, for example while loading or after a failed load, when no page has been
        // added.
        return getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Leaves the flow without asking the pages.
     */
    public void forceFinish() {
        // Calls the base finish directly, skipping the adapter check in the override below.
        super.finish();
    }

    /**
     * Leaves the flow when the adapter allows it (it may first ask the user something).
     */
    @Override
    public void finish() {
        // With no adapter or agreement (still loading, or failed) the activity finishes at once.
        // Otherwise a false return from the adapter keeps it open.
        if (mAdapter == null || mAgreement == null || mAdapter.finish(this, mAgreement)) {
            super.finish();
        }
    }

    @Override
    public Agreement getAgreement() {
        return mAgreement;
    }

    @Override
    public Agreement saveAgreement(Agreement agreement) {
        // The held agreement is replaced at once, before the write completes, so getAgreement
        // returns it immediately.
        mAgreement = agreement;
        if (mSaveSubscription != null) {
            mSaveSubscription.unsubscribe();
        }
        // Completion and errors are only logged, and a failed write doesn't change the flow.
        mSaveSubscription = AgreementTable.saveAgreement(getApplicationContext(), agreement)
                .subscribe(() -> Timber.d("Agreement %d saved", agreement.rentalId),
                        e -> Timber.e(e, "Agreement save failed"));
        return agreement;
    }

    @Override
    public void moveNext() {
        int next = mCurrentPosition + 1;
        // With 4 pages, at position 3 next is 4, which is not below 4, so finish runs and the
        // adapter decides.
        if (next < mAdapter.getCount()) {
            showPosition(next);
        } else {
            finish();
        }
    }

    @Override
    public void movePrevious() {
        // The adapter chooses the previous page, so it can skip pages backwards. Without an
        // adapter, -1 leads to finish.
        int previous = mAdapter == null ? -1 : mAdapter.getPreviousPosition(mCurrentPosition);
        // A negative result, or the same position (0 giving 0, say), means there is no earlier
        // page.
        if (previous < 0 || previous == mCurrentPosition) {
            finish();
        } else {
            showPosition(previous);
        }
    }

    @Override
    public void moveAgreementState(boolean restartFlow) {
        // The old state is read before saveAgreement replaces mAgreement.
        AgreementState fromState = mAgreement.currentState;
        // saveAgreement stores the moved agreement in mAgreement, so the next line reads the new
        // state.
        saveAgreement(Agreement.moveAgreementState(mAgreement));
        onAgreementStateChanged(fromState, mAgreement.currentState);
        if (restartFlow) {
            // The old adapter is released before a new one is built for the new state, and the
            // flow restarts at page 0.
            mAdapter.onDestroy(this);
            mAdapter = getCheckinCheckoutAdapter(mAgreement);
            showPosition(0);
        }
    }

    /**
     * Called after the agreement moved from one state to the next (e.g. to upload it).
     */
    protected void onAgreementStateChanged(AgreementState fromState, AgreementState toState) {
    }
}
