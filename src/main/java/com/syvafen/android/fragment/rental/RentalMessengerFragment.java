/*
 * Shows the message thread of one rental and lets the signed-in user post to it. The rental id
 * comes from the fragment arguments and is kept in saved state. onViewCreated binds the views and
 * calls load, which fetches messages on an IO thread and hands them to bindMessages or bindError
 * on the main thread. Posting goes through onMessagePost, which locks the write area, then reloads
 * the thread on success or shows a dialog on failure. Every request's subscription joins one
 * CompositeSubscription that onDestroy cancels, and the adapter and footer built in onCreate
 * survive view recreation.
 */
package com.syvafen.android.fragment.rental;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syvafen.android.R;
import com.syvafen.android.adapter.GenericRecyclerAdapter;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.data.repository.MessageRepository;
import com.syvafen.android.exception.NetworkException;
import com.syvafen.android.fragment.BaseFragment;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.order.ErrorLoadingFooterView;
import com.facebook.FacebookSdk;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Lists the messages from the top down and anchors them to the bottom of the screen.
 */
@Deprecated
public class RentalMessengerFragment extends BaseFragment {

    private static final String TAG = LogUtil.makeLogTag(RentalMessengerFragment.class);

    /**
     * Key for the rental id in both the arguments bundle built by createArgs and the saved
     * instance state.
     */
    private static final String ARG_RENTAL_ID = "RentalMessengerFragment.ID";

    // Rental whose messages are shown
    private long mRentalId = 1;

    /**
     * Collects the fetch and post subscriptions so onDestroy can cancel all of them; once
     * unsubscribed, an RxJava CompositeSubscription also unsubscribes anything added to it later.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private GenericRecyclerAdapter<GenericItem> mMessagesAdapter;

    @BindView(R.id.error_layout)
    protected ErrorView mErrorView;
    @BindView(android.R.id.progress)
    protected View mProgressView;
    @BindView(android.R.id.list)
    protected RecyclerView mMessagesView;
    @BindView(R.id.message_area)
    protected View mMessageWriteView;
    @BindView(R.id.message_edit)
    protected EditText mMessageWriteEditView;
    @BindView(R.id.message_send_wrapper)
    protected View mMessageSendView;
    @BindView(R.id.message_progress_wrapper)
    protected View mMessageProgressView;
    /**
     * Loading and error row appended below the messages; its error action retries load, so it is
     * the recovery path once some messages are already on screen.
     */
    private ErrorLoadingFooterView mMessagesFooter;


    /**
     * Builds the arguments this fragment requires; without the rental id key, onCreate finishes
     * the host activity.
     */
    public static Bundle createArgs(final long rentalId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_RENTAL_ID, rentalId);
        return bundle;
    }

    // FRAGMENT LIFECYCLE

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // Get the rental id (null wouldn't make sense anyway)
        Bundle args = getArguments();
        // Arguments must carry the rental id; if not, the host activity is finished and the
        // adapter and footer are left unbuilt.
        if (args == null || !args.containsKey(ARG_RENTAL_ID)) {
            Log.w(TAG, "No param found.");
            getActivity().finish();
            return;
        }

        // Because the instance is retained, onCreate runs once, so this adapter and footer are
        // reused when the view is recreated after a configuration change and the loaded messages
        // stay in the adapter.
        mMessagesFooter = new ErrorLoadingFooterView(getActivity());
        mMessagesFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMessagesAdapter = new GenericRecyclerAdapter<>(getActivity(), false, null);
        mMessagesAdapter.setFooter(mMessagesFooter);
        mRentalId = args.getLong(ARG_RENTAL_ID);
        mMessagesFooter.setOnErrorActionClickListener(v -> load(true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rental_messenger, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Retrieve state
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_RENTAL_ID)) {
            // Saved state, when present, takes precedence over the id read from the arguments in
            // onCreate.
            mRentalId = savedInstanceState.getLong(ARG_RENTAL_ID);
        }

        // Setup recycler view
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        // Stacking from the end keeps a thread shorter than the screen at the bottom of the list
        // instead of the top.
        linearLayoutManager.setStackFromEnd(true);
        mMessagesView.setAdapter(mMessagesAdapter);
        mMessagesView.setLayoutManager(linearLayoutManager);

        mMessageWriteEditView.requestFocus();

        // Runs on every view creation, including after rotation, so the thread is fetched again
        // even though the retained adapter still holds the old messages; a non-empty adapter then
        // shows the footer spinner instead of the full-screen progress.
        load(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the id under the same key used for the arguments, which onViewCreated reads back.
        outState.putLong(ARG_RENTAL_ID, mRentalId);
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        // Sent on each start, so returning to this screen logs another view.
        sendAnalyticsEvent();
    }

    private void scrollToBottom() {
        // Posted to the view's queue so the scroll runs after the adapter change is laid out; with
        // 5 items it scrolls to position 4, the last one.
        mMessagesView.post(() -> mMessagesView.scrollToPosition(mMessagesAdapter.getItemCount() - 1));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Cancels pending fetches and posts before teardown so no callback reaches the views of a
        // destroyed fragment.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    // CORE

    private void load(boolean hidePlaceholder) {
        // With nothing to show yet, the full-screen progress view is used; with messages already
        // listed, they stay visible and only the footer switches to its loading state, scrolled
        // into view.
        if (mMessagesAdapter.getItemCount() == 0) {
            mProgressView.setVisibility(View.VISIBLE);
            mMessagesAdapter.setFooterVisible(false);
        } else {
            mProgressView.setVisibility(View.GONE);
            mMessagesAdapter.setFooterVisible(true);
            mMessagesFooter.setLoading();
            scrollToBottom();
        }
        // A retry from the full-screen error must hide that error before the new request starts.
        mErrorView.setVisibility(View.GONE);

        // The fetch runs on the IO scheduler and its result is delivered on the main thread, where
        // the bind methods touch views.
        Subscription sub = new MessageRepository(requireContext()).getRentalMessages(mRentalId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<GenericItem>>() {
                    @Override
                    public void onNext(List<GenericItem> genericItems) {
                        bindMessages(genericItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                        bindError(e);
                    }

                    @Override
                    public void onCompleted() {/* No-op */}
                });

        // Registered so onDestroy can cancel it; each call adds one more subscription to the set.
        mSubscriptions.add(sub);
    }

    private void bindMessages(List<GenericItem> items) {
        mErrorView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        // Replaces the list rather than appending, so a reload after posting does not duplicate
        // earlier messages.
        mMessagesAdapter.clear();
        mMessagesAdapter.addItems(items);
        mMessagesAdapter.setFooterVisible(false);
        scrollToBottom();
    }

    private void bindError(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
        CrashlyticsUtils.logException(e);

        // The full-screen error is used only when no messages are shown; otherwise the list stays
        // and the footer shows the error with its retry action.
        if (mMessagesAdapter.getItemCount() == 0) {
            mErrorView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);

            // If the fragment's view is already gone, the error detail is not applied.
            if (getView() == null) {
                return;
            }

            mErrorView.setError(e);
        } else {
            mMessagesFooter.setError(e);
        }
    }

    // UI EVENT HANDLING

    /**
     * Posts the typed message, if there is one.
     */
    @OnClick(R.id.message_send_wrapper)
    public void onSendClick() {
        String messageEdit = String.valueOf(mMessageWriteEditView.getText());
        // Empty text is ignored, but text made only of spaces is not empty and is posted.
        if (TextUtils.isEmpty(messageEdit)) {
            return;
        }
        onMessagePost(messageEdit);
    }

    private void displayErrorDialog(Throwable e) {
        Log.e(TAG, e.getMessage(), e);

        // Network failures are only logged locally; other errors are also reported to Crashlytics.
        if (!(e instanceof NetworkException)) {
            CrashlyticsUtils.logException(e);
        }

        // No dialog is shown once the fragment's view is gone.
        if (getView() == null) {
            return;
        }

        String message = ErrorMessageUtils.getErrorMessage(getActivity(), e);

        new MaterialDialog.Builder(requireContext())
                .title(message)
                .positiveText(R.string.ok)
                .show();
    }

    public void onMessagePost(String message) {
        // Without a signed-in user the call returns silently, leaving the typed text and the write
        // area unchanged.
        if (SessionManager.getInstance().getUser() == null) {
            return; // No signed-in user
        }

        // Locks input and shows the send spinner so a second post cannot start before this one
        // finishes; both result paths unlock it again.
        setWriteAreaEnabled(false);

        final MessageRepository repository = new MessageRepository(requireContext());
        mSubscriptions.add(repository.postMessage(MessageRepository.Messageable.RENTAL, mRentalId, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        // Nothing to bind
                        // If the subscription was dropped, don't do anything
                        if (isUnsubscribed()) {
                            return;
                        }

                        // On success the whole thread is fetched again to show the new message,
                        // and the text box is cleared only now, so a failed post keeps what the
                        // user typed.
                        load(true);
                        resetWriteArea();
                        setWriteAreaEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the subscription was dropped, don't do anything
                        if (isUnsubscribed()) {
                            return;
                        }

                        // The typed text stays in place for another attempt.
                        displayErrorDialog(e);
                        setWriteAreaEnabled(true);
                    }

                    @Override
                    public void onCompleted() {
                        // No-op
                    }
                }));
    }

    public void setWriteAreaEnabled(boolean enable) {
        mMessageWriteEditView.setEnabled(enable);
        mMessageSendView.setEnabled(enable);
        // The spinner is visible exactly while the inputs are disabled; INVISIBLE rather than GONE
        // keeps its space reserved in the layout.
        mMessageProgressView.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
    }

    public void resetWriteArea() {
        mMessageWriteEditView.setText("");
    }

    private void sendAnalyticsEvent() {
        // Logs a view of the rental messages screen tagged with this rental id.
        AnalyticsUtils.sendViewWithObjectId("/rental/show/messages", mRentalId);
    }
}
