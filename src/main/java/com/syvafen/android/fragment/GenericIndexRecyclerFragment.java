package com.syvafen.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.OneTimeTokenActivity;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.data.model.generic.GenericPagination;
import com.syvafen.android.data.model.generic.GenericResponse;
import com.syvafen.android.adapter.GenericRecyclerAdapter;
import com.syvafen.android.presentation.common.SwipeToRefreshRecyclerFragment;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.ObjectUtils;
import com.syvafen.android.view.decoration.GenericDividerItemDecoration;
import com.syvafen.android.view.order.ErrorLoadingFooterView;
import com.raltatia.cobalt.presentation.view.ClickableViewHolder;
import com.raltatia.timber.Timber;
import com.google.android.material.snackbar.Snackbar;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Abstract fragment to display paginated items :
 * - empty/loading/error states
 * - reload/load/refresh a specific page
 * - faked pull to refresh
 * - click on item
 */
public abstract class GenericIndexRecyclerFragment extends SwipeToRefreshRecyclerFragment implements
        ClickableViewHolder.OnClickListener {

    private GenericRecyclerAdapter<GenericItem> mAdapter;

    private ErrorLoadingFooterView mListViewFooter;

    /**
     * Page number of the request in flight, or null when idle. It is guarded by a lock on the
     * class object, so the lock is shared by every instance of this fragment.
     */
    private volatile Integer mLoadingPage;

    private GenericPagination mCurrentPagination;

    private GenericResponse mGenericResponse;

    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    private Subscription mLoadingSubscription;

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Direction 1 means downwards. This fires on every scroll callback once the bottom is
            // reached; repeated calls are absorbed by the same-page check in loadPage and by a
            // null next page.
            if (!recyclerView.canScrollVertically(1)) {
                onScrollEnd();
            }
        }
    };
    protected RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection unchecked
        mAdapter = new GenericRecyclerAdapter<>(getActivity(), false, this);
        mLayoutManager = new LinearLayoutManager(getActivity());
    }

    /**
     * Item has been selected. By default it will open its corresponding url with a TOTT specifying it.
     * Override this method if you need another behaviour.
     *
     * @param item the selected item
     */
    protected void onItemClick(final GenericItem item) {
        if (item == null || TextUtils.isEmpty(item.url)) {
            return;
        }

        startActivity(OneTimeTokenActivity.openUrlWithTott(
                getActivity(),
                item.url,
                1,
                R.string.navigation_payments));
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(android.R.id.list);

        // Retrying from the error view always starts again from page 0 with the refresh indicator.
        getErrorView().setAction(R.string.shared_retry, v -> reload(), true);

        mListViewFooter = new ErrorLoadingFooterView(view.getContext());
        mListViewFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A failed next-page load is retried from the footer, not from the error view.
        mListViewFooter.setOnErrorActionClickListener(v -> loadNextPage());

        mAdapter.setFooter(mListViewFooter);
        mAdapter.setFooterVisible(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.addItemDecoration(new GenericDividerItemDecoration(mRecyclerView.getContext()));
    }

    public void setEmptyState(@StringRes final int messageId, @DrawableRes final int drawableId, @StringRes final int actionId, final View.OnClickListener actionClickListener) {
        getErrorView().setText(messageId);
        getErrorView().setDrawable(drawableId);
        getErrorView().setAction(actionId, actionClickListener, true);
    }

    @Override
    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(final View view, final int position) {
        final GenericItem item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }

        onItemClick(item);
    }

    @Override
    public boolean onLongClick(final View view, final int position) {
        return false;
    }

    /**
     * Subclasses must override this method to perform their call.
     *
     * @param page    page number to load
     * @param perPage number of items per page
     * @return a single observable containing the desired page
     */
    protected abstract Single<GenericResponse> load(final Integer page, final Integer perPage);

    /**
     * Reload the fragment. Load & show the first page of the list.
     */
    public void reload() {
        Timber.v("reload");

        // Always shows the pull-to-refresh indicator, even on a first load.
        loadPage(0, null, true);
    }

    /**
     * Load the fragment. Load & show the first page.
     */
    protected void load() {
        Timber.v("load");

        // The refresh indicator is shown only once a pagination has been bound. Before that, an
        // empty adapter gets the main progress bar instead.
        loadPage(0, null, mCurrentPagination != null);
    }

    /**
     * Refresh the fragment. Load & show all loaded pages (first page -> last loaded page).
     */
    public void refresh() {
        Timber.v("refresh");

        // Nothing loaded yet
        if (mCurrentPagination == null) {
            reload();
            return;
        }

        // Asks for page 0 with the current item count as page size, so all loaded rows come back
        // in one response and replace the list. For example, three loaded pages of 20 give perPage
        // 60.
        loadPage(0, mAdapter.getItemCount(), true);
    }

    private void loadPage(final int pageNumber, @Nullable final Integer perPage, final boolean mustShowRefresh) {
        Timber.d("loadPage %d perPage : %s", pageNumber, perPage);
        final boolean cancelInFlight;
        // Synchronisation on pageNumber. We don't want to run the same page twice
        synchronized (GenericIndexRecyclerFragment.class) {
            // A request for the same page number is dropped, and so is a next page while another
            // request runs. A first page request cancels the request in flight and takes over.
            if (ObjectUtils.equals(pageNumber, mLoadingPage)) {
                Timber.w("Already loading page " + pageNumber + ".");
                return;
            }
            if (mLoadingPage != null && pageNumber != 0) {
                Timber.w("Already loading page " + mLoadingPage + ".");
                return;
            }
            cancelInFlight = mLoadingPage != null;
            mLoadingPage = pageNumber;
        }
        if (cancelInFlight && mLoadingSubscription != null) {
            mCompositeSubscription.remove(mLoadingSubscription);
        }

        // The loading UI is set before subscribing, so the loading state is visible before any
        // result arrives.
        onStartLoading(mustShowRefresh);
        // The subscription is kept so onDestroy can cancel it and no callback runs after the
        // fragment is destroyed.
        mLoadingSubscription = load(pageNumber, perPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<GenericResponse>() {
                    @Override
                    public void onSuccess(final GenericResponse value) {
                        // Items are bound before loading stops, so mLoadingPage stays set until
                        // the rows are in the adapter.
                        bindItems(value);
                        onStopLoading();
                    }

                    @Override
                    public void onError(final Throwable error) {
                        // Loading must stop before bindError, because onStopLoading hides the
                        // footer that bindError may show again with the error.
                        onStopLoading();
                        bindError(error, mustShowRefresh);
                    }
                });
        mCompositeSubscription.add(mLoadingSubscription);
    }

    private void onStartLoading(final boolean mustShowRefresh) {
        Timber.v("onStartLoading");

        // If there is no item and no refreshing desired, show main progress bar
        if (mAdapter.isEmpty() && !mustShowRefresh) {
            mRecyclerView.setVisibility(View.GONE);
            getProgressView().setVisibility(View.VISIBLE);
            mAdapter.setFooterVisible(false);
            setRefreshing(false);
        }
        // "Refreshing" desired, show the faked pull to refresh progress bar
        else if (mustShowRefresh) {
            setRefreshing(true);
        }
        // Else show the footer loader
        else {
            mAdapter.setFooterVisible(true);
            mListViewFooter.setLoading();
            // Scrolls to the last row so the footer loader comes into view.
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    private void onStopLoading() {
        Timber.v("onStopLoading");

        setRefreshing(false);
        mAdapter.setFooterVisible(false);
        getProgressView().setVisibility(View.GONE);

        synchronized (GenericIndexRecyclerFragment.class) {
            // Clearing this lets the same page be requested again, for example a retry after an
            // error.
            mLoadingPage = null;
        }
    }

    private void loadNextPage() {
        Timber.v("loadNextPage");

        if (mCurrentPagination == null) {
            Timber.d("Can't load next page : no pagination found.");
            return;
        }

        final Integer nextPage = mCurrentPagination.getNextPage();

        // A null next page means the last page has been loaded.
        if (nextPage == null) {
            Timber.d("Can't load next page : no next page found.");
            return;
        }

        loadPage(nextPage, null, false);
    }

    @Override
    public void onRefresh() {
        Timber.d("onRefresh");

        super.onRefresh();
        reload();
    }

    public void onScrollEnd() {
        Timber.d("onCarScrollEnd");

        loadNextPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2000 matches the request code used by startActivityForRefresh.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void startActivityForRefresh(Intent intent) {
        startActivityForResult(intent, 2000);
    }

    protected void bindItems(final GenericResponse genericResponse) {
        Timber.v("bindItems %s", genericResponse);

        mGenericResponse = genericResponse;
        mCurrentPagination = genericResponse.getPagination();

        // First page (or no current page) replaces the items, next pages are appended
        if (mCurrentPagination.getCurrentPage() == null || mCurrentPagination.getCurrentPage() == 1) {
            mAdapter.switchItems(genericResponse.getRows());
        } else {
            mAdapter.addItems(genericResponse.getRows());
        }

        getErrorView().setVisibility(View.GONE);

        // The empty state reuses the error view.
        if (mAdapter.isEmpty()) {
            setEmptyStateVisible(true);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            setEmptyStateVisible(false);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyStateVisible(final boolean isVisible) {
        getErrorView().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void bindError(final Throwable throwable, final boolean mustShowRefresh) {
        Timber.e(throwable, "bindError %s", throwable.getMessage());

        setEmptyStateVisible(false);

        // Without a view, nothing below may touch the UI. The empty state above is still hidden.
        if (getView() == null) {
            return;
        }

        // No item. Show only the main error state
        if (mAdapter.isEmpty()) {
            // Clearing the pagination makes the retry through load() show the main progress bar
            // instead of the refresh indicator.
            mCurrentPagination = null;
            getErrorView().bindError(throwable, v -> load(), R.string.shared_retry);
            getErrorView().setVisibility(View.VISIBLE);
        }
        // There is already items & we want to show the faked pull to refresh or nothing was paginated yet, show a snackbar
        else if (mCurrentPagination == null || mustShowRefresh) {
            getErrorView().setVisibility(View.GONE);
            final String message = ErrorMessageUtils.getErrorMessage(getActivity(), throwable);
            Snackbar.make(getSnackBarParentView(), message, Snackbar.LENGTH_LONG).show();
        }
        // Else show the footer error loader
        else {
            // Items stay visible, and the footer offers a retry of the next page.
            mAdapter.setFooterVisible(true);
            mListViewFooter.setError(throwable);
        }
    }

    public GenericRecyclerAdapter<GenericItem> getAdapter() {
        return mAdapter;
    }

    @Nullable
    public GenericResponse getGenericResponse() {
        return mGenericResponse;
    }

    protected abstract View getSnackBarParentView();
}
