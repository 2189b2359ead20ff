/*
 * Hosts a ListView from the fragment_list layout and binds the list, progress bar, list container
 * and empty view by id in ensureList, the first time an accessor runs after the view exists.
 * setListShown swaps the progress bar and the list container, with or without fade animations. An
 * adapter set before the view exists is only stored and is attached once the list is bound. Item
 * clicks and reaching the list's bottom are forwarded to the overridable hooks onListItemClick and
 * onScrollEnd.
 */
package com.syvafen.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.presentation.common.ErrorView;

public class ListFragment extends BaseFragment {

    private final Handler mHandler = new Handler();

    /**
     * Posted at the end of ensureList and removed in onDestroyView, so it cannot run after mList
     * has been set to null.
     */
    private final Runnable mRequestFocus = new Runnable() {
        public void run() {
            mList.focusableViewAvailable(mList);
        }
    };

    private final AdapterView.OnItemClickListener mOnClickListener = (parent, v, position, id) -> ListFragment.this.onListItemClick((ListView) parent, v, position, id);

    /**
     * Calls onScrollEnd once per new bottom position: with 20 items, first visible 15 and 5
     * visible, bottom is 20 >= 20, so it fires and records 20; later scroll events with the same
     * bottom are ignored until the list grows. Lists of one item or none never trigger it.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        private final int mVisibleThreshold = 1;

        private int mLastBottomPosition = -1;

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            final int bottomPosition = firstVisibleItem + visibleItemCount;
            if (totalItemCount > 1 && bottomPosition >= totalItemCount && bottomPosition != mLastBottomPosition) {
                mLastBottomPosition = bottomPosition;

                ListFragment.this.onScrollEnd();
            }
        }
    };

    private ListView mList;

    private BaseAdapter mAdapter;

    private View mProgressBar;

    private View mListContainer;

    private View mEmptyView;

    private boolean mListShown;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // Views are cleared so the next ensureList binds them again from the new content view.
        mHandler.removeCallbacks(mRequestFocus);
        mList = null;
        mListShown = false;
        mProgressBar = null;
        mEmptyView = null;

        super.onDestroyView();
    }

    public void setListAdapter(final BaseAdapter adapter) {
        // Checked before the assignment, because only the first adapter should reveal a hidden
        // list.
        final boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        // Without a bound list the adapter is only stored; ensureList attaches it later.
        if (mList != null) {
            mList.setAdapter(adapter);
            if (!mListShown && !hadAdapter) {
                // Animates only when the view is attached to a window, which is when the window
                // token is non-null.
                setListShown(true, getView().getWindowToken() != null);
            }
        }
    }

    public ListView getListView() {
        ensureList();
        return mList;
    }

    public void setEmptyText(final CharSequence text) {
        ensureList();
        // The empty view may be a TextView or an ErrorView; any other type leaves the call without
        // effect.
        if (mEmptyView instanceof TextView) {
            ((TextView) mEmptyView).setText(text);
        } else if (mEmptyView instanceof ErrorView) {
            ((ErrorView) mEmptyView).bindError(text.toString());
        }
    }

    public void setEmptyIcon(int resId) {
        ensureList();
        if (mEmptyView instanceof TextView) {
            ((TextView) mEmptyView).setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        }
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    public void setListShown(boolean shown, boolean animate) {
        ensureList();
        // Fails when the layout has no android.R.id.progress view.
        if (mProgressBar == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // Returns early when the state is unchanged, so animations are not restarted.
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            if (animate) {
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            } else {
                mProgressBar.clearAnimation();
                mListContainer.clearAnimation();
            }
            mProgressBar.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
            } else {
                mProgressBar.clearAnimation();
                mListContainer.clearAnimation();
            }
            mProgressBar.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views lazily and throws when the view is not created yet or has no ListView with
     * id android.R.id.list.
     */
    private void ensureList() {
        if (mList != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mProgressBar = root.findViewById(android.R.id.progress);
        mListContainer = root.findViewById(R.id.listContainer);
        if ((mList = (ListView) root.findViewById(android.R.id.list)) == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        mEmptyView = root.findViewById(android.R.id.empty);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
            mList.setEmptyView(mEmptyView);
        }
        // Marked shown first, so the setListShown(false, false) call below is not skipped by the
        // unchanged-state check, and an adapter applied below does not trigger a second reveal.
        mListShown = true;
        mList.setOnItemClickListener(mOnClickListener);
        mList.setOnScrollListener(mOnScrollListener);

        if (mAdapter != null) {
            // mAdapter is cleared before setListAdapter, so that call sees no previous adapter and
            // attaches this one to the new list.
            BaseAdapter adapter = mAdapter;
            mAdapter = null;
            setListAdapter(adapter);
        } else {
            // We are starting without an adapter, so assume we won't
            // have our data right away and start with the progress indicator.
            if (mProgressBar != null) {
                setListShown(false, false);
            }

        }
        // Focus is requested in a later message on the handler's looper, not during view binding.
        mHandler.post(mRequestFocus);
    }

    /**
     * This method will be called when an item in the list is selected.
     * Subclasses should override. Subclasses can call
     * getListView().getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param l        The ListView where the click happened
     * @param v        The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * This method will be called when the last item of the listView is visible
     * Subclasses should override.
     */
    public void onScrollEnd() {
    }
}
