/*
 * Shows one open agreement for a rental and lets hosted fragments edit it. On start it restores
 * the agreement from saved state or loads it from the repository. A progress view shows until a
 * subclass binds the agreement, and an error view replaces the content when a load, save or delete
 * fails. Fragments reach the agreement through the Callback methods, and the current fragment's
 * assemble step folds its edits into mAgreement before state is saved or a result is returned.
 * Loads run on the io scheduler, results are observed on the main thread, and the tracked
 * subscriptions are cleared when the activity finishes or is destroyed. Each resume also checks
 * Google Play services and shows an explanatory panel when they are unavailable.
 */
package com.syvafen.android.presentation.open.agreement.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.data.model.Avatar;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.repository.OpenRentalRepository;
import com.syvafen.android.exception.ServerException;
import com.syvafen.android.presentation.support.CustomerSupportActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.GooglePlayServicesUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.view.ErrorView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Subclasses supply bindAgreement and getCurrentFragment, and are started with the intent from
 * create.
 */
public abstract class AbstractOpenAgreementActivity extends BaseActivity implements AbstractOpenAgreementFragment.Callback {

    private static final String EXTRA_RENTAL_ID = "AbstractOpenAgreementActivity.RENTAL_ID";

    /**
     * Used as the key both in the saved-instance Bundle and in the result Intent, so
     * getAgreement(Intent) reads back what assembleActivityResult wrote.
     */
    private static final String EXTRA_AGREEMENT = "AbstractOpenAgreementActivity.AGREEMENT";

    /**
     * Built from the runtime class, so log lines carry the concrete subclass name.
     */
    private final String TAG = LogUtil.makeLogTag(getClass());

    @BindView(R.id.content_fragment)
    protected ViewGroup mFragmentContent;

    @BindView(android.R.id.progress)
    protected View mProgressView;

    @BindView(R.id.view_error)
    protected ErrorView mErrorView;

    /**
     * The stub and the panel views are optional bindings. A layout without the stub disables the
     * check in onResume. The panel and its children may stay null until onPlayServiceIssue
     * inflates the stub.
     */
    @BindView(R.id.layout_google_play_services_view_stub)
    protected ViewStub mGooglePlayViewStub;

    @BindView(R.id.layout_google_play_services)
    protected View mGooglePlayView;

    @BindView(R.id.layout_google_play_services_summary)
    protected TextView mGooglePlayViewSummary;

    @BindView(R.id.google_play_services_button)
    protected Button mGooglePlayViewButton;

    /**
     * Becomes true once Play services are found available; after that onResume skips the check for
     * this instance.
     */
    private boolean mPlayServiceSuccess;

    private OpenRentalRepository mOpenRentalRepository;

    /**
     * Holds only the newest save: starting another save unsubscribes this one, so only the latest
     * save's callback can run.
     */
    private Subscription mSaveSubscription = null;

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * -1 means no rental id is known; showHelp then opens support without a rental.
     */
    private long mRentalId = -1L;

    /**
     * The current agreement, replaced by each load, save and assemble; it stays null until a load
     * succeeds or a saved copy is restored.
     */
    private OpenAgreement mAgreement;

    /**
     * Reads the agreement a finished subclass returned through setResult; null if the extra is
     * absent.
     */
    public static OpenAgreement getAgreement(Intent intent) {
        return intent.getParcelableExtra(EXTRA_AGREEMENT);
    }

    /**
     * Only the rental id travels in the intent; onCreate loads the agreement itself.
     */
    public static Intent create(Context context, Class<? extends AbstractOpenAgreementActivity> activityClass, long rentalId) {
        final Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_RENTAL_ID, rentalId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_agreement);
        // Progress shows and content stays hidden until the agreement is bound.
        setContentVisible(false);

        // The error view's action retries the load with the same mRentalId.
        mErrorView.setOnActionClickListener(this::loadAgreement);
        mOpenRentalRepository = new OpenRentalRepository(this);

        Intent intent = getIntent();
        // A saved agreement takes precedence over the intent extra, so edits assembled in
        // onSaveInstanceState survive recreation. If the saved agreement is null, the rental id
        // from the intent is used and the agreement is loaded again.
        if (savedInstanceState != null && savedInstanceState.getParcelable(EXTRA_AGREEMENT) != null) {
            mAgreement = savedInstanceState.getParcelable(EXTRA_AGREEMENT);
            if (mAgreement != null) {
                mRentalId = mAgreement.rentalId();
                // A restored agreement is bound directly, with no repository call and no image
                // prefetch.
                bindAgreement(mAgreement);
            }
        } else if (intent.hasExtra(EXTRA_RENTAL_ID)) {
            mRentalId = intent.getLongExtra(EXTRA_RENTAL_ID, -1L);

            loadAgreement();
        } else {
            Log.e(TAG, "No rental id or agreement provided");
            // super.finish() calls the parent's finish, skipping any finish override in
            // subclasses.
            super.finish();
        }

        // Records -1 when no rental id was provided.
        Crashlytics.setLong("agreement_id", mRentalId);
        Crashlytics.log(String.format("show_activity %s.", getClass().getSimpleName()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_open_agreement, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_btn_help) {
            showHelp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a Play services status to the panel text. Only SERVICE_MISSING,
     * SERVICE_VERSION_UPDATE_REQUIRED and SERVICE_DISABLED get their own string; every other
     * value, listed or not, uses the default. The app name is formatted into whichever string is
     * chosen.
     */
    private String getSummaryMessage(int status) {
        int messageResId;
        switch (status) {
            case ConnectionResult.SERVICE_MISSING:
                messageResId = R.string.offline_error_connection_open_agreement_service_missing_summary;
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                messageResId = R.string.offline_error_connection_open_agreement_service_update_required_summary;
                break;
            case ConnectionResult.SERVICE_DISABLED:
                messageResId = R.string.offline_error_connection_open_agreement_service_disabled_summary;
                break;
            case ConnectionResult.INVALID_ACCOUNT:
            case ConnectionResult.SUCCESS:
            case ConnectionResult.RESOLUTION_REQUIRED:
            case ConnectionResult.NETWORK_ERROR:
            case ConnectionResult.INTERNAL_ERROR:
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.DEVELOPER_ERROR:
            case ConnectionResult.LICENSE_CHECK_FAILED:
            case ConnectionResult.TIMEOUT:
            case ConnectionResult.INTERRUPTED:
            case ConnectionResult.API_UNAVAILABLE:
            case ConnectionResult.SIGN_IN_REQUIRED:
            case ConnectionResult.RESTRICTED_PROFILE:
            case ConnectionResult.SERVICE_UPDATING:
            case ConnectionResult.CANCELED:
            default:
                messageResId = R.string.offline_error_connection_open_agreement_service_default;
                break;
        }

        return getString(messageResId, getString(R.string.app_name));
    }

    /**
     * Same mapping for the button label, with the same three specific statuses and a default
     * string for all others, but no format argument.
     */
    private String getButtonLabel(int status) {
        int buttonLabelResId;
        switch (status) {
            case ConnectionResult.SERVICE_MISSING:
                buttonLabelResId = R.string.offline_error_connection_open_agreement_service_missing_button;
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                buttonLabelResId = R.string.offline_error_connection_open_agreement_service_update_required_button;
                break;
            case ConnectionResult.SERVICE_DISABLED:
                buttonLabelResId = R.string.offline_error_connection_open_agreement_service_disabled_button;
                break;
            case ConnectionResult.INVALID_ACCOUNT:
            case ConnectionResult.SUCCESS:
            case ConnectionResult.RESOLUTION_REQUIRED:
            case ConnectionResult.NETWORK_ERROR:
            case ConnectionResult.INTERNAL_ERROR:
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.DEVELOPER_ERROR:
            case ConnectionResult.LICENSE_CHECK_FAILED:
            case ConnectionResult.TIMEOUT:
            case ConnectionResult.INTERRUPTED:
            case ConnectionResult.API_UNAVAILABLE:
            case ConnectionResult.SIGN_IN_REQUIRED:
            case ConnectionResult.RESTRICTED_PROFILE:
            case ConnectionResult.SERVICE_UPDATING:
            case ConnectionResult.CANCELED:
            default:
                buttonLabelResId = R.string.offline_error_connection_open_agreement_service_default;
                break;
        }

        return getString(buttonLabelResId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume until a check succeeds. For example, after the user taps the
        // button, updates Play services and comes back, the new check passes and
        // onPlayServiceSuccess hides the panel.
        if (!mPlayServiceSuccess && mGooglePlayViewStub != null) {
            mPlayServiceSuccess = GooglePlayServicesUtils.isGooglePlayServiceAvailable(this);

            if (!mPlayServiceSuccess) {
                onPlayServiceIssue();
            } else {
                onPlayServiceSuccess();
            }
        }
    }

    private void onPlayServiceSuccess() {
        if (mGooglePlayView != null) {
            mGooglePlayView.setVisibility(View.GONE);
        }
    }

    private void onPlayServiceIssue() {
        // The status is queried again here to choose the texts and to ask for a resolution intent
        // (request code 0), which may be null.
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        final PendingIntent errorResolutionPendingIntent = googleApiAvailability.getErrorResolutionPendingIntent(this, status, 0);

        final String googleApiLibraryLabel = getSummaryMessage(status);
        final String googleApiLibraryButtonLabel = getButtonLabel(status);

        // A ViewStub can be inflated only once, so the first issue inflates it and looks up the
        // children inside the inflated view; later issues just show the existing panel.
        if (mGooglePlayView == null) {
            mGooglePlayView = mGooglePlayViewStub.inflate();
            mGooglePlayView.setVisibility(View.VISIBLE);
            mGooglePlayViewSummary = ((TextView) ButterKnife.findById(mGooglePlayView, R.id.layout_google_play_services_summary));
            mGooglePlayViewButton = ((Button) ButterKnife.findById(mGooglePlayView, R.id.google_play_services_button));
        } else {
            mGooglePlayView.setVisibility(View.VISIBLE);
        }

        mGooglePlayViewSummary.setText(googleApiLibraryLabel);
        mGooglePlayViewButton.setText(googleApiLibraryButtonLabel);

        // With no resolution available, the button is hidden rather than left without a listener.
        if (errorResolutionPendingIntent == null) {
            mGooglePlayViewButton.setVisibility(View.GONE);
        } else {
            mGooglePlayViewButton.setOnClickListener(v -> {
                try {
                    errorResolutionPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Assembling first puts the current fragment's unsaved input into the parcel that onCreate
        // restores after recreation.
        assemble();
        outState.putParcelable(EXTRA_AGREEMENT, mAgreement);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void assembleAndFinish() {
        // The result must be set before finish so the caller receives it.
        assembleActivityResult();
        finish();
    }

    /**
     * Returns RESULT_OK with the assembled agreement under EXTRA_AGREEMENT, which callers read
     * with getAgreement(Intent).
     */
    protected void assembleActivityResult() {
        assemble();
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_AGREEMENT, mAgreement);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onPause() {
        // On pause, subscriptions are cleared only when finishing, so loads and saves started
        // before a plain pause still deliver.
        if (isFinishing()) {
            mSubscriptions.clear();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // clear() unsubscribes every tracked load and save; deleteAgreement's subscription is not
        // tracked and keeps running.
        mSubscriptions.clear();
        super.onDestroy();
    }

    @Override
    public OpenAgreement getAgreement() {
        return mAgreement;
    }

    /**
     * Called after a load succeeds, after a restore, and after each save started from
     * onAgreementChanged completes.
     */
    protected abstract void bindAgreement(OpenAgreement agreement);

    /**
     * May return null; assemble then logs a warning and leaves mAgreement unchanged.
     */
    public abstract AbstractOpenAgreementFragment getCurrentFragment();

    public long getRentalId() {
        return mRentalId;
    }

    @Override
    public void onAgreementChanged(OpenAgreement agreement) {
        // The rebind waits for the save to complete. If the save fails, bindError runs instead; a
        // null agreement is bound at once with no save.
        saveAgreement(agreement, () -> bindAgreement(agreement));
    }

    protected void assemble() {
        AbstractOpenAgreementFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // The fragment builds a new agreement from mAgreement plus its own input, and that
            // result becomes the current agreement.
            mAgreement = fragment.assemble(mAgreement);
        } else {
            Log.w(TAG, "No fragment to assemble.");
        }
    }

    protected void reloadAgreement() {
        // Fetches a fresh agreement for the rental, persists it, and delivers the value emitted by
        // the save to the same subscriber a normal load uses.
        mSubscriptions.add(mOpenRentalRepository.newAgreement(mRentalId)
            .flatMap(agreement -> mOpenRentalRepository.saveAgreement(getApplicationContext(), agreement))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onReceiveAgreement()));
    }

    protected void loadAgreement() {
        mSubscriptions.add(loadAgreement(mOpenRentalRepository, mRentalId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onReceiveAgreement()));
    }

    /**
     * Each call returns a new subscriber. The isUnsubscribed checks drop results that arrive after
     * the subscriptions were cleared.
     */
    private SingleSubscriber<OpenAgreement> onReceiveAgreement() {
        return new SingleSubscriber<OpenAgreement>() {
            @Override
            public void onSuccess(OpenAgreement agreement) {
                if (isUnsubscribed()) {
                    return;
                }

                mAgreement = agreement;
                // Image fetches start before binding, so the thumbnails may already be cached when
                // the views request them.
                prefetchAllImages(mAgreement);

                bindAgreement(mAgreement);
            }

            @Override
            public void onError(Throwable exception) {
                if (isUnsubscribed()) {
                    return;
                }

                bindError(exception);
                // Subclass hook that runs after the error view is shown.
                onAgreementError(exception);
            }
        };
    }

    protected void onAgreementError(Throwable exception) {
        // no-op
    }

    /**
     * Overridable source for the initial load and retries; reloadAgreement does not use it.
     */
    protected Single<OpenAgreement> loadAgreement(OpenRentalRepository openRentalRepository, long rentalId) {
        return openRentalRepository.loadAgreement(this, rentalId);
    }

    @Override
    public void saveAgreement(OpenAgreement agreement, Action0 onAgreementSaved) {
        mAgreement = agreement;
        if (mAgreement == null) {
            onAgreementSaved.call();
            return;
        }

        if (mSaveSubscription != null) {
            mSaveSubscription.unsubscribe();
        }
        mSaveSubscription = mOpenRentalRepository.saveAgreement(getApplicationContext(), mAgreement)
            .toCompletable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onAgreementSaved, this::bindError);

        mSubscriptions.add(mSaveSubscription);

        Crashlytics.log("open_agreement_saved.");
    }

    protected void deleteAgreement(Action0 onAgreementDeleted) {
        // Not added to mSubscriptions, so clearing on finish does not cancel it. The callback runs
        // on the main thread.
        mOpenRentalRepository.deleteAgreement(getApplicationContext(), mRentalId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onAgreementDeleted, this::bindError);
        // Logged when the delete starts, not when it completes.
        Crashlytics.log("open_agreement_deleted.");
    }

    /**
     * Shows either content or progress; the error view is always hidden here.
     */
    protected void setContentVisible(boolean visible) {
        mFragmentContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressView.setVisibility(visible ? View.GONE : View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Logging, crash reporting and analytics run even while finishing; only the view changes are
     * skipped then.
     */
    private void bindError(Throwable exception) {
        Log.e(TAG, exception.getMessage(), exception);

        CrashlyticsUtils.logException(exception);
        trackTimeFrameError(exception);

        if (isFinishing()) {
            return;
        }

        mErrorView.setError(exception);
        mErrorView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        mFragmentContent.setVisibility(View.GONE);
        // 1 = POP_BACK_STACK_INCLUSIVE
        getSupportFragmentManager().popBackStack(null, 1);
    }

    /**
     * Only a ServerException with code not_in_rental_timeframe is reported, tagged with the
     * current rental id.
     */
    private void trackTimeFrameError(Throwable exception) {
        if (exception instanceof ServerException &&
            "not_in_rental_timeframe".equals(((ServerException) exception).getCode())) {
            AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/timeframe_error", getRentalId());
        }
    }

    /**
     * Preload the owner avatar and the main car photo displayed in this activity.
     */
    private void prefetchAllImages(OpenAgreement agreement) {
        // The rental and owner are dereferenced directly; only the avatar and the main photo are
        // null-checked.
        Avatar ownerAvatar = agreement.rental().owner().getAvatar();
        if (ownerAvatar != null) {
            Picasso.get()
                .load(ownerAvatar.thumbUrl)
                .fetch();
        }

        CarPhotos mainPhotos = agreement.rental().car().getMainPhoto();
        if (mainPhotos != null) {
            Picasso.get()
                .load(mainPhotos.getThumbUrl())
                .fetch();
        }
    }

    /**
     * Without a rental id, support opens with no rental context.
     */
    private void showHelp() {
        startActivity(mRentalId == -1L ?
            new Intent(this, CustomerSupportActivity.class) :
            CustomerSupportActivity.Companion.createWithRentalId(this, mRentalId, null));
    }
}
