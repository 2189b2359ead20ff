/*
 * Shows the message thread of one match: a rental summary header at the top, a bottom-anchored
 * message list, and a write area for posting new messages unless the screen is opened read-only.
 * The match passed in the arguments is bound straight away in onViewCreated. load fetches a fresh
 * driver or owner match through MatchesRepository on the io scheduler and hands it to bindMatch,
 * or to bindError on failure, on the main thread. Posting a message locks the write area, then on
 * success reloads the thread and clears the input. Keyboard open and close events hide and show
 * the header through its QuickReturnFooterBehavior, and the list's top padding follows the
 * header's measured height. Every Rx subscription goes into one CompositeSubscription, which is
 * cancelled in onDestroy.
 */
package com.syvafen.android.fragment.match;

import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syvafen.android.R;
import com.syvafen.android.adapter.GenericRecyclerAdapter;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.data.model.match.Match;
import com.syvafen.android.data.model.match.MatchCar;
import com.syvafen.android.data.model.match.MatchDetailsSection;
import com.syvafen.android.data.model.match.MatchDriver;
import com.syvafen.android.data.model.match.MatchMessagesSection;
import com.syvafen.android.data.model.match.MatchOwner;
import com.syvafen.android.data.model.match.RentalParameters;
import com.syvafen.android.data.repository.MatchesRepository;
import com.syvafen.android.exception.NetworkException;
import com.syvafen.android.fragment.BaseFragment;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.KeyboardStateListener;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.RentalHeaderView;
import com.syvafen.android.view.behavior.QuickReturnFooterBehavior;
import com.syvafen.android.view.order.ErrorLoadingFooterView;
import com.facebook.FacebookSdk;

import rx.Single;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Retains its instance, so the fields below outlive configuration changes, including the adapter
 * and footer built in onCreate, while the views are bound again in onViewCreated.
 */
public class MatchMessengerFragment extends BaseFragment implements KeyboardStateListener.KeyboardStateChangedListener {

    //==============================================================================================
    // CLASS METHODS
    //==============================================================================================

    private static final String TAG = LogUtil.makeLogTag(MatchMessengerFragment.class);

    /**
     * These keys are shared by the arguments and the saved instance state, so onViewCreated can
     * read either source with the same key.
     */
    private static final String PARAM_ID = "MatchMessengerFragment.ID";

    private static final String PARAM_MATCH = "MatchMessengerFragment.MATCH";

    private static final String PARAM_READ_ONLY = "MatchMessengerFragment.READ_ONLY";

    /**
     * onCreate finishes the activity unless both the id and the match are present; readOnly may be
     * left out and then reads as false. load throws IllegalStateException for a match that is
     * neither a MatchDriver nor a MatchOwner, and no analytics view is sent for such a match.
     */
    public static Bundle createArgs(long id, Match match, boolean readOnly) {
        Bundle args = new Bundle();
        args.putLong(PARAM_ID, id);
        args.putParcelable(PARAM_MATCH, match);
        args.putBoolean(PARAM_READ_ONLY, readOnly);
        return args;
    }

    //==============================================================================================
    // MEMBERS
    //==============================================================================================

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Stays -1 until onCreate reads the argument; used as the remote id for fetching and posting.
     */
    private long mMatchId = -1;

    /**
     * Decides which repository call load makes, which hint is shown and which analytics key is
     * sent. Only the arguments or the saved state set it; loaded results do not replace it.
     */
    private Match mMatch;

    /**
     * Read from the rental header's CoordinatorLayout params in onViewCreated and used to hide,
     * show and allow hiding of the header.
     */
    private QuickReturnFooterBehavior mQuickReturnFooterBehavior;

    private GenericRecyclerAdapter<GenericItem> mMessagesAdapter;

    private LinearLayoutManager mLayoutManager;

    /**
     * Adapter footer that shows a loading state, or an error with a retry action, once the list
     * already holds items.
     */
    private ErrorLoadingFooterView mMessagesFooter;

    /**
     * Set on the first header pre-draw, so the automatic top padding is applied only once per
     * fragment instance.
     */
    private boolean mMessagesHeaderPaddingSet;

    /**
     * When true, the write area is hidden and the input gets no focus.
     */
    private boolean mReadOnly;

    //==============================================================================================
    // WIDGETS
    //==============================================================================================

    @BindView(android.R.id.progress)
    protected View mProgressView;

    @BindView(R.id.error)
    protected ErrorView mErrorView;

    @BindView(android.R.id.list)
    protected RecyclerView mMessagesView;

    @BindView(R.id.rentalHeaderView)
    protected RentalHeaderView mRentalHeaderView;

    @BindView(R.id.message_WriteView)
    protected View mMessageWriteView;

    @BindView(R.id.message_WriteEditView)
    protected EditText mMessageWriteEditView;

    @BindView(R.id.message_SendView)
    protected View mMessageSendView;

    @BindView(R.id.message_ProgressView)
    protected View mMessageProgressView;

    //==============================================================================================
    // FRAGMENT
    //==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs once for a retained fragment, so the adapter built below is reused by each
        // new view hierarchy.
        setRetainInstance(true);

        Bundle arguments = getArguments();
        // Without an id and a match nothing can be shown, so the host activity is closed;
        // PARAM_READ_ONLY is not required.
        if (arguments == null || !arguments.containsKey(PARAM_ID) || !arguments.containsKey(PARAM_MATCH)) {
            Log.w(TAG, "No param found.");
            getActivity().finish();
            return;
        }

        // 1. Fill members.

        mMatchId = arguments.getLong(PARAM_ID);
        mMatch = arguments.getParcelable(PARAM_MATCH);
        mReadOnly = arguments.getBoolean(PARAM_READ_ONLY);

        // 2. Build footer.

        mMessagesFooter = new ErrorLoadingFooterView(getActivity());
        mMessagesFooter.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // Retry from the footer's error state fetches the match again.
        mMessagesFooter.setOnErrorActionClickListener(v -> load(true));

        // 3. Build adapter.

        mMessagesAdapter = new GenericRecyclerAdapter<>(getActivity(), false, null);
        // The footer belongs to the adapter, so its visibility is switched through
        // setFooterVisible.
        mMessagesAdapter.setFooter(mMessagesFooter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match_messenger, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // 1. Restore instance.

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PARAM_ID)) {
                mMatchId = savedInstanceState.getLong(PARAM_ID);
            }
            if (savedInstanceState.containsKey(PARAM_MATCH)) {
                mMatch = savedInstanceState.getParcelable(PARAM_MATCH);
            }
            if (savedInstanceState.containsKey(PARAM_READ_ONLY)) {
                mReadOnly = savedInstanceState.getBoolean(PARAM_READ_ONLY);
            }
        }

        // 2. Check conditions.

        if (mMatch == null) {
            Log.w(TAG, "No match found.");
            getActivity().finish();
            return;
        }

        // 3. Update view.

        mLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        // Stacks items from the bottom, so a short thread sits just above the write area and new
        // messages appear at the end.
        mLayoutManager.setStackFromEnd(true);

        mMessagesView.setAdapter(mMessagesAdapter);
        mMessagesView.setLayoutManager(mLayoutManager);
        // The listener reports keyboard changes back through onKeyboardOpen and onKeyboardClose on
        // this fragment.
        mMessagesView.addOnLayoutChangeListener(new KeyboardStateListener(getActivity(), this));

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.mRentalHeaderView.getLayoutParams();
        // The header must sit in a CoordinatorLayout with a QuickReturnFooterBehavior, otherwise
        // this cast fails.
        mQuickReturnFooterBehavior = (QuickReturnFooterBehavior) layoutParams.getBehavior();

        // Binds the match from the arguments or saved state right away; no fetch is started here.
        bindMatch(mMatch);

        if (mReadOnly) {
            mMessageWriteView.setVisibility(View.GONE);
        } else {
            mMessageWriteView.setVisibility(View.VISIBLE);
            // Focus goes to the input only when writing is allowed.
            mMessageWriteEditView.requestFocus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that onViewCreated restores from.
        outState.putParcelable(PARAM_MATCH, this.mMatch);
        outState.putBoolean(PARAM_READ_ONLY, this.mReadOnly);
        outState.putLong(PARAM_ID, this.mMatchId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sent on every start, for example each time the screen returns to the foreground.
        sendAnalyticsEvent();
    }

    //==============================================================================================
    // KEYBOARD STATE LISTENER
    //==============================================================================================

    @Override
    public void onKeyboardOpen() {
        // Hides the rental header to give the list more room while typing.
        mQuickReturnFooterBehavior.hide(mRentalHeaderView);
    }

    @Override
    public void onKeyboardClose() {
        mQuickReturnFooterBehavior.show(mRentalHeaderView);
        // The top padding is set to the header height only when the header may hide on scroll;
        // with false, it is left as it is.
        enableMessagesPaddingTop(mQuickReturnFooterBehavior.canHideOnScroll());
    }

    //==============================================================================================
    // FRAGMENT
    //==============================================================================================

    @Override
    public void onDestroy() {
        // Cancels any pending fetch or post so their callbacks stop reaching this fragment; for a
        // retained fragment this runs only when it is finally destroyed.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    //==============================================================================================
    // DATA LOADING
    //==============================================================================================

    private void load(boolean resetMessages) {
        // An empty list shows the full-screen progress. Otherwise the existing messages stay
        // visible, and the footer shows the loading state at the bottom, where the list is
        // scrolled to reveal it.
        if (mMessagesAdapter.getItemCount() == 0) {
            mProgressView.setVisibility(View.VISIBLE);
            mMessagesAdapter.setFooterVisible(false);
        } else {
            mProgressView.setVisibility(View.GONE);
            mMessagesAdapter.setFooterVisible(true);
            mMessagesFooter.setLoading();
            scrollToBottom();
        }
        // Hides any earlier full-screen error before the new attempt.
        mErrorView.setVisibility(View.GONE);

        // getMatch picks the call from the current match type and throws synchronously for any
        // other type, before anything is subscribed. Results come back on the main thread because
        // bindMatch and bindError change views.
        Subscription getMatch = getMatch(mMatchId, mMatch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<Match>() {
                            @Override
                            public void onCompleted() {
                                // Do nothing.
                            }

                            @Override
                            public void onNext(Match match) {
                                // The fetched match updates the header, the messages and the hint,
                                // but it is not stored in mMatch.
                                bindMatch(match);
                            }

                            @Override
                            public void onError(Throwable e) {
                                bindError(e);
                            }
                        }
                );
        // Tracked so that onDestroy can cancel it.
        mSubscriptions.add(getMatch);
    }

    private Single<? extends Match> getMatch(long id, Match match) {
        // A new repository is built for each call, with the current activity as context.
        MatchesRepository matchesRepository = new MatchesRepository(getActivity());
        if (match instanceof MatchDriver) {
            return matchesRepository.getMatchDriver(id);
        } else if (match instanceof MatchOwner) {
            return matchesRepository.getMatchOwner(id);
        }
        // Also reached for a null match, since instanceof is false for null.
        throw new IllegalStateException();
    }

    //==============================================================================================
    // DATA BIND
    //==============================================================================================

    private void bindMatch(Match match) {
        // Clears both full-screen states, whichever of them led here.
        mErrorView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);

        bindHeader(match.getDetailsSection());
        bindMessages(match.getMessagesSection());
        bindEditPlaceholder(match);
    }

    private void bindEditPlaceholder(Match match) {
        // Any match that is not a MatchDriver gets the owner hint.
        if (match instanceof MatchDriver) {
            mMessageWriteEditView.setHint(R.string.match_messenger_write_hint_driver);
        } else {
            mMessageWriteEditView.setHint(R.string.match_messenger_write_hint_owner);
        }
    }

    private void bindHeader(MatchDetailsSection section) {
        // The section, its car and its rental parameters must all be non-null, or binding throws.
        MatchCar car = section.getCar();
        RentalParameters rentalParameters = section.getRentalParameters();

        mRentalHeaderView.setCarTitle(car.getTitle());
        mRentalHeaderView.setStartTime(rentalParameters.displayStartDate, rentalParameters.displayStartTime);
        mRentalHeaderView.setEndTime(rentalParameters.displayEndDate, rentalParameters.displayEndTime);
        mRentalHeaderView.setDistance(rentalParameters.displayDistance);
        mRentalHeaderView.setPrice(rentalParameters.displayPrice);
        mRentalHeaderView.setOwnerCut(rentalParameters.displayOwnerCut);

        // Waits for the next pre-draw, when the header with its new texts has been measured,
        // before setting the padding.
        mRentalHeaderView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removed first, so the listener runs only once for each bind.
                mRentalHeaderView.getViewTreeObserver().removeOnPreDrawListener(this);

                // The header must be measured before enabling padding,
                // and the padding is only applied once, on the first bind.
                if (!mMessagesHeaderPaddingSet) {
                    mMessagesHeaderPaddingSet = true;
                    enableMessagesPaddingTop(true);
                }

                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    /**
     * Posted so the padding uses the header's measured height after the current layout pass.
     * Passing false keeps the current padding.
     */
    private void enableMessagesPaddingTop(boolean enabled) {
        synchronized (this) {
            mMessagesView.post(() -> mMessagesView.setPadding(
                    mMessagesView.getPaddingLeft(),
                    enabled ? mRentalHeaderView.getMeasuredHeight() : mMessagesView.getPaddingTop(),
                    mMessagesView.getPaddingRight(),
                    mMessagesView.getPaddingBottom()
            ));
        }
    }

    private void bindMessages(MatchMessagesSection messagesSection) {
        // The list is rebuilt from scratch on each bind; a null section leaves it empty and leaves
        // the footer as it was.
        mMessagesAdapter.clear();
        if (messagesSection != null) {
            mMessagesAdapter.addItems(messagesSection.getMessages());
            // A successful bind ends the footer's loading or error state.
            mMessagesAdapter.setFooterVisible(false);
            scrollToBottom();
            // Posted so the check runs after the new items are laid out. Example: if the layout
            // manager counts 20 items and item 11 is the last fully visible one, 11 < 19 allows
            // hiding; with 5 items all visible, the last visible is 4, and 4 < 4 is false.
            mMessagesView.post(() -> {
                // Hiding on scroll is only allowed when the messages don't all fit on screen.
                boolean canHideOnScroll = mLayoutManager.findLastCompletelyVisibleItemPosition() < mLayoutManager.getItemCount() - 1;
                mQuickReturnFooterBehavior.setCanHideOnScroll(canHideOnScroll);
            });
        }
    }

    private void bindError(Throwable error) {
        // Every fetch failure is logged and reported, network errors included, unlike in
        // displayErrorDialog.
        Log.e(TAG, error.getMessage(), error);
        CrashlyticsUtils.logException(error);
        // With nothing in the list, the full-screen error replaces the progress; otherwise the
        // footer shows the error with its retry action.
        if (mMessagesAdapter.getItemCount() == 0) {
            mErrorView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            // Skips setting the message when the view is gone, keeping only the visibility
            // changes.
            if (getView() == null) return;
            mErrorView.setError(error);
        } else {
            mMessagesFooter.setError(error);
        }
    }

    //==============================================================================================
    // OPERATIONS
    //==============================================================================================

    @OnClick(R.id.message_SendView)
    public void onSendClick() {
        CharSequence content = mMessageWriteEditView.getText();
        String contentString = String.valueOf(content);
        // Only empty text is ignored; text made only of whitespace is still posted as is.
        if (TextUtils.isEmpty(contentString)) return;
        onMessagePost(contentString);
    }

    /**
     * Returns silently without a signed-in session user, with no message shown. Otherwise the
     * write area stays locked until the post ends either way, so a second send cannot start while
     * one is pending.
     */
    public void onMessagePost(String message) {
        // 1. Check conditions.

        if (SessionManager.getInstance().getUser() == null) return;

        // 2. Post.

        setWriteAreaEnabled(false);

        MatchesRepository matchesRepository = new MatchesRepository(getActivity());
        // Posting runs on the io scheduler and reports back on the main thread, where the views
        // are updated.
        Subscription postMessage = matchesRepository.postMessage(mMatchId, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Does no UI work once the subscription has been cancelled, for example by
                        // onDestroy.
                        if (isUnsubscribed()) return;
                        displayErrorDialog(e);
                        // Unlocked after a failure with the input kept, so the same text can be
                        // sent again.
                        setWriteAreaEnabled(true);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        if (isUnsubscribed()) return;
                        // Success reloads the whole thread so the new message comes from the
                        // server, then clears and unlocks the input.
                        load(true);
                        resetWriteArea();
                        setWriteAreaEnabled(true);
                    }
                });
        mSubscriptions.add(postMessage);
    }

    public void setWriteAreaEnabled(boolean enabled) {
        mMessageWriteEditView.setEnabled(enabled);
        mMessageSendView.setEnabled(enabled);
        // INVISIBLE keeps the progress indicator's space in the layout, so the write area does not
        // shift when it toggles.
        mMessageProgressView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }

    public void resetWriteArea() {
        mMessageWriteEditView.setText("");
    }

    private void scrollToBottom() {
        // Posted so the scroll targets the last position after pending adapter changes have been
        // laid out.
        mMessagesView.post(() -> mMessagesView.scrollToPosition(mMessagesAdapter.getItemCount() - 1));
    }

    private void displayErrorDialog(Throwable error) {
        Log.e(TAG, error.getMessage(), error);
        // NetworkException failures are only logged, not reported to Crashlytics.
        if (!(error instanceof NetworkException)) {
            CrashlyticsUtils.logException(error);
        }
        // No dialog is shown once the view is gone.
        if (getView() == null) return;
        String message = ErrorMessageUtils.getErrorMessage(getActivity(), error);
        // The error text is used as the dialog title, with a single OK button.
        new MaterialDialog.Builder(getActivity())
                .title(message)
                .positiveText(R.string.shared_ok)
                .show();
    }

    private void sendAnalyticsEvent() {
        String analyticsEventKey = null;
        // Only driver and owner matches produce a view event; any other type sends nothing.
        if (mMatch instanceof MatchDriver) {
            analyticsEventKey = "/dashboard/match/show_driver/messages";
        } else if (mMatch instanceof MatchOwner) {
            analyticsEventKey = "/dashboard/match/show_owner/messages";
        } else {
            return;
        }

        AnalyticsUtils.sendViewWithObjectId(analyticsEventKey, mMatchId);
    }

}
