/*
 * Feeds a ViewPager with one fragment per visible page and mirrors those pages as icon tabs in a
 * TabLayout, letting pages be shown or hidden at runtime by id. Three SparseArrayCompat maps keyed
 * by page id, each sorted by key, are given the same key set so that a pager position is the same
 * index into every one of them. Fragment adds and removals gather in one pending
 * FragmentTransaction, opened by instantiateItem, destroyItem or hideFragment and committed in
 * finishUpdate, which then re-sends focus and redraws the tab icons. saveState and restoreState
 * carry the visible ids, the saved fragment states and the live fragments through a Bundle.
 */
package com.syvafen.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.syvafen.android.R;
import com.syvafen.android.fragment.Focusable;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.view.TabImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IconPagerAdapter extends PagerAdapter {

    private static final String TAG = LogUtil.makeLogTag(IconPagerAdapter.class);
    /**
     * Bundle key for the list of visible page ids; it does not begin with "f", so restoreState's
     * scan for fragment keys passes over it.
     */
    private static final String EXTRA_STATE = "com.syvafen.android.adapter.IconPagerAdapter.EXTRA_STATE";

    /**
     * Held weakly so the adapter does not keep the activity alive; getItem returns null once it
     * has been collected.
     */
    private final WeakReference<AppCompatActivity> mActivity;
    /**
     * Held weakly; tab icon updates are skipped with a warning once the layout is gone.
     */
    private final WeakReference<TabLayout> mTabLayout;
    private final FragmentManager mFragmentManager;
    // All page infos, keyed by a unique page id
    private final SparseArrayCompat<PageInfo> mPageInfos;
    // Instantiated fragments of the visible pages, keyed by page id
    private final SparseArrayCompat<Fragment> mFragments;
    // All the Info of visible pages
    private final SparseArrayCompat<PageInfo> mVisiblePageInfos;
    // Contains fragment states in order to restore them when attached to fragment manager
    private final SparseArrayCompat<Fragment.SavedState> mSavedState;
    /**
     * Position of the page that last got onFocus, or -1 before any focus was dispatched;
     * destroyItem shifts it down and finishUpdate dispatches it again.
     */
    private int mFocusPosition = -1;

    /**
     * Pending transaction shared by instantiateItem, destroyItem and hideFragment; null when
     * nothing is queued, and set back to null after finishUpdate commits it.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * Fragment whose menu and user-visible hint are currently on, tracked so setPrimaryItem can
     * switch them off when the page changes.
     */
    private Fragment mCurrentPrimaryItem = null;

    /**
     * The caller's pageInfos map is stored as the catalogue of all pages, while the three working
     * maps start with every page id, so every page begins visible.
     */
    public IconPagerAdapter(final AppCompatActivity activity, final FragmentManager fragmentManager, final SparseArrayCompat<PageInfo> pageInfos, final TabLayout tabLayout) {
        Log.i(TAG, "IconPagerAdapter");
        mFragmentManager = fragmentManager;
        mPageInfos = pageInfos;
        mVisiblePageInfos = new SparseArrayCompat<>(pageInfos.size());
        mSavedState = new SparseArrayCompat<>();
        mActivity = new WeakReference<>(activity);

        mFragments = new SparseArrayCompat<>(pageInfos.size());
        mTabLayout = new WeakReference<>(tabLayout);
        // reserve an empty fragment and state slot for every page id, and make all pages visible
        for (int index = 0; index < pageInfos.size(); index++) {
            final int key = pageInfos.keyAt(index);
            // Null slots give each map the same keys, so index i names the same page in
            // mFragments, mSavedState and mVisiblePageInfos.
            mSavedState.put(key, null);
            mFragments.put(key, null);
            mVisiblePageInfos.put(key, pageInfos.valueAt(index));
        }
    }

    /**
     * Logs each working map at verbose level, to help find a position whose fragment does not
     * match its page.
     */
    private void dumpState() {
        Log.v(TAG, "Fragments : " + mFragments.size());
        for (int i = 0; i < mFragments.size(); i++) {
            Log.v(TAG, String.format("\t %d : %s", mFragments.keyAt(i), mFragments.valueAt(i)));
        }
        Log.v(TAG, "VisiblePageInfos : " + mVisiblePageInfos.size());
        for (int i = 0; i < mVisiblePageInfos.size(); i++) {
            Log.v(TAG, String.format("\t %d : %s", mVisiblePageInfos.keyAt(i), mVisiblePageInfos.valueAt(i)));
        }
        Log.v(TAG, "State : " + mSavedState.size());
        for (int i = 0; i < mSavedState.size(); i++) {
            Log.v(TAG, String.format("\t %d : %s", mSavedState.keyAt(i), mSavedState.valueAt(i)));
        }
    }

    /**
     * A page counts as visible when its id maps to a non-null PageInfo in the visible map.
     */
    public boolean isFragmentVisible(final int id) {
        return mVisiblePageInfos.get(id) != null;
    }

    /**
     * Adds the id to the visible map plus empty fragment and state slots, then notifies, which
     * rebuilds the pager items and the tabs. append keeps keys sorted, so a page's position
     * follows its id order: with ids 2 and 8 visible, showing 5 puts it at position 1.
     */
    public void showFragment(final int id) {
        if (isFragmentVisible(id)) {
            return;
        }
        // ensure that savestate and fragments SparseArray  retain the id
        mFragments.append(id, null);
        mSavedState.append(id, null);
        // Add Page Info to visible pages
        mVisiblePageInfos.append(id, mPageInfos.get(id));
        notifyDataSetChanged();
    }

    /**
     * Hiding queues the fragment's removal on the pending transaction, committed at the next
     * finishUpdate, and drops its saved state, so a page shown again later starts fresh.
     */
    public void hideFragment(final int id) {
        if (!isFragmentVisible(id)) {
            return;
        }
        // remove from fragment manager if existing
        final Fragment fragment = mFragments.get(id);
        if (fragment != null) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.remove(fragment);
        }
        // remove state and fragments for the specified id
        mFragments.delete(id);
        mSavedState.delete(id);
        // Remove  from visible page Info's
        mVisiblePageInfos.delete(id);
        notifyDataSetChanged();
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        setTabsIcons();
    }

    /**
     * Builds a new fragment by reflection from the page's class name; returns null once the
     * activity has been collected.
     */
    public Fragment getItem(final int position) {
        final AppCompatActivity activity = mActivity.get();
        if (activity == null) {
            return null;
        }
        return Fragment.instantiate(activity, getPageInfo(position).getCanonicalName());
    }

    /**
     * Position is an index into the key-sorted visible map, not a page id.
     */
    public PageInfo getPageInfo(final int position) {
        return mVisiblePageInfos.valueAt(position);
    }

    public int getTabId(final int position) {
        return mVisiblePageInfos.keyAt(position);
    }

    /**
     * Maps a page id to its pager position; with visible ids 3, 7 and 9, id 7 gives 1 and id 5
     * gives defaultPosition.
     */
    public int getPagePosition(final int id, final int defaultPosition) {
        int index = mVisiblePageInfos.indexOfKey(id);
        return index < 0 ? defaultPosition : index;
    }

    @Override
    public int getCount() {
        return mVisiblePageInfos.size();
    }

    /**
     * Reads mFragments by index, relying on its keys matching the visible map. An out-of-range
     * position logs and returns null; a stored fragment whose class does not fit the page's class
     * is still returned, after a warning and a dump of the maps.
     */
    public Fragment getFragment(final int position) {
        // return the fragment associated to the specified position
        if (position < 0 || position >= mFragments.size()) {
            Log.w(TAG, String.format("getFragment with wrong bound for position %d of %d.", position, mFragments.size()));
            return null;
        }
        final Fragment result = mFragments.valueAt(position);
        if (result != null) {
            if (!result.getClass().isAssignableFrom(getPageInfo(position).mFragmentClass)) {
                Log.w(TAG, String.format("Wrong fragment for position %d : expected %s but was %s.", position, getPageInfo(position).getSimpleName(), result.getClass().getSimpleName()));
                dumpState();
            }
        }
        return result;
    }

    /**
     * Calls onBlur on the previously focused fragment and onFocus on the new one, each only if it
     * implements Focusable; a null from getFragment fails the instanceof checks, yet the position
     * is stored anyway.
     */
    public void dispatchFocus(final int position) {
        // remove focus from last focused fragment
        if (mFocusPosition != -1) {
            final Fragment lastFragment = getFragment(mFocusPosition);
            if (lastFragment instanceof Focusable) {
                ((Focusable) lastFragment).onBlur();
            }
        }
        // dispatch focus
        final Fragment fragment = getFragment(position);
        if (fragment instanceof Focusable) {
            ((Focusable) fragment).onFocus();
        }
        // store focused position
        mFocusPosition = position;
    }

    /**
     * If the TabLayout has not been laid out yet, the work is deferred to a global layout listener
     * that removes itself on its first call, so each request sets the icons once.
     */
    private void setTabsIcons() {
        final TabLayout tabLayout = mTabLayout.get();
        if (tabLayout == null) {
            Log.w(TAG, "No tab layout found");
            return;
        }
        if (ViewCompat.isLaidOut(tabLayout)) {
            Log.w(TAG, "tabLayout isLaidOut");
            doSetTabsIcons();
        } else {
            Log.w(TAG, "tabLayout isNotLaidOut");
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    doSetTabsIcons();
                }
            });
        }
    }

    /**
     * Walks the tabs the TabLayout currently has and gives each the icon and title of the page at
     * the same position; an existing TabImageView custom view is reused, otherwise one is
     * inflated, and only the selected tab's icon is marked selected.
     */
    private void doSetTabsIcons() {
        final TabLayout tabLayout = mTabLayout.get();
        if (tabLayout == null) {
            Log.w(TAG, "No tab layout found");
            return;
        }
        final Context context = tabLayout.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            final PageInfo info = getPageInfo(i);
            if (info == null) {
                Log.w(TAG, "No tab info found for position " + i);
                continue;
            }
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                Log.w(TAG, "No tab found for position " + i);
                continue;
            }
            TabImageView tabIcon = null;
            final View view = tab.getCustomView();
            if (view instanceof TabImageView) {
                tabIcon = (TabImageView) view;
            } else {
                tabIcon = (TabImageView) layoutInflater.inflate(R.layout.tab_icon_view, tabLayout, false);
            }
            tabIcon.setImageResource(info.getIcon());
            // The page title is applied only as the content description, read from its string
            // resource.
            tabIcon.setContentDescription(context.getString(info.getTitle()));
            tabIcon.setSelected(i == tabLayout.getSelectedTabPosition());
            tabIcon.setTab(tab);

            tab.setCustomView(tabIcon);
        }
    }

    @Override
    public void startUpdate(final ViewGroup container) {
        // Fragments are added into the container by its view id, so a container without one cannot
        // host them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (mFragments.size() > position) {
            final Fragment f = mFragments.valueAt(position);
            if (f != null) {
                return f;
            }
        }

        // Opened lazily so all items created in one pager update share a single transaction.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final Fragment fragment = getItem(position);
        // Restores the state kept when this position's fragment was last destroyed, so a page
        // recreated after a data change keeps its content.
        final Fragment.SavedState state = mSavedState.valueAt(position);
        if (state != null) {
            fragment.setInitialSavedState(state);
        }

        // New fragments start with menu and visibility hint off; setPrimaryItem turns them on for
        // the current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.setValueAt(position, fragment);
        mCurTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        // Looks the fragment up by identity in mFragments; a fragment no longer tracked, such as
        // one hideFragment already removed, is ignored.
        final int index = mFragments.indexOfValue(fragment);
        if (index < 0) {
            return;
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // State is saved only for a fragment still added to the manager; the slot keeps its key
        // with a null fragment, so the next instantiateItem rebuilds the page from this state.
        mSavedState.setValueAt(index, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
        mFragments.setValueAt(index, null);

        mCurTransaction.remove(fragment);

        // Update focus
        if (mFocusPosition == position && mFocusPosition > 0) {
            mFocusPosition--;
        }
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        // Acts only on a change of page; the old primary loses its menu and visible hint before
        // the new one gets them.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        // Runs only when something was queued. commitNowAllowingStateLoss applies the changes at
        // once, so fragments are attached before focus is re-dispatched and icons rebuilt, and it
        // does not throw if the activity state was already saved.
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
            if (mFocusPosition != -1) {
                dispatchFocus(mFocusPosition);
            }
            setTabsIcons();
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // A page's view is its fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Writes the visible ids in key order under EXTRA_STATE, the saved states as an array in
        // that same index order under "states", and each added fragment through the fragment
        // manager under "f" plus its page id, for example "f7".
        final Bundle state = new Bundle();
        final ArrayList<Integer> pageKeys = new ArrayList<>();
        for (int index = 0; index < mVisiblePageInfos.size(); index++) {
            pageKeys.add(mVisiblePageInfos.keyAt(index));
        }
        state.putIntegerArrayList(EXTRA_STATE, pageKeys);
        if (mSavedState.size() > 0) {
            final Fragment.SavedState[] fss = new Fragment.SavedState[mSavedState.size()];
            for (int index = 0; index < mSavedState.size(); index++) {
                fss[index] = mSavedState.valueAt(index);
            }
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            final Fragment f = mFragments.valueAt(i);
            if (f != null && f.isAdded()) {
                final String key = "f" + mFragments.keyAt(i);
                mFragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
        if (state != null) {
            final Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Fragment and state maps are always rebuilt from the bundle; the visible map is
            // replaced only when an id list was saved.
            mSavedState.clear();
            mFragments.clear();
            final ArrayList<Integer> indexes = bundle.getIntegerArrayList(EXTRA_STATE);
            if (indexes != null) {
                mVisiblePageInfos.clear();
                for (int index : indexes) {
                    mVisiblePageInfos.append(index, mPageInfos.get(index));
                }
            }
            final Parcelable[] fss = bundle.getParcelableArray("states");
            if (fss != null) {
                // States are matched back to pages by index, following the key order in which
                // saveState wrote them.
                for (int index = 0; index < fss.length; index++) {
                    mSavedState.put(mVisiblePageInfos.keyAt(index), (Fragment.SavedState) fss[index]);
                }
            }
            final Iterable<String> keys = bundle.keySet();
            for (final String key : keys) {
                // Only fragment entries begin with "f"; the id after it, such as 7 in "f7",
                // becomes the map key, and each restored fragment starts with its menu hidden.
                if (key.startsWith("f")) {
                    final int index = Integer.parseInt(key.substring(1));
                    final Fragment f = mFragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        f.setMenuVisibility(false);
                        mFragments.append(index, f);
                    } else {
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
            // Fills missing slots with null so both maps again hold every visible id and share its
            // indices.
            for (int index = 0; index < mVisiblePageInfos.size(); index++) {
                final int key = mVisiblePageInfos.keyAt(index);
                if (mFragments.indexOfKey(key) < 0) {
                    mFragments.put(key, null);
                }
                if (mSavedState.indexOfKey(key) < 0) {
                    mSavedState.put(key, null);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        // Every item is reported as gone, so each notifyDataSetChanged makes the pager destroy and
        // re-create all pages, passing each fragment through mSavedState.
        return POSITION_NONE;
    }

    /**
     * Describes one page: its title string resource, icon drawable resource and fragment class.
     */
    public static class PageInfo {

        private final int mTitle;
        private final int mIcon;
        private final Class mFragmentClass;

        public PageInfo(final int title, final int icon, final Class fragmentCanonicalName) {
            mTitle = title;
            mIcon = icon;
            mFragmentClass = fragmentCanonicalName;
        }

        public int getTitle() {
            return mTitle;
        }

        public int getIcon() {
            return mIcon;
        }

        /**
         * Used by getItem to instantiate the page's fragment by class name.
         */
        String getCanonicalName() {
            return mFragmentClass.getCanonicalName();
        }

        String getSimpleName() {
            return mFragmentClass.getSimpleName();
        }

        @Override
        public String toString() {
            return "PageInfo{" +
                    "" + mFragmentClass.getSimpleName() +
                    '}';
        }
    }
}
