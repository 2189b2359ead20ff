/*
 * Loads one match for its owner and keeps the screen in one of three states: progress, error or
 * content. load fetches it through MatchesRepository on the io scheduler and delivers it on the
 * main thread. A reply carrying a redirect goes through redirect and redirectTo; any other reply
 * goes through bindMatch and its section binders. mCurrentMatch and mMatchId survive recreation
 * through the saved state, and mSubscriptions ties pending fetches to the view's life. The answer
 * pages and the messenger report back through onActivityResult, and a return from the accept URL
 * reloads through mRequestRefreshOnResume.
 */
package com.syvafen.android.fragment.match;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.UserStats;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.data.model.match.Match;
import com.syvafen.android.data.model.match.MatchMessagesSection;
import com.syvafen.android.data.model.match.MatchOwner;
import com.syvafen.android.data.model.match.MatchUser;
import com.syvafen.android.data.model.match.RentalParameters;
import com.syvafen.android.data.network.EndpointManager;
import com.syvafen.android.data.repository.MatchesRepository;
import com.syvafen.android.fragment.WebViewFragment;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.presentation.common.FragmentHolderActivity;
import com.syvafen.android.presentation.messenger.MessengerFragment;
import com.syvafen.android.presentation.rental.show.RentalShowActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.utils.URLUtils;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.RentalHeaderView;
import com.syvafen.android.view.UserAboutView;
import com.syvafen.android.view.UserMessageView;
import com.raltatia.router.Router;
import com.raltatia.timber.Timber;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import kotlin.jvm.JvmClassMappingKt;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A booking request as its car's owner sees it (MatchShowActivity.createMatchOwner): the rental's
 * dates and price, the driver, the latest messages, then either the owner's answer (accept or
 * refuse, while the request waits for it) or the request's state (with a retract action once
 * answered, where the server offers one). Its views are bound by MatchShowOwnerFragment_ViewBinding.
 * Accepting opens the server's accept URL through the router; refusing and retracting open the
 * server's confirmation pages in a web view (MatchRefuseFragment), whose result reloads or closes
 * this screen as in MatchShowDriverFragment.
 */
public class MatchShowOwnerFragment extends BaseFragment {

    /**
     * The same key holds the id in the arguments and in the saved state, so onViewCreated can read
     * back an id that redirectTo changed.
     */
    private static final String ARG_ID = "MatchShowOwnerFragment.ID";
    private static final String ARG_CURRENT_MATCH_OWNER = "MatchShowOwnerFragment.MATCH";

    /**
     * Request codes checked in onActivityResult: refusal and retraction share REQUEST_ANSWER, and
     * the messenger uses REQUEST_MESSAGES.
     */
    private static final int REQUEST_ANSWER = 1;
    private static final int REQUEST_MESSAGES = 3;

    View mProgressView;
    ErrorView mErrorView;
    View mScrollView;
    RentalHeaderView mRentalHeaderView;
    UserMessageView mUserMessageView;
    UserAboutView mUserAboutView;
    View mStateTitle;
    TextView mStateTitleView;
    TextView mStateDescriptionView;
    Button mStateActionView;
    View mStateActionDividerView;
    View mAnswerView;
    TextView mAnswerTitleView;
    TextView mAnswerDescriptionView;
    Button mAnswerDeclineView;
    Button mAnswerAcceptView;

    /**
     * Holds in-flight loads so onDestroyView can drop them before the views they write to are
     * unbound.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private Unbinder mUnbinder;
    /**
     * Null while a load is in progress or after it failed, which makes the accept and retract
     * clicks do nothing until a match is bound.
     */
    private MatchOwner mCurrentMatch;
    /**
     * Stays -1 only when onCreate found no id and finished the activity; redirectTo can replace it
     * with another match's id.
     */
    private long mMatchId = -1;
    /**
     * Set when the accept URL is opened; onResume consumes it once.
     */
    private boolean mRequestRefreshOnResume = false;

    public MatchShowOwnerFragment() {
        // Empty constructor required for fragment subclasses
    }

    public static Bundle createArgs(long matchId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ID, matchId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without an id there is nothing to load, so the host activity is closed and mMatchId
        // keeps -1.
        if (arguments == null || !arguments.containsKey(ARG_ID)) {
            Timber.w("No param found.");
            requireActivity().finish();
            return;
        }
        mMatchId = arguments.getLong(ARG_ID);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.sendViewWithObjectId("/dashboard/match/show_owner", mMatchId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading so one return from the accept page causes a single
        // silent reload.
        if (mRequestRefreshOnResume) {
            mRequestRefreshOnResume = false;
            load(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match_show_owner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        // The saved state wins over the arguments, so after a redirect the restored screen shows
        // the redirected match.
        if (savedInstanceState != null) {
            mCurrentMatch = savedInstanceState.getParcelable(ARG_CURRENT_MATCH_OWNER);
            mMatchId = savedInstanceState.getLong(ARG_ID, mMatchId);
        }
        // No saved match (first start, or saved during a load) means a full load with the progress
        // view.
        if (mCurrentMatch == null) {
            load(false);
        } else {
            bindMatch(mCurrentMatch);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null if saved mid-load, because load clears mCurrentMatch first; the restore
        // then reloads.
        outState.putParcelable(ARG_CURRENT_MATCH_OWNER, mCurrentMatch);
        outState.putLong(ARG_ID, mMatchId);
    }

    @Override
    public void onDestroyView() {
        // clear() cancels the pending fetches yet keeps the composite usable, so a later view can
        // add new ones; doing it before unbind stops callbacks from touching unbound views.
        mSubscriptions.clear();
        if (mUnbinder != null) mUnbinder.unbind();
        super.onDestroyView();
    }

    /**
     * As in MatchShowDriverFragment: from the answer pages, result 1 reloads silently and results 2
     * and 3 close this screen with the same code; back from the messages reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ANSWER) {
            if (resultCode == 1) {
                load(true);
            } else if (resultCode == 2 || resultCode == 3) {
                finish(resultCode);
            }
        } else if (requestCode == REQUEST_MESSAGES) {
            load(true);
        }
    }

    private void finish(int resultCode) {
        // Null once the fragment is detached, in which case the result is dropped.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.setResult(resultCode);
        activity.finish();
    }

    private void load(boolean silent) {
        Timber.v("load %d (silent : %b)", mMatchId, silent);
        // Dropping the current match makes the click handlers ignore taps until the new one
        // arrives.
        mCurrentMatch = null;
        // A silent load keeps the old content visible with no spinner, for example after returning
        // from the messenger; a full load shows only the progress view.
        mProgressView.setVisibility(silent ? View.GONE : View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mScrollView.setVisibility(silent ? View.VISIBLE : View.GONE);

        Subscription subscription = new MatchesRepository(getActivity())
                .getMatchOwner(mMatchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MatchOwner>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        bindError(e);
                    }

                    @Override
                    public void onNext(MatchOwner matchOwner) {
                        // A non-empty redirectTo means the server wants another screen, so the
                        // match itself is never bound.
                        if (!TextUtils.isEmpty(matchOwner.redirectTo)) {
                            redirect(matchOwner);
                        } else {
                            bindMatch(matchOwner);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    private void redirect(Match match) {
        final Match.RedirectMessageSection redirectMessageSection = match.redirectMessageSection;
        // With a message, the user reads it in the error view first and the redirect only happens
        // when they press OK; without one it happens at once.
        if (redirectMessageSection != null) {
            mErrorView.setError(redirectMessageSection.localizedDescription, R.string.shared_ok,
                    () -> redirectTo(match.redirectTo));
            mScrollView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
        } else {
            redirectTo(match.redirectTo);
        }
    }

    private void redirectTo(String redirectTo) {
        String path = URLUtils.getPath(redirectTo);
        Matcher matcher = Pattern.compile("").matcher("");
        // The matcher is handed to the pattern type, and group 2 of the matched path is read as
        // the numeric id.
        if (WebViewFragment.RegexPatternType.RENTAL_SHOW.matches(path, matcher)) {
            long rentalId = Long.parseLong(matcher.group(2));
            startActivity(RentalShowActivity.create(requireContext(), rentalId));
            // The rental screen takes over, so this screen is closed.
            requireActivity().finish();
        } else if (WebViewFragment.RegexPatternType.MATCH_SHOW_OWNER.matches(path, matcher)) {
            long matchId = Long.parseLong(matcher.group(2));
            // A redirect to the match already shown does nothing, which avoids reloading the same
            // id again and again.
            if (matchId != mMatchId) {
                mMatchId = matchId;
                load(false);
            }
        } else {
            // Any other target is shown as a load error with its retry button.
            bindError(new IllegalStateException("Redirect not supported : " + redirectTo));
        }
    }

    private void bindMatch(MatchOwner matchOwner) {
        mCurrentMatch = matchOwner;
        mScrollView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);

        // The title is set only when there is an action bar and the details carry a car; otherwise
        // the previous title stays.
        if (getSupportActionBar() != null && matchOwner.detailsSection.car != null) {
            getSupportActionBar().setTitle(matchOwner.detailsSection.car.title);
        }
        // The header, the driver and the answer read their sections without null checks; only the
        // messages section may be absent.
        bindHeader(matchOwner.detailsSection.rentalParameters);
        bindDriver(matchOwner.driverSection.user);
        bindMessages(matchOwner.messagesSection);
        bindAnswer(matchOwner);
    }

    private void bindHeader(RentalParameters rentalParameters) {
        mRentalHeaderView.setStartTime(rentalParameters.displayStartDate, rentalParameters.displayStartTime);
        mRentalHeaderView.setEndTime(rentalParameters.displayEndDate, rentalParameters.displayEndTime);
        mRentalHeaderView.setDistance(rentalParameters.displayDistance);
        mRentalHeaderView.setPrice(rentalParameters.displayPrice);
        mRentalHeaderView.setOwnerCut(rentalParameters.displayOwnerCut);
    }

    private void bindDriver(MatchUser user) {
        mUserAboutView.setUserId(user.id);
        mUserAboutView.setName(user.fullName);
        mUserAboutView.setAbout(user.aboutMe);
        mUserAboutView.setPhone(user.displayPhoneNumber);
        mUserAboutView.setMemberSince(user.displayCreatedAt);
        final UserStats stats = user.stats;
        // Stats are read without a null check, unlike the avatar below.
        mUserAboutView.setRating(stats.ratingsCount, stats.ratingsAverage);
        if (user.avatar != null) {
            mUserAboutView.setAvatar(user.avatar.thumbUrl);
        }
    }

    private void bindMessages(MatchMessagesSection messagesSection) {
        if (messagesSection == null) {
            mUserMessageView.setVisibility(View.GONE);
            return;
        }
        mUserMessageView.setVisibility(View.VISIBLE);
        final boolean isReadOnly = messagesSection.isReadOnly;
        final List<GenericItem> messages = messagesSection.latestMessages;
        final int buttonText;
        // Button text, for example: read-only shows "see more"; writable with two latest messages
        // shows "answer / see more"; writable with none or null shows "write a message".
        if (isReadOnly) {
            buttonText = R.string.dashboard_match_show_messages_see_more;
        } else if (messages != null && !messages.isEmpty()) {
            buttonText = R.string.dashboard_match_show_messages_answer_see_more;
        } else {
            buttonText = R.string.dashboard_match_show_messages_write_message;
        }
        mUserMessageView.setMoreButtonText(getString(buttonText));
        mUserMessageView.setMessages(messages, false);
        mUserMessageView.setOnSeeMoreClickListener(() -> {
            Bundle args = new Bundle();
            // The messenger gets the match id under its rental-id key, with the MATCH_OWNER type
            // telling it what the id refers to.
            args.putLong("MessengerFragment.RENTAL_ID", mMatchId);
            args.putBoolean("MessengerFragment.READ_ONLY", isReadOnly);
            args.putSerializable("MessengerFragment.TYPE", MessengerFragment.MessengerType.MATCH_OWNER);
            Intent intent = FragmentHolderActivity.Companion.create(
                    getActivity(),
                    JvmClassMappingKt.getKotlinClass(MessengerFragment.class),
                    null,
                    args,
                    null,
                    null);
            // Any return from the messenger reloads silently through REQUEST_MESSAGES, so new
            // messages appear here.
            startActivityForResult(intent, REQUEST_MESSAGES);
        });
    }

    /**
     * A request waiting for the owner shows the answer block; once answered, the state block
     * (its title and description), with the retract action where the server gives its URL.
     */
    private void bindAnswer(MatchOwner matchOwner) {
        final MatchOwner.AnswerSection answerSection = matchOwner.answerSection;
        // The answer and state blocks are decided on their own, so a reply with both sections
        // shows both and a reply with neither hides both.
        if (answerSection != null) {
            mAnswerView.setVisibility(View.VISIBLE);
            mAnswerTitleView.setText(answerSection.title);
            mAnswerDescriptionView.setText(answerSection.description);
        } else {
            mAnswerView.setVisibility(View.GONE);
        }

        final MatchOwner.StateSection stateSection = matchOwner.stateSection;
        if (stateSection != null) {
            mStateTitle.setVisibility(View.VISIBLE);
            mStateTitleView.setText(stateSection.title);
            mStateDescriptionView.setText(stateSection.description);
            // A null or empty retract URL hides both the action and its divider.
            final boolean canRetract = !TextUtils.isEmpty(stateSection.retractUrl);
            mStateActionView.setVisibility(canRetract ? View.VISIBLE : View.GONE);
            mStateActionDividerView.setVisibility(canRetract ? View.VISIBLE : View.GONE);
        } else {
            mStateTitle.setVisibility(View.GONE);
        }
    }

    private void bindError(Throwable throwable) {
        Timber.e(throwable);
        mScrollView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        // Visibility is set first; the retry listener and message are set only while the fragment
        // still has a view.
        if (getView() == null) return;
        // Retrying always does a full, non-silent load.
        mErrorView.setOnActionClickListener(() -> load(false));
        mErrorView.setError(throwable);
    }

    public void onAcceptClick() {
        // Does nothing while loading, after an error, or when the request no longer waits for an
        // answer.
        if (mCurrentMatch == null || mCurrentMatch.answerSection == null) return;
        String uri = mCurrentMatch.answerSection.acceptUrl;
        if (uri == null) return;
        // The accept page may leave the app: the request is reloaded when this screen comes back.
        mRequestRefreshOnResume = true;
        Router.open(requireContext(), uri);
        AnalyticsUtils.sendViewWithObjectId("/dashboard/match/show_owner/accept", mMatchId);
    }

    public void onRefuseClick() {
        // For example, match 42 gives <webviewBaseUrl>/dashboard/matches/42/confirm_owner_refusal.
        Uri uri = Uri.parse(EndpointManager.webviewBaseUrl)
                .buildUpon()
                .appendPath("dashboard")
                .appendPath("matches")
                .appendPath(String.valueOf(mMatchId))
                .appendPath("confirm_owner_refusal")
                .build();
        // Opened for REQUEST_ANSWER so that its result reloads or closes this screen in
        // onActivityResult.
        startActivityForResult(MatchRefuseFragment.create(getActivity(), uri.toString(), mMatchId), REQUEST_ANSWER);
        AnalyticsUtils.sendViewWithObjectId("/dashboard/match/show_owner/confirm_refusal", mMatchId);
    }

    public void onRetractClick() {
        // The same guards as accepting apply, using the state section that holds the retract URL.
        if (mCurrentMatch == null || mCurrentMatch.stateSection == null) return;
        String url = mCurrentMatch.stateSection.retractUrl;
        if (TextUtils.isEmpty(url)) return;
        // Retracting reuses the refusal web view and its request code, so its result codes are
        // handled the same way.
        startActivityForResult(MatchRefuseFragment.create(getActivity(), url, mMatchId), REQUEST_ANSWER);
        AnalyticsUtils.sendViewWithObjectId("/dashboard/match/show_owner/retract", mMatchId);
    }
}
