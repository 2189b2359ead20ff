/*
 * Runs a four-page onboarding pager for car owners whose second page, an estimator, leads to an
 * add-my-car action. When the view is created, the stub is inflated and the pager is built at page
 * 0, and each page change updates the toolbar title and the button label. The current page is
 * saved with the instance state and restored into the pager. onStart reads the login state and the
 * session listener keeps it current until onStop. A button tap on page 1 either opens the
 * estimator's URL or first sends the user through sign-up, and a successful sign-up result reopens
 * that same path.
 */
package com.syvafen.android.presentation.owner.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.syvafen.android.activity.OneTimeTokenActivity;
import com.syvafen.android.activity.session.SignUpActivity;
import com.syvafen.android.fragment.BaseFragment;
import com.syvafen.android.manager.EstimatorManager;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.ixsafen.android.sdk.capture.base.R;

import me.relex.circleindicator.CircleIndicator;

public class OwnerOnboardingFragment extends BaseFragment implements SessionManager.SessionListener {

    private static final String ADAPTER_POSITION = "OwnerOnboardingFragment.ADAPTER_POSITION";

    /**
     * Matches the sign-up result in onActivityResult; only RESULT_OK with this code continues to
     * the new-car screen.
     */
    private static final int REQUEST_CODE_SIGN_UP = 1001;

    protected final String TAG = LogUtil.makeLogTag(getClass());

    @Nullable
    @BindView(R.id.owner_onboarding_pager)
    ViewPager mViewPager;

    @Nullable
    @BindView(R.id.owner_onboarding_view_stub)
    ViewStub mOnboardingViewStub;

    @BindView(R.id.owner_onboarding_layout)
    View mOnboardingLayout;

    @Nullable
    @BindView(R.id.owner_onboarding_pager_indicator)
    CircleIndicator mCircleIndicator;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Nullable
    @BindView(R.id.action_add_my_car)
    Button mButton;

    private SessionManager mSessionManager;
    private final EstimatorManager mEstimatorManager = EstimatorManager.getInstance();

    /**
     * Null until initOnboardingView builds it; startNewCarIntent reads the estimator fragment
     * through it.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * A snapshot taken in onStart, then updated by onSessionLogIn and onSessionLogOut while the
     * listener is registered.
     */
    private boolean mIsLoggedIn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSessionManager = SessionManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_owner_onboarding, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title for page 0 is set directly on the next line, because the listener below is
        // attached only after the pager has been built at page 0.
        showOnboarding();
        mToolbar.setTitle(R.string.owner_onboarding_page_1_title);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int titleRes;
                // Positions 0 to 3 match the four adapter pages; any other position falls back to
                // the first page's title.
                switch (position) {
                    case 0:
                        titleRes = R.string.owner_onboarding_page_1_title;
                        break;
                    case 1:
                        titleRes = R.string.owner_onboarding_estimator_title;
                        break;
                    case 2:
                        titleRes = R.string.owner_onboarding_page_3_title;
                        break;
                    case 3:
                        titleRes = R.string.owner_onboarding_page_4_title;
                        break;
                    default:
                        titleRes = R.string.owner_onboarding_page_1_title;
                }
                // The button label follows the page: position 1 shows the add-my-car text, and
                // position 2 or 3 shows the continue text.
                setButton(position);
                mToolbar.setTitle(titleRes);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mViewPager != null) {
            // Saved so that onViewStateRestored can return the pager to the same page.
            outState.putInt(ADAPTER_POSITION, mViewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // On a restore, the existing adapter (or a new one if none was built) is positioned at the
        // saved page. On first creation the bundle is null and showOnboarding's page 0 stands.
        if (savedInstanceState != null) {
            int adapterPosition = savedInstanceState.getInt(ADAPTER_POSITION);
            if (mPagerAdapter == null) {
                initOnboardingView(adapterPosition);
            } else if (mViewPager != null) {
                mViewPager.setCurrentItem(adapterPosition);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so login changes made while
        // stopped are picked up by re-reading isLoggedIn here.
        mSessionManager.registerListener(this);
        mIsLoggedIn = mSessionManager.isLoggedIn();
    }

    @Override
    public void onStop() {
        mSessionManager.unregisterListener(this);
        super.onStop();
    }

    @Optional
    @OnClick(R.id.action_add_my_car)
    public void onAddMyCarClick() {
        AnalyticsUtils.sendView("/dashboard/car/new/attempt");
        // Position 1 is the estimator page. From any other page the tap only moves the pager
        // there: a tap on page 0 goes to page 1, and the next tap acts.
        if (mViewPager.getCurrentItem() == 1) {
            if (mIsLoggedIn) {
                startNewCarIntent();
            } else {
                // When not logged in, sign-up runs first, and onActivityResult continues to the
                // new-car screen once it returns RESULT_OK.
                Intent signUpIntent = new Intent(getActivity(), SignUpActivity.class);
                startActivityForResult(signUpIntent, REQUEST_CODE_SIGN_UP);
            }
        } else {
            mViewPager.setCurrentItem(1);
        }
    }

    private void startNewCarIntent() {
        // The URL comes from the estimator fragment held by the adapter; when it is null, nothing
        // is opened.
        String url = mPagerAdapter.getEstimatorFragment().getActionUrl();
        if (url == null) {
            return;
        }
        startActivity(OneTimeTokenActivity.openUrlWithTott(requireActivity(), url, 1, R.string.owner_onboarding_new_car_title));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result ends here, so a dismissed sign-up leaves the user on the estimator
        // page.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SIGN_UP:
                startNewCarIntent();
                break;
        }
    }


    @Override
    public void onSessionLogIn() {
        // The guard turns a repeated log-in event into a no-op; onSessionLogOut mirrors it for
        // log-out.
        if (mIsLoggedIn) {
            return;
        }
        mIsLoggedIn = true;
    }

    @Override
    public void onSessionLogOut() {
        if (!mIsLoggedIn) {
            return;
        }
        mIsLoggedIn = false;
    }

    // *** PRIVATE

    private void showOnboarding() {
        if (getView() == null) {
            return;
        }

        // Making a ViewStub visible inflates its layout, after which the pager is built at page 0.
        // A layout without the stub only has its onboarding container shown.
        if (mOnboardingViewStub != null) {
            mOnboardingViewStub.setVisibility(View.VISIBLE);
            initOnboardingView(0);
        } else if (mOnboardingLayout != null) {
            mOnboardingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initOnboardingView(int adapterPosition) {
        if (getView() == null) {
            return;
        }

        // Binds again so that fields such as the pager pick up views that exist only after the
        // stub has been inflated.
        ButterKnife.bind(this, getView());

        if (mViewPager == null) {
            return;
        }

        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        // A limit of 4 covers all four pages, so swiping between them keeps every page, including
        // the estimator, alive.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(adapterPosition);
        if (mCircleIndicator != null) {
            mCircleIndicator.setOrientation(CircleIndicator.HORIZONTAL);
            mCircleIndicator.setViewPager(mViewPager);
        }
    }

    private void setButton(int position) {
        int buttonTextRes;
        switch (position) {
            case 0:
                buttonTextRes = R.string.owner_onboarding_next;
                break;
            case 1:
                buttonTextRes = R.string.owner_onboarding_add_my_car;
                break;
            default:
                buttonTextRes = R.string.owner_onboarding_continue;
        }
        mButton.setText(buttonTextRes);
    }

    private static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * One entry per page. Slot 1 holds 0 because getItem serves that page with the estimator
         * fragment and never reads the slot. The array's length fixes the page count at 4.
         */
        private final int[] mLayouts = new int[]{R.layout.owner_onboarding_page_1, 0, R.layout.owner_onboarding_page_3, R.layout.owner_onboarding_page_4};

        private EstimatorFragment mEstimatorFragment;

        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 1 reuses a single EstimatorFragment instance; every other position gets a fresh
            // page fragment built from its layout.
            if (position == 1) {
                // Kept in a field so startNewCarIntent can read its action URL. It stays null
                // until page 1 is first requested or restored.
                if (mEstimatorFragment == null) {
                    mEstimatorFragment = new EstimatorFragment();
                }
                return mEstimatorFragment;
            } else {
                return OnboardingFragment.newInstance(mLayouts[position]);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 1 && item instanceof EstimatorFragment) {
                mEstimatorFragment = (EstimatorFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return mLayouts.length;
        }

        EstimatorFragment getEstimatorFragment() {
            return mEstimatorFragment;
        }
    }
}
