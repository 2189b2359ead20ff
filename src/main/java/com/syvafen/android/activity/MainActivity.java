/*
 * Hosts the app's tabbed home screen: a bottom navigation bar swaps one fragment per tab into a
 * shared frame, hiding the old fragment rather than destroying it, and drives a floating action
 * button that the visible fragment can claim. Tab choice, whether the match tab shows and the
 * current fragment tag persist across recreation through StateHelper and the saved-instance
 * bundle. Deep links, the onboarding result and login/logout events all pick a tab by calling
 * moveToFragment, which routes through onNavigationItemSelected. After login, a background
 * user-meta request sets owner mode, tab badges, a one-time profile verification dialog and the
 * announcement.
 */
package com.syvafen.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnorex.voiturelib.BuildConfig;
import com.zalnorex.voiturelib.R;
import com.syvafen.android.controller.BackButtonController;
import com.syvafen.android.data.model.session.Session;
import com.syvafen.android.data.repository.AppOnboardingRepository;
import com.syvafen.android.data.repository.UserRepository;
import com.syvafen.android.fragment.MoreFragment;
import com.syvafen.android.fragment.match.MatchIndexFragment;
import com.syvafen.android.fragment.session.AbstractSessionFragment;
import com.syvafen.android.helper.StateHelper;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.announcement.AnnouncementController;
import com.syvafen.android.presentation.car.CarsFragment;
import com.syvafen.android.presentation.onboarding.AppOnboardingActivity;
import com.syvafen.android.presentation.profileverification.ProfileVerificationDialogFragment;
import com.syvafen.android.presentation.rental.RentalIndexFragment;
import com.syvafen.android.presentation.search.SearchFragment;
import com.syvafen.android.util.LogUtil;
import com.facebook.appevents.AppEventsLogger;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Position in this array is the tab index used by moveToFragment and stored by StateHelper,
     * and must match the indices passed to showFragment: search 0, match 1, rental 2, car 3, more
     * 4.
     */
    private final static int[] sFragmentsIds = {
            R.id.search_item,
            R.id.match_item,
            R.id.rental_item,
            R.id.car_item,
            R.id.more_item
    };

    private static final String TAG = LogUtil.makeLogTag(MainActivity.class);

    @BindView(R.id.fab)
    protected FloatingActionButton mFab;
    @BindView(R.id.bottom_navigation_view)
    protected BottomNavigationView mBottomNavigationView;

    private AnnouncementController mAnnouncementController;

    /**
     * Canonical class name of the visible tab fragment, which is also its fragment-manager tag;
     * null until the first tab is shown.
     */
    private String mCurrentTag;
    /**
     * Passed to CarsFragment only as creation arguments; later changes reach an existing
     * CarsFragment through dispatchIsOwner.
     */
    private boolean mIsOwner;
    private boolean mIsLoggedIn;
    /**
     * Limits the verification dialog to one per activity, including across recreation, because it
     * is saved in onSaveInstanceState.
     */
    private boolean mProfileVerificationDialogShown;
    private final BackButtonController mBackButtonController = BackButtonController.getInstance();

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private SessionManager mSessionManager;

    /**
     * Registered only between onStart and onStop, so login or logout events that occur while the
     * activity is stopped are not seen here.
     */
    private final SessionManager.SessionListener mSessionListener = new SessionManager.SessionListener() {
        @Override
        public void onSessionLogIn() {
            loadUserMeta();
            mIsLoggedIn = true;
        }

        @Override
        public void onSessionLogOut() {
            // Logout drops owner mode, which hides and removes the match tab, and clears badges
            // set from the last user meta.
            dispatchIsOwner(false);
            clearBadges();
            mIsLoggedIn = false;
        }
    };
    @NonNull
    private StateHelper mStateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Restore state before the first tab is chosen in onPostCreate, so showFragment can find
        // and hide the fragment that was visible before recreation.
        if (savedInstanceState != null) {
            mProfileVerificationDialogShown = savedInstanceState.getBoolean(STATE_PROFILE_VERIFICATION_DIALOG_SHOWN);
            mCurrentTag = savedInstanceState.getString(STATE_CURRENT_FRAGMENT_TAG);
        }
        mStateHelper = new StateHelper(this);
        mIsOwner = mStateHelper.isMatchItemVisible(false);
        mSessionManager = SessionManager.getInstance();

        // Hide the match tab early when the stored visibility is false, so it does not flash
        // before user meta arrives.
        if (!mStateHelper.isMatchItemVisible(false)) {
            hideMatchFragment();
        }

        mBottomNavigationView.setOnNavigationItemSelectedListener(this);

        mAnnouncementController = new AnnouncementController(this, this);
        // Logged-in users get the announcement only after user meta confirms no profile
        // verification is required.
        if (!mSessionManager.isLoggedIn()) {
            mAnnouncementController.loadAnnouncement();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each case passes its own tab index to showFragment; returning false for an unknown id
        // tells the bar not to select that item.
        int menuId = item.getItemId();

        switch (menuId) {
            case R.id.match_item:
                showFragment(1, MatchIndexFragment.class, null);
                break;
            case R.id.rental_item:
                showFragment(2, RentalIndexFragment.class, RentalIndexFragment.Companion.createArgs(mIsLoggedIn));
                break;
            case R.id.car_item:
                showFragment(3, CarsFragment.class, CarsFragment.createArgs(mIsOwner, mIsLoggedIn));
                break;
            case R.id.more_item:
                showFragment(4, MoreFragment.class, null);
                break;
            case R.id.search_item:
                // The search tab receives the launching intent's extras, but only on first
                // creation, since arguments are ignored when the fragment already exists.
                showFragment(0, SearchFragment.class, getIntent().getExtras());
                break;
            default:
                return false;
        }

        bindBottomNavigationBadges(menuId);
        return true;
    }

    /**
     * Looks fragments up by canonical class name, so each class has at most one instance.
     * Re-selecting the visible tab skips the transaction but still rebinds the FAB and stores the
     * index.
     */
    public void showFragment(int index, Class<? extends Fragment> clazz, Bundle args) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(mCurrentTag);
        String selectedTag = clazz.getCanonicalName();
        Fragment selectedFragment = getSupportFragmentManager().findFragmentByTag(selectedTag);

        if (selectedFragment == null) {
            // Arguments take effect only here, when no fragment with this tag exists yet.
            selectedFragment = Fragment.instantiate(this, clazz.getCanonicalName(), args);
        }

        if (currentFragment != selectedFragment) {
            switchFragment(selectedFragment, currentFragment);
            selectedFragment.setUserVisibleHint(true);
        }

        bindFab(selectedFragment);

        mCurrentTag = selectedTag;
        mStateHelper.setSelectedItem(index);
    }

    private void switchFragment(Fragment fragment, Fragment toHide) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only entering and pop-entering fragments fade in; 0 means no animation for the fragment
        // being hidden.
        transaction.setCustomAnimations(R.anim.fade_in, 0, R.anim.fade_in, 0);

        if (toHide != null) {
            transaction.hide(toHide);
        }

        String tag = fragment.getClass().getCanonicalName();
        Fragment toShow = fragmentManager.findFragmentByTag(tag);

        // A fragment seen for the first time is added to the frame under its class-name tag; a
        // known one is only shown again, keeping its state.
        if (toShow == null) {
            transaction.add(R.id.frame, fragment, tag);
        } else {
            transaction.show(fragment);
        }

        // commit is asynchronous, so the fragment manager may not see the new fragment by tag
        // until the transaction runs.
        transaction.commit();
    }

    public void bindBottomNavigationBadges(int selectedItemId) {
        // Places the badge container at the top of the selected item and centered on the others.
        Menu menu = mBottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            int itemId = menu.getItem(i).getItemId();
            BottomNavigationItemView mainItem = (BottomNavigationItemView) mBottomNavigationView.findViewById(itemId);
            FrameLayout badge = (FrameLayout) mainItem.findViewById(R.id.notification_badge_container);
            // New params are copied from the badge's current ones so only gravity changes.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(badge.getLayoutParams());
            if (itemId == selectedItemId) {
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            } else {
                params.gravity = Gravity.CENTER;
            }
            badge.setLayoutParams(params);
            mainItem.updateViewLayout(badge, params);
        }
    }

    /**
     * Shows or hides the {@link R.id#notification_badge} view of the given navigation item.
     *
     * @param navigationItemId The id of the navigation item.
     * @param enabled          True to set the badge visible, false to hide it.
     */
    public void setBadgeEnabled(int navigationItemId, boolean enabled) {
        BottomNavigationItemView navigationItemView = (BottomNavigationItemView) mBottomNavigationView.findViewById(navigationItemId);
        // Badges are found inside each item view, so the item's layout must contain a view with
        // this id.
        View badge = navigationItemView.findViewById(R.id.notification_badge);
        badge.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears/Hides all the badges of the bottom navigation bar.
     */
    public void clearBadges() {
        Menu menu = mBottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            int itemId = menu.getItem(i).getItemId();
            setBadgeEnabled(itemId, false);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Without a deep link, a first launch shows onboarding and opens search; later launches
        // reopen the last stored tab, or search if none is stored.
        if (getIntent().getData() == null) {
            AppOnboardingRepository appOnboardingRepository = new AppOnboardingRepository(this);
            if (!appOnboardingRepository.isShown()) {
                // Request code 1 is the value onActivityResult checks to recognise the onboarding
                // result.
                startActivityForResult(new Intent(this, AppOnboardingActivity.class), 1);
                moveToFragment(0);
            } else {
                moveToFragment(mStateHelper.getSelectedItem(0));
            }
        } else {
            handleDeepLinkIntent(getIntent());
        }
    }

    public void moveToFragment(int index) {
        // Selecting the item programmatically goes through onNavigationItemSelected, which shows
        // the fragment. An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        mBottomNavigationView.setSelectedItemId(sFragmentsIds[index]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            if (resultCode == RESULT_OK) {
                Session session = AbstractSessionFragment.getExtraSession(data);
                // Boolean.TRUE.equals treats a null flag as false; only a session with an upcoming
                // rental as driver jumps to the rental tab, index 2.
                if (session != null && Boolean.TRUE.equals(session.getHasUpcomingRentalAsDriver())) {
                    moveToFragment(2);
                }
            }
        }
    }

    @Override
    protected void onActionBarReady(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(false);
    }

    static private final String STATE_PROFILE_VERIFICATION_DIALOG_SHOWN = "MainActivity.PROFILE_VERIFICATION_DIALOG_SHOWN";
    static private final String STATE_CURRENT_FRAGMENT_TAG = "MainActivity.CURRENT_FRAGMENT_TAG";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PROFILE_VERIFICATION_DIALOG_SHOWN, mProfileVerificationDialogShown);
        outState.putString(STATE_CURRENT_FRAGMENT_TAG, mCurrentTag);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Deep links delivered to an existing activity pick a tab through the same path as those
        // at launch.
        handleDeepLinkIntent(intent);
    }

    private void handleDeepLinkIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        String path = data.getPath();

        // Each section accepts both the bare path and its /dashboard form, for example /cars or
        // /dashboard/cars.
        if ("/cars".equals(path) || buildDashboardPath("/cars").equals(path)) {
            onCarsDeepLink(data);
        } else if ("/rentals".equals(path) || buildDashboardPath("/rentals").equals(path)) {
            onRentalsDeepLink(data);
        } else if ("/account".equals(path) || buildDashboardPath("/account").equals(path)) {
            moveToFragment(4);
        } else {
            // Any other path, including none, falls back to the search tab and forwards the intent
            // extras to an existing search fragment.
            moveToFragment(0);

            SearchFragment f = (SearchFragment) getFragment(SearchFragment.class.getCanonicalName());
            // If the search fragment is not yet known to the fragment manager, nothing is
            // forwarded here.
            if (f == null) {
                return;
            }

            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            f.setExtras(extras);
        }
    }

    @NonNull
    private String buildDashboardPath(@NonNull String path) {
        return "/dashboard" + path;
    }

    private void onRentalsDeepLink(@NonNull Uri data) {
        moveToFragment(2);
    }

    private void onCarsDeepLink(@NonNull Uri data) {
        moveToFragment(3);
        // Only the presence of from_car_form matters, not its value; it shows the saved-car
        // snackbar.
        if (data.getQueryParameterNames().contains("from_car_form")) {
            onCarSavedIntent();

        }
    }

    private void onCarSavedIntent() {
        Snackbar.make(getWindow().findViewById(android.R.id.content), R.string.car_form_saved_text, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSessionManager.registerListener(mSessionListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checked on each resume, since a logout while stopped is not reported to the session
        // listener.
        if (!mSessionManager.isLoggedIn()) {
            hideMatchFragment();
        }

        // Facebook app event logging is activated on resume and deactivated in onPause, keeping
        // the calls paired.
        AppEventsLogger.activateApp(this, BuildConfig.FACEBOOK_APP_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The announcement controller is paused only when the activity is finishing, not on every
        // pause.
        if (isFinishing()) {
            if (mAnnouncementController != null) {
                mAnnouncementController.onPause();
            }
        }
        AppEventsLogger.deactivateApp(this, BuildConfig.FACEBOOK_APP_ID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear unsubscribes pending requests yet keeps the composite usable, so a user-meta
        // request made after the next onStart is still tracked.
        mSubscriptions.clear();
        mSessionManager.unregisterListener(mSessionListener);
    }

    @Override
    public void onBackPressed() {
        // Registered back-button listeners get the first chance; the default back behaviour runs
        // only when none consumes the event.
        if (mBackButtonController.hasListeners()) {
            boolean consumed = mBackButtonController.notifyOnBackPressed();
            if (!consumed) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void loadUserMeta() {
        UserRepository repository = new UserRepository(this);
        // The meta request runs on the IO scheduler and its result is handled on the main thread,
        // where views and fragments can be touched.
        mSubscriptions.add(repository.getMetaLegacy()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<UserRepository.MetaResponse>() {
                    @Override
                    public void onSuccess(UserRepository.MetaResponse value) {
                        if (value == null) {
                            return;
                        }

                        // A result arriving after onStop has cleared the subscription is dropped.
                        if (isUnsubscribed()) {
                            return;
                        }

                        // Owner mode is applied before the badges, so the match badge is set after
                        // that tab has been shown or hidden.
                        dispatchIsOwner(value.isOwner());

                        // Both verification calls use showProfileVerificationDialog, so when both
                        // apply only the first, the general verification dialog, is shown.
                        dispatchIsProfileVerificationRequired(value.isProfileVerificationRequired());
                        dispatchProfileVerificationRequiringDocumentsId(value.getProfileVerificationRequiringDocumentsId());

                        setBadgeEnabled(R.id.match_item, value.getHasPendingMatches());
                        setBadgeEnabled(R.id.rental_item, value.getHasPendingRentals());

                        // Loads the announcement only for users who do not need verification, so
                        // it never appears alongside that dialog.
                        if (!value.isProfileVerificationRequired()) {
                            mAnnouncementController.loadAnnouncement();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Failures are only logged; tabs and badges keep their previous state.
                        Log.e(MainActivity.TAG, error.getMessage(), error);
                    }
                }));
    }

    /**
     * Applies owner mode to the tab bar, to an already created CarsFragment, and to stored state,
     * so the next onCreate shows the match tab correctly.
     */
    private void dispatchIsOwner(boolean isOwner) {
        mIsOwner = isOwner;
        if (isOwner) {
            showMatchFragment();
        } else {
            hideMatchFragment();
        }

        CarsFragment f = (CarsFragment) getFragment(CarsFragment.class.getCanonicalName());
        if (f != null) {
            f.setIsOwner(isOwner);
        }

        mStateHelper.setMatchItemVisible(isOwner);
    }

    private void dispatchIsProfileVerificationRequired(boolean isProfileVerificationRequired) {
        if (isProfileVerificationRequired) {
            showProfileVerificationDialog(ProfileVerificationDialogFragment.createProfileVerificationRequired());
        }
    }

    private void dispatchProfileVerificationRequiringDocumentsId(@Nullable Long profileVerificationRequiringDocumentsId) {
        if (profileVerificationRequiringDocumentsId != null) {
            showProfileVerificationDialog(ProfileVerificationDialogFragment.createProfileVerificationDocumentsRequired(profileVerificationRequiringDocumentsId));
        }
    }

    /**
     * The flag is set even when a dialog with the same tag already exists, which blocks further
     * verification dialogs in this activity.
     */
    private void showProfileVerificationDialog(@NonNull ProfileVerificationDialogFragment dialogFragment) {
        if (mProfileVerificationDialogShown) {
            return;
        }

        mProfileVerificationDialogShown = true;
        FragmentManager fm = getSupportFragmentManager();
        String tag = ProfileVerificationDialogFragment.class.getSimpleName();
        Fragment currentFragment = fm.findFragmentByTag(tag);
        if (currentFragment == null) {
            dialogFragment.show(fm, tag);
        }
    }

    private void hideMatchFragment() {
        mBottomNavigationView.getMenu().findItem(R.id.match_item).setVisible(false);
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(MatchIndexFragment.class.getCanonicalName());
        if (currentFragment != null) {
            // The match fragment is removed rather than hidden, so showing the tab again creates a
            // fresh one.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
        }
    }

    private void showMatchFragment() {
        mBottomNavigationView.getMenu().findItem(R.id.match_item).setVisible(true);
    }

    @Nullable
    public Fragment getFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @OnClick(R.id.fab)
    protected void onFabClick() {
        // A FAB click is forwarded only to the visible fragment, and only if it implements
        // MainFabInterface.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(mCurrentTag);
        if (currentFragment instanceof MainFabInterface) {
            ((MainFabInterface) currentFragment).onMainFabClick();
        }
    }

    /**
     * The FAB shows only for a fragment that implements MainFabInterface and asks for it; every
     * other fragment hides it.
     */
    private void bindFab(@NonNull Fragment currentFragment) {
        if (currentFragment instanceof MainFabInterface) {
            if (((MainFabInterface) currentFragment).showMainFab()) {
                mFab.show();
            } else {
                mFab.hide();
            }
        } else {
            mFab.hide();
        }
    }

    /**
     * Implemented by tab fragments that use the shared FAB: showMainFab is checked each time the
     * fragment is selected, and onMainFabClick receives clicks.
     */
    public interface MainFabInterface {
        void onMainFabClick();

        boolean showMainFab();

    }
}
