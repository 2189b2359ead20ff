/*
 * Lists the reviews of a car, or of a user as driver, showing the items passed in at creation at
 * once and then replacing them with a fresh load. The arguments carry the id, screen title, review
 * type and an initial item list. onCreate reads them, and onViewCreated builds the RecyclerView
 * with a loading footer and starts loadReviews. The load picks a repository by review type, turns
 * every Review into a GenericItem of type review on a background thread, and delivers the whole
 * list on the main thread. Subscriptions are cleared along with the view, while the retained
 * instance keeps its fields.
 */
package com.syvafen.android.fragment.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.Review;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.data.repository.CarRepository;
import com.syvafen.android.data.repository.UserRepository;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.adapter.GenericRecyclerAdapter;
import com.syvafen.android.utils.URLUtils;
import com.syvafen.android.view.decoration.GenericDividerItemDecoration;
import com.syvafen.android.view.order.ErrorLoadingFooterView;
import com.raltatia.timber.Timber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ReviewsFragment extends BaseFragment {

    private static final String EXTRA_ID = ReviewsFragment.class.getSimpleName() + ".ID";
    private static final String EXTRA_TITLE = ReviewsFragment.class.getSimpleName() + ".TITLE";
    private static final String EXTRA_REVIEWS = ReviewsFragment.class.getSimpleName() + ".REVIEWS";
    private static final String EXTRA_REVIEW_TYPE =  ReviewsFragment.class.getSimpleName() + ".REVIEW_TYPE";

    // Review type for the reviews of a user as driver
    private static final int USER_REVIEW_TYPE = 1;

    protected RecyclerView mRecyclerView;
    private GenericRecyclerAdapter<GenericItem> mAdapter;
    private ErrorLoadingFooterView mErrorLoadingFooterView;
    /**
     * Items currently shown: this starts as the creation list and is replaced by each non-empty
     * load result.
     */
    private List<GenericItem> mGenericItems;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private String mTitle;
    private int mReviewType;
    private long mId;

    private CarRepository mCarRepository;
    private UserRepository mUserRepository;

    /**
     * A null list is stored as an empty ArrayList and a non-null one is copied, so the bundle
     * always holds a list. When reviewType is 1, carId is used as the user id.
     */
    public static ReviewsFragment create(long carId, String title, int reviewType,
                                         List<GenericItem> items) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_ID, carId);
        args.putString(EXTRA_TITLE, title);
        args.putInt(EXTRA_REVIEW_TYPE, reviewType);
        ArrayList<GenericItem> reviews = items == null ? new ArrayList<>() :
                new ArrayList<>(items);
        args.putParcelableArrayList(EXTRA_REVIEWS, reviews);
        ReviewsFragment fragment = new ReviewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across configuration changes, so the repositories
        // and item list survive without reading the bundle again.
        setRetainInstance(true);
        mUserRepository = new UserRepository(getContext());
        mCarRepository = new CarRepository(getContext());
        // Saved state takes priority over arguments when present. onSaveInstanceState writes the
        // id, title and type under the same keys, but not the review list.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        mId = bundle.getLong(EXTRA_ID);
        mTitle = bundle.getString(EXTRA_TITLE);
        mReviewType = bundle.getInt(EXTRA_REVIEW_TYPE);
        mGenericItems = bundle.getParcelableArrayList(EXTRA_REVIEWS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_reviews, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.list);
        mAdapter = new GenericRecyclerAdapter<>(getActivity(), false, null);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new GenericDividerItemDecoration(mRecyclerView
                .getContext()));

        // Initial items appear at once, before the network result arrives; an empty or absent list
        // leaves only the footer.
        if (mGenericItems != null && !mGenericItems.isEmpty()) {
            mAdapter.addItems(mGenericItems);
        }

        mErrorLoadingFooterView = new ErrorLoadingFooterView(view.getContext());
        mErrorLoadingFooterView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView
                .LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // The footer stays visible in its loading state until a load returns items, which hides
        // it, or ends empty or with an error, which stops its loading.
        mAdapter.setFooter(mErrorLoadingFooterView);
        mAdapter.setFooterVisible(true);

        loadReviews(mId);

        requireActivity().setTitle(mTitle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(EXTRA_ID, mId);
        outState.putString(EXTRA_TITLE, mTitle);
        outState.putInt(EXTRA_REVIEW_TYPE, mReviewType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // The instance is retained, so keep the composite usable for the next view
        mSubscriptions.clear();
        super.onDestroyView();
    }

    private void loadReviews(long carId) {
        // The chain flattens the list emitted by the repository and maps each review, and toList
        // gathers them back. onNext therefore receives one list per load, or an empty list when
        // there are no reviews.
        mSubscriptions.add(getReviews(carId)
                .subscribeOn(Schedulers.io())
                .flatMapIterable(reviews -> reviews)
                .map(this::mapToGenericItem)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<GenericItem>>() {
                    @Override
                    public void onCompleted() {
                        // Nothing to do
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        // Both callbacks return early once onDestroyView has cleared the
                        // subscriptions, so they leave alone the views of a destroyed layout.
                        if (isUnsubscribed()) {
                            return;
                        }
                        mErrorLoadingFooterView.stopLoading();
                    }

                    @Override
                    public void onNext(List<GenericItem> genericItems) {
                        if (isUnsubscribed()) {
                            return;
                        }
                        // A non-empty result replaces both the adapter contents and mGenericItems.
                        // An empty result keeps any items already shown and only stops the
                        // footer's loading state.
                        if (!genericItems.isEmpty()) {
                            mGenericItems = genericItems;
                            mAdapter.setFooterVisible(false);
                            mAdapter.clear();
                            mAdapter.addItems(genericItems);
                        } else {
                            mErrorLoadingFooterView.stopLoading();
                        }
                    }
                }));
    }

    private Observable<List<Review>> getReviews(long carId) {
        // Review type 1 loads the user's reviews as driver for the id. Every other value,
        // including the default 0 of a missing argument, loads car reviews.
        if (mReviewType != USER_REVIEW_TYPE) {
            return mCarRepository.getReviews(carId);
        } else {
            return mUserRepository.getReviewsAsDriver(carId);
        }
    }

    /**
     * Expects each review to have a user with an avatar. The image links to the profile path
     * /users/{id}, so user 15 links to /users/15 through URLUtils.
     */
    private GenericItem mapToGenericItem(Review review) {
        GenericItem.Image image = new GenericItem.Image();
        image.url = review.getUser().getAvatar().thumbUrl;
        image.type = "user";
        image.actionUrl = URLUtils.getGetaroundUrl("/users/" + review.getUser().getId());

        GenericItem.GenericText title = new GenericItem.GenericText();
        title.text = review.getUser().getPublicName();

        GenericItem.GenericText topRightDetail = new GenericItem.GenericText();
        topRightDetail.text = review.getDisplayCreatedAt();

        GenericItem.GenericText text = new GenericItem.GenericText();
        text.text = review.getComment();

        GenericItem genericItem = new GenericItem();
        genericItem.type = "review";
        genericItem.image = image;
        genericItem.title = title;
        genericItem.topRightDetail = topRightDetail;
        genericItem.text = text;
        genericItem.rating = review.getRating();
        return genericItem;
    }
}
