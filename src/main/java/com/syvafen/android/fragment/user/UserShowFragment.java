/*
 * Fills a single RecyclerView with the user's card and the reviews. When the arguments hold a
 * User, bindUser shows it at once and load refreshes it silently; otherwise load shows the
 * progress bar. load fetches the user on the io scheduler and binds it on the main thread. Only
 * after that success does it start loadReviews with the same repository. Both subscriptions live
 * in one CompositeSubscription, which is cleared in onDestroyView so no callback touches views
 * that are already unbound.
 */
package com.syvafen.android.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.Review;
import com.syvafen.android.data.model.User;
import com.syvafen.android.data.repository.UserRepository;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.UserAboutView;
import com.raltatia.timber.Timber;

import java.util.ArrayList;
import java.util.List;

import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Another user's public profile: the user's card (name, rating, member since, about) followed by
 * the reviews other owners left on the user as a driver. The user passed in is shown at once and
 * refreshed; without one it is loaded from its id.
 */
public class UserShowFragment extends BaseFragment {

    private static final String ARG_USER_ID = "UserShowFragment.USER_ID";
    private static final String ARG_USER = "UserShowFragment.USER";

    protected RecyclerView mRecyclerView;
    protected ProgressBar mProgressBar;
    protected ErrorView mErrorView;

    private Unbinder mUnbinder;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private final UserShowAdapter mAdapter = new UserShowAdapter();
    private long mUserId;

    public static UserShowFragment create(long userId, @Nullable User user) {
        final Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        args.putParcelable(ARG_USER, user);

        final UserShowFragment fragment = new UserShowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_show, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mRecyclerView.setAdapter(mAdapter);

        // A missing id reads as -1.
        mUserId = requireArguments().getLong(ARG_USER_ID, -1);
        final User user = requireArguments().getParcelable(ARG_USER);
        if (user != null) {
            bindUser(user);
        }
        // The spinner appears only when there is nothing to show yet. For example, opening with a
        // User shows its card and calls load(false).
        load(user == null);
    }

    @Override
    public void onDestroyView() {
        // clear() unsubscribes the running loads but keeps the composite usable. This matters
        // because the fragment outlives its view and a new view adds fresh subscriptions.
        mSubscriptions.clear();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }

    private void load(boolean showProgress) {
        mErrorView.setVisibility(View.GONE);
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

        // The same repository is passed on to loadReviews after the user arrives.
        final UserRepository repository = new UserRepository(requireContext());
        mSubscriptions.add(repository.getUserSingle(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<User>() {
                    @Override
                    public void onSuccess(User user) {
                        mProgressBar.setVisibility(View.GONE);
                        bindUser(user);
                        // Reviews are requested only after the user loads, so a failed user
                        // request never shows reviews. Each successful retry adds a new reviews
                        // request.
                        loadReviews(repository);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.e(error);
                        mProgressBar.setVisibility(View.GONE);
                        // A user already shown stays; the error replaces an empty screen only.
                        if (mAdapter.mUser == null) {
                            mErrorView.setError(error);
                            // Retrying always shows the spinner, because this branch runs only
                            // when no user is on screen.
                            mErrorView.setOnActionClickListener(() -> load(true));
                            mErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    private void loadReviews(UserRepository repository) {
        mSubscriptions.add(repository.getReviewsAsDriver(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Review>>() {
                    @Override
                    public void onNext(List<Review> reviews) {
                        // Each emitted list replaces the previous reviews entirely.
                        mAdapter.setReviews(reviews);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The profile is shown without its reviews.
                        Timber.e(error);
                    }
                }));
    }

    /**
     * The title is left unchanged when the public name is null, but the card is still bound.
     */
    private void bindUser(User user) {
        if (user.getPublicName() != null) {
            requireActivity().setTitle(user.getPublicName());
        }
        mAdapter.setUser(user);
    }

    /**
     * Row 0 is the user's card; the reviews follow.
     */
    private static class UserShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_USER = 0;
        private static final int TYPE_REVIEW = 1;

        /**
         * Package-visible so the error handler above can tell whether a card is already shown.
         */
        User mUser;
        private final List<Review> mReviews = new ArrayList<>();

        void setUser(User user) {
            mUser = user;
            notifyDataSetChanged();
        }

        void setReviews(@Nullable List<Review> reviews) {
            mReviews.clear();
            if (reviews != null) {
                mReviews.addAll(reviews);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // No rows at all until a user is set, even if reviews arrived first. A user with 3
            // reviews gives 4 rows.
            return mUser == null ? 0 : 1 + mReviews.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_USER : TYPE_REVIEW;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final int layout = viewType == TYPE_USER ? R.layout.item_user_show_about : R.layout.item_user_show_review;
            // ViewHolder is abstract, hence the empty anonymous subclass. Rows are filled by
            // looking up their views in onBindViewHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                final UserAboutView aboutView = holder.itemView.findViewById(R.id.user_about_card);
                aboutView.setUser(mUser);
                aboutView.setAbout(mUser.getAboutMe());
                aboutView.setAge(mUser.getDisplayAge());
                aboutView.setMemberSince(mUser.getDisplayMemberSince());
                aboutView.setLicenseFirstIssueDate(mUser.getDisplayDrivingExperience());
                return;
            }
            // Shifts past the card row: position 1 is the first review, mReviews.get(0).
            final Review review = mReviews.get(position - 1);
            final View view = holder.itemView;
            // A review without an author shows an empty title.
            final User author = review.getUser();
            ((TextView) view.findViewById(android.R.id.title)).setText(author != null ? author.getPublicName() : null);
            ((TextView) view.findViewById(android.R.id.summary)).setText(review.getDisplayCreatedAt());
            ((TextView) view.findViewById(android.R.id.text1)).setText(review.getComment());
            final RatingBar ratingBar = view.findViewById(R.id.rating_bar);
            final Float rating = review.getRating();
            // A review without a rating hides the bar instead of showing zero stars.
            ratingBar.setVisibility(rating != null ? View.VISIBLE : View.GONE);
            if (rating != null) {
                ratingBar.setRating(rating);
            }
        }
    }
}
