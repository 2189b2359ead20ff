/*
 * Shows one match from the driver's side: it loads the match by id through MatchesRepository on an
 * IO thread, then binds the rental, car, owner and messages sections into their header views. It
 * also offers confirm, refuse and modify/cancel actions. When a load returns a redirect target
 * instead of a match, the target's path decides whether the screen finishes with a result, opens a
 * rental, or reloads another match. mCurrentMatch is the shared model: each load clears it, a bind
 * sets it, state saving stores it, and the click handlers check it. Screens opened from here
 * trigger a silent reload or finish this screen when they return.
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

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.UserStats;
import com.syvafen.android.data.model.car.CarStats;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.data.model.match.Avatar;
import com.syvafen.android.data.model.match.Match;
import com.syvafen.android.data.model.match.MatchCar;
import com.syvafen.android.data.model.match.MatchDetailsSection;
import com.syvafen.android.data.model.match.MatchDriver;
import com.syvafen.android.data.model.match.MatchMessagesSection;
import com.syvafen.android.data.model.match.MatchUser;
import com.syvafen.android.data.model.match.RentalParameters;
import com.syvafen.android.data.network.EndpointManager;
import com.syvafen.android.data.repository.MatchesRepository;
import com.syvafen.android.fragment.WebViewFragment;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.presentation.car.show.CarShowActivity;
import com.syvafen.android.presentation.common.ErrorView;
import com.syvafen.android.presentation.common.FragmentHolderActivity;
import com.syvafen.android.presentation.messenger.MessengerFragment;
import com.syvafen.android.presentation.rental.show.RentalShowActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.utils.URLUtils;
import com.syvafen.android.view.CarHeaderView;
import com.syvafen.android.view.RentalHeaderView;
import com.syvafen.android.view.UserAboutView;
import com.syvafen.android.view.UserMessageView;
import com.raltatia.router.Router;
import com.raltatia.timber.Timber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.JvmClassMappingKt;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MatchShowDriverFragment extends BaseFragment {

    /**
     * Serves as both the fragment-argument key and the saved-state key for the match id.
     */
    private static final String ARG_ID = "MatchShowDriverFragment.ID";
    private static final String ARG_CURRENT_MATCH_DRIVER = "MatchShowDriverFragment.MATCH";

    protected View mProgressView;
    protected ErrorView mErrorView;
    protected View mScrollView;
    protected RentalHeaderView mRentalHeaderView;
    protected UserMessageView mUserMessageView;
    protected CarHeaderView mCarHeaderView;
    protected UserAboutView mUserAboutView;

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Null while a load is in flight or after a failure, so handlers that need confirmation data
     * do nothing until a match is bound.
     */
    private MatchDriver mCurrentMatch; // model
    private long mMatchId = -1; // parameter
    /**
     * One-shot flag set before handing a URL to Router; the next onResume clears it and reloads
     * silently, so the user returns to fresh data.
     */
    private boolean mRequestRefreshOnResume = false;

    public MatchShowDriverFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * The id is required: onCreate finishes the host activity when the bundle lacks it.
     */
    public static Bundle createArgs(long matchId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ID, matchId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mCurrentMatch and the pending subscription across
        // configuration changes, so onViewCreated can rebind without a new request.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        if (arguments == null || !arguments.containsKey(ARG_ID)) {
            Timber.w("No param found.");
            getActivity().finish();
            return;
        }

        mMatchId = arguments.getLong(ARG_ID);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, not only the first, so returning from another screen logs the view
        // again.
        AnalyticsUtils.sendViewWithObjectId("/dashboard/match/show_driver", mMatchId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestRefreshOnResume) {
            mRequestRefreshOnResume = false;
            // Silent, so the existing content stays visible instead of being replaced by the
            // progress view.
            load(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match_show_driver, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressView = view.findViewById(android.R.id.progress);
        mErrorView = (ErrorView) view.findViewById(R.id.error_view);
        mScrollView = view.findViewById(R.id.scroll_view);
        mRentalHeaderView = (RentalHeaderView) view.findViewById(R.id.rental_header);
        mUserMessageView = (UserMessageView) view.findViewById(R.id.match_messages);
        mCarHeaderView = (CarHeaderView) view.findViewById(R.id.car_header);
        mUserAboutView = (UserAboutView) view.findViewById(R.id.user);
        view.findViewById(R.id.match_answer_confirm).setOnClickListener(clickedView -> onConfirmClick());
        view.findViewById(R.id.match_answer_getAnotherVehicle).setOnClickListener(clickedView -> onGetAnotherVehicleClick());
        view.findViewById(R.id.match_answer_modifyOrCancel).setOnClickListener(clickedView -> onModifyOrCancelClick());

        // Restored values override the argument id, so a redirect to another match survives
        // process recreation.
        if (savedInstanceState != null) {
            mCurrentMatch = savedInstanceState.getParcelable(ARG_CURRENT_MATCH_DRIVER);
            mMatchId = savedInstanceState.getLong(ARG_ID);
        }

        // A missing model means nothing was bound yet or a load was interrupted, so a full load
        // with the progress view runs; otherwise the model is shown without a network call.
        if (mCurrentMatch == null) {
            load(false);
        } else {
            bindMatch(mCurrentMatch);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARG_CURRENT_MATCH_DRIVER, mCurrentMatch);
        outState.putLong(ARG_ID, mMatchId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from the refuse and cancel screens. Result 1 reloads silently, results 2
        // and 3 are passed on to the host activity, and any other result is ignored. Request 3
        // comes from the messenger and always reloads, whatever the result.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    load(true);
                } else if (resultCode == 2 || resultCode == 3) {
                    finish(resultCode);
                }
                break;
            case 3:
                load(true); // reload
                break;
        }
    }

    /**
     * Guards against a detached fragment, where getActivity() returns null.
     */
    private void finish(int resultCode) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(resultCode);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // Unsubscribed here rather than in onDestroyView because the retained instance outlives
        // its views; this stops callbacks after the fragment is gone.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * A non-silent load hides the content behind the progress view; a silent one keeps the current
     * content on screen with no spinner. Both hide the error view and drop the current model
     * first.
     */
    private void load(boolean silent) {
        Timber.v("load %d (silent : %b)", mMatchId, silent);
        mCurrentMatch = null;
        mProgressView.setVisibility(silent ? View.GONE : View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mScrollView.setVisibility(silent ? View.VISIBLE : View.GONE);

        Subscription subscription = new MatchesRepository(getActivity())
                .getMatchDriver(mMatchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MatchDriver>() {
                    @Override
                    public void onCompleted() {
                        // Do nothing.
                    }

                    @Override
                    public void onError(Throwable e) {
                        bindError(e);
                    }

                    @Override
                    public void onNext(MatchDriver matchDriver) {
                        // A non-empty redirectTo takes priority over the payload, so a match with
                        // a redirect is never bound.
                        if (!TextUtils.isEmpty(matchDriver.redirectTo)) {
                            redirect(matchDriver);
                        } else {
                            bindMatch(matchDriver);
                            // Only full loads jump back to the top; silent refreshes keep the
                            // user's scroll position.
                            if (!silent) {
                                scrollToTop();
                            }
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    private void scrollToTop() {
        // Wait until the rootView is updated
        mScrollView.post(() -> mScrollView.scrollTo(0, 0));
    }

    private void redirect(Match match) {
        Timber.v("redirect %s", match);
        final Match.RedirectMessageSection redirectMessageSection = match.redirectMessageSection;
        // With a message, the redirect waits for the user to tap OK on the error view; without one
        // it happens at once.
        if (redirectMessageSection != null) {
            mErrorView.bindError(redirectMessageSection.localizedDescription, view -> redirectTo(match.redirectTo), R.string.shared_ok);
            mScrollView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
        } else {
            redirectTo(match.redirectTo);
        }
    }

    private void redirectTo(String redirectTo) {
        Timber.v("redirectTo %s", redirectTo);
        String path = URLUtils.getPath(redirectTo);
        // A throwaway matcher handed to each matches call. The rental and match branches then read
        // group(2) from it, so they rely on a successful check leaving it bound to path.
        Matcher matcher = Pattern.compile("").matcher("");
        // Checked in order, and the first pattern that matches wins. The search-form and
        // rental-index targets end the screen with results 3 and 2 for the caller.
        if (WebViewFragment.RegexPatternType.SEARCH_FORM.matches(path, matcher)) {
            finish(3);
        } else if (WebViewFragment.RegexPatternType.RENTAL_INDEX.matches(path, matcher)) {
            finish(2);
        } else if (WebViewFragment.RegexPatternType.RENTAL_SHOW.matches(path, matcher)) {
            long rentalId = Long.parseLong(matcher.group(2));
            startActivity(RentalShowActivity.create(requireContext(), rentalId));
            // The rental screen replaces this one, and the activity finishes with no result set.
            getActivity().finish();
        } else if (WebViewFragment.RegexPatternType.MATCH_SHOW_DRIVER.matches(path, matcher)) {
            long matchId = Long.parseLong(matcher.group(2));
            // A reload happens only for a different id. For example, if mMatchId is 7 and the path
            // yields 42, the id becomes 42 and a full load runs; a path yielding 7 does nothing,
            // so a redirect to the same match cannot loop.
            if (matchId != mMatchId) {
                mMatchId = matchId;
                load(false);
            }
        } else {
            bindError(new IllegalStateException("Redirect not supported : " + redirectTo));
        }
    }

    private void bindMatch(MatchDriver matchDriver) {
        Timber.v("bindMatch %s", matchDriver);
        // Stored before binding so onSaveInstanceState and the click handlers see the match even
        // if a later bind step throws.
        mCurrentMatch = matchDriver;
        mScrollView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);

        MatchDetailsSection detailsSection = mCurrentMatch.detailsSection;
        // The title and the car header both come from detailsSection.car.
        bindTitle(detailsSection.car);
        bindHeader(detailsSection.rentalParameters);
        bindCar(detailsSection.car);
        bindOwner(matchDriver.ownerSection);
        bindMessages(matchDriver.messagesSection, matchDriver);
    }

    private void bindTitle(MatchCar car) {
        getSupportActionBar().setTitle(car.title);
    }

    private void bindOwner(MatchDriver.OwnerSection ownerSection) {
        final MatchUser user = ownerSection.user;
        mUserAboutView.setUserId(user.id);
        mUserAboutView.setName(user.fullName);
        mUserAboutView.setAbout(user.aboutMe);
        mUserAboutView.setPhone(user.displayPhoneNumber);
        mUserAboutView.setMemberSince(user.displayCreatedAt);

        // Rating
        final UserStats stats = user.stats;
        mUserAboutView.setRating(stats.ratingsCount, stats.ratingsAverage);

        final Avatar avatar = user.avatar;
        // The avatar is optional; the other owner fields are passed to the view as they are.
        if (avatar != null) {
            mUserAboutView.setAvatar(avatar.thumbUrl);
        }
    }

    private void bindHeader(RentalParameters rentalParameters) {
        mRentalHeaderView.setStartTime(rentalParameters.displayStartDate, rentalParameters.displayStartTime);
        mRentalHeaderView.setEndTime(rentalParameters.displayEndDate, rentalParameters.displayEndTime);
        mRentalHeaderView.setDistance(rentalParameters.displayDistance);
        mRentalHeaderView.setPrice(rentalParameters.displayPrice);
    }

    private void bindCar(MatchCar car) {
        mCarHeaderView.setCarTitle(car.title);
        mCarHeaderView.setCarSubtitle(car.displaySpecs);
        mCarHeaderView.setIsOpen(car.isOpen);
        mCarHeaderView.setPhotos(car.carPhotos);
        // The lambda reads mMatchId when tapped, so it uses the current id after any redirect.
        mCarHeaderView.setOnCarDetailsClickListener(() -> startActivity(
                CarShowActivity.createFromMatchShowDriver(getActivity(), car.id, mMatchId)));

        CarStats stats = car.stats;
        // The rating is shown only when the car has at least one rating, so a car with no ratings
        // never displays an average of zero.
        if (stats.ratingsCount > 0) {
            mCarHeaderView.setRating(stats.ratingsAverage);
            mCarHeaderView.setRatingCount(stats.ratingsCount);
        }
    }

    private void bindMessages(MatchMessagesSection messagesSection, Match matchDriver) {
        // No messages section hides the whole messages block.
        if (messagesSection == null) {
            mUserMessageView.setVisibility(View.GONE);
            return;
        }
        mUserMessageView.setVisibility(View.VISIBLE);

        final boolean isReadOnly = messagesSection.isReadOnly;
        final List<GenericItem> messages = messagesSection.latestMessages;
        final int buttonText;
        // Read-only always shows the see-more label. Otherwise a non-empty list asks the user to
        // answer, and a null or empty list asks them to write the first message.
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
            // The match id is passed under the rental-id key that the messenger reads.
            args.putLong("MessengerFragment.RENTAL_ID", mMatchId);
            args.putBoolean("MessengerFragment.READ_ONLY", isReadOnly);
            args.putSerializable("MessengerFragment.TYPE", MessengerFragment.MessengerType.MATCH_DRIVER);
            Intent intent = FragmentHolderActivity.Companion.create(
                    getActivity(),
                    JvmClassMappingKt.getKotlinClass(MessengerFragment.class),
                    null,
                    args,
                    null,
                    null);
            // Request 3 makes onActivityResult reload silently when the messenger closes.
            startActivityForResult(intent, 3);
        });
    }

    private void bindError(Throwable throwable) {
        Timber.e(throwable);
        mScrollView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        // The visibility calls above run even when the view is gone. The retry binding is skipped
        // then, because the request outlived its views.
        if (getView() == null) {
            // onDestroyView has been called before the request ends.
            return;
        }
        // Retry runs a full, non-silent load.
        mErrorView.bindError(throwable, v -> load(false));
    }

    /**
     * Each of the three guards exits without feedback when the match, its confirmation section or
     * its URL is missing.
     */
    public void onConfirmClick() {
        if (mCurrentMatch == null) {
            return;
        }
        if (mCurrentMatch.confirmationSection == null) {
            return;
        }
        String uri = mCurrentMatch.confirmationSection.confirmUrl;
        if (uri == null) {
            return;
        }
        mRequestRefreshOnResume = true;
        Router.open(requireContext(), uri);

        // The booking-attempt event is sent only when Router says the URI must open in an external
        // browser.
        if (Router.isForceWebBrowserUri(Uri.parse(uri))) {
            Map<String, Object> params = new HashMap<>(1);
            params.put("context", "matchable");
            AnalyticsUtils.sendView("/booking/attempt", mMatchId, params);
        }
    }

    public void onGetAnotherVehicleClick() {
        // Built from mMatchId alone, so this works before a match is loaded. For id 42 the path
        // ends in dashboard/matches/42/confirm_driver_refusal.
        Uri uri = Uri.parse(EndpointManager.webviewBaseUrl)
                .buildUpon()
                .appendPath("dashboard")
                .appendPath("matches")
                .appendPath(String.valueOf(mMatchId))
                .appendPath("confirm_driver_refusal")
                .build();

        Intent intent = MatchRefuseFragment.create(getActivity(), uri.toString(), mMatchId);
        // Request 1 routes the refusal screen's result through onActivityResult.
        startActivityForResult(intent, 1);
        AnalyticsUtils.sendViewWithObjectId("/dashboard/match/show_driver/confirm_refusal", mMatchId);
    }

    public void onModifyOrCancelClick() {
        if (mCurrentMatch == null) {
            Timber.w("No current match yet.");
            return;
        }
        if (mCurrentMatch.confirmationSection == null) {
            return;
        }

        // The order id, not the match id, goes into the URL. For order 9 the path ends in
        // dashboard/orders/9/confirm_cancellation.
        final long orderId = mCurrentMatch.confirmationSection.orderId;
        Uri uri = Uri.parse(EndpointManager.webviewBaseUrl)
                .buildUpon()
                .appendPath("dashboard")
                .appendPath("orders")
                .appendPath(String.valueOf(orderId))
                .appendPath("confirm_cancellation")
                .build();

        Intent intent = MatchRefuseFragment.create(getActivity(), uri.toString(), mMatchId);
        // This shares request code 1 with the refusal flow, so its results are handled the same
        // way.
        startActivityForResult(intent, 1);
    }
}
