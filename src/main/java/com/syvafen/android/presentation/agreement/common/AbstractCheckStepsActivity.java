/*
 * Runs an agreement through a series of check steps, with one pager page and fragment per step
 * taken from the subclass's getCheckSteps. onCreate reads the agreement and a step key from the
 * intent or from saved state, builds the adapter and turns that key into a pager index. Both next
 * and back first merge the fragments' input through assembleRequirements, save the agreement in
 * the background and then move the page. The app bar's collapse offset drives the header image
 * alpha, the indicator alpha and the header colour.
 */
package com.syvafen.android.presentation.agreement.common;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.Validable;
import com.syvafen.android.database.AgreementTable;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.presentation.common.BaseActivity;
import com.syvafen.android.presentation.common.CirclePagerIndicator;
import com.syvafen.android.util.ValidableUtils;
import com.raltatia.timber.Timber;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;

/**
 * Subclasses supply the steps and the merge of fragment input into the agreement; T is the
 * fragment type that getCurrentFragment returns.
 */
public abstract class AbstractCheckStepsActivity<T extends AbstractCheckFragment> extends BaseActivity {
  /**
   * The same key serves for the intent extra and for the saved instance state bundle.
   */
  static final String EXTRA_AGREEMENT = "AbstractCheckStepsActivity.EXTRA_AGREEMENT";
  private static final String EXTRA_STEP = "AbstractCheckStepsActivity.EXTRA_STEP";

  protected AppBarLayout mAppBarLayout;
  protected View mHeaderView;
  protected CoordinatorLayout mCoordinatorLayout;
  protected ViewPager mViewPager;
  protected Toolbar mToolbar;
  protected CirclePagerIndicator mPageIndicator;
  protected ImageView mStepDrawable;
  protected TextView mStepInstructions;
  private CheckStepsAdapter<T> mAdapter;
  private Agreement mAgreement;
  private Subscription mSaveAgreementSubscription;
  private boolean mIsSmallScreen;
  private int mHeaderColorCollapsed;
  private int mHeaderColorExpanded;
  private ArgbEvaluator mHeaderColorEvaluator;
  /**
   * Keys are step keys and values are ordered by key; pager positions are indices into this array,
   * so indexOfKey and keyAt convert between a step key and a position.
   */
  private SparseArray<CheckStep> mCheckSteps;

  private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      AbstractCheckStepsActivity.this.changeTitle(position);
      AbstractCheckStepsActivity.this.changeDrawable(position);

      // The adapter calls onFocus only when the fragment exists and this position differs from the
      // last one focused.
      mAdapter.dispatchFocus(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  };

  private final AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

      // verticalOffset is 0 when fully expanded and minus the scroll range when collapsed, so this
      // runs from the range down to 0; with range 200 and offset -50 it gives 150.
      float absoluteScrolled = (float) appBarLayout.getTotalScrollRange() + verticalOffset;
      // Continuing the example, 150/200 = 0.75 and decelerate gives 1 - 0.25^8, about 0.99998, so
      // the fade happens mostly near full collapse.
      float progress = Math.max(0, Math.min(1, decelerate(absoluteScrolled / appBarLayout.getTotalScrollRange())));

      mStepDrawable.setAlpha(progress);
      // Page indicator appears before complete scroll down
      float indicatorProgress = Math.max(0, Math.min(1, decelerate((absoluteScrolled - (mToolbar.getHeight() / 2)) / appBarLayout.getTotalScrollRange())));


      // Half the toolbar height (integer division) is subtracted first, so with range 200 and
      // toolbar 56 the indicator is already fully transparent once 28 pixels or less remain.
      mPageIndicator.setAlpha(indicatorProgress);
      // Progress 0 (collapsed) yields the collapsed colour and 1 (expanded) yields the expanded
      // colour.
      int color = (Integer) mHeaderColorEvaluator.evaluate(progress, mHeaderColorCollapsed, mHeaderColorExpanded);
      mHeaderView.setBackgroundColor(color);
    }
  };

  /**
   * Ease-out curve that maps 0 to 0 and 1 to 1; for example 0.5 becomes 1 - 0.5^8 = 0.996.
   */
  private float decelerate(float value) {
    return (float) (1.0 - Math.pow((1.0f - value), 8));
  }

  /**
   * step is a step key from getCheckSteps, not a pager position; onCreate converts it.
   */
  protected static Intent createIntent(Activity activity, Class c, Agreement agreement, int step) {
    Intent intent = new Intent(activity, c);
    intent.putExtra(EXTRA_AGREEMENT, agreement);
    intent.putExtra(EXTRA_STEP, step);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without an agreement the activity closes before any layout, and the return keeps the view
    // setup from running.
    if (!getIntent().hasExtra(EXTRA_AGREEMENT)) {
      finish();
      return;
    }

    int step = 0;
    // On a fresh start the intent is read; on recreation the agreement and step key stored by
    // onSaveInstanceState take precedence.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      mAgreement = intent.getParcelableExtra(EXTRA_AGREEMENT);
      step = intent.getIntExtra(EXTRA_STEP, 0);
    } else if (savedInstanceState.containsKey(EXTRA_AGREEMENT)) {
      mAgreement = savedInstanceState.getParcelable(EXTRA_AGREEMENT);
      step = savedInstanceState.getInt(EXTRA_STEP);
    }

    // Applied before setContentView so that inflated views and strings use the rental's locale.
    setLocale(mAgreement);

    setContentView(R.layout.activity_agreement_steps);

    mStepDrawable = findViewById(R.id.checkin_step_drawable);
    mStepInstructions = findViewById(R.id.checkin_step_instructions);
    mViewPager = findViewById(R.id.view_pager);
    mToolbar = findViewById(R.id.toolbar);
    mPageIndicator = findViewById(R.id.bottom_bar_progress);
    mAppBarLayout = findViewById(R.id.appbar);
    mCoordinatorLayout = findViewById(R.id.coordinator_layout);
    mHeaderView = findViewById(R.id.header_view);

    View buttonNext = findViewById(R.id.bottom_bar_next);
    buttonNext.setOnClickListener(v -> {
      onNext();
    });

    // Small screens start collapsed and are not re-expanded when the page changes.
    mIsSmallScreen = getResources().getBoolean(R.bool.isSmallScreen);

    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
    if (mIsSmallScreen) {
      mAppBarLayout.setExpanded(false);
    }

    mCheckSteps = getCheckSteps(mAgreement);
    mAdapter = getAdapter(this, getSupportFragmentManager(), mCheckSteps);
    mViewPager.setAdapter(mAdapter);
    // A limit equal to the page count keeps every page within reach of the current one, so pages
    // are not destroyed while moving between steps.
    mViewPager.setOffscreenPageLimit(mAdapter.getCount());
    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    mPageIndicator.setViewPager(mViewPager);

    // With keys {10, 20, 30}, step 20 gives index 1, while an unknown step 15 gives -1 and falls
    // back to the first page.
    int index = mCheckSteps.indexOfKey(step);
    if (index == -1) {
      index = 0;
    }
    mViewPager.setCurrentItem(index);
    // The initial page does not rely on the page-change listener, so its title and image are set
    // here directly.
    changeTitle(index);
    changeDrawable(index);

    mHeaderColorExpanded = ContextCompat.getColor(this, R.color.background_neutralAlt);
    mHeaderColorCollapsed = ContextCompat.getColor(this, R.color.background_secondary);
    mHeaderColorEvaluator = new ArgbEvaluator();
    // bind is an empty hook that subclasses may override to fill views from the agreement.
    bind(mAgreement);

    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        Timber.d("onBackPressed");
        // On the first page, back closes the activity without merging or saving; on any other page
        // it merges, saves and steps back one page.
        if (mViewPager.getCurrentItem() == 0) {
          finish();
        } else {
          assembleRequirements();
          saveAgreement();
          mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
          updatePageIndicatorCheckedValues(mPageIndicator);
          if (!mIsSmallScreen) {
            mAppBarLayout.setExpanded(true, true);
          }
        }
      }
    });
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    setLocale(mAgreement);
  }

  /**
   * The parameter shadows the field. Each dot i is checked when step i's Validable passes
   * ValidableUtils.isValid, and i matches the pager position.
   */
  private void updatePageIndicatorCheckedValues(CirclePagerIndicator mPageIndicator) {
    for (int i = 0; i < mCheckSteps.size(); i++) {
      mPageIndicator.setChecked(i, ValidableUtils.isValid(mCheckSteps.valueAt(i).getValidable()));
    }
  }

  protected void assembleRequirements() {
    // The subclass's return value replaces the held agreement, so it must return the full
    // agreement, whether the same instance or a new one.
    mAgreement = assembleRequirements(mAgreement);
  }

  protected abstract Agreement assembleRequirements(Agreement agreement);

  protected void bind(Agreement mAgreement) {
  }

  private void setLocale(Agreement agreement) {
    // A null rental locale leaves the configuration untouched. Otherwise the base context
    // resources are updated and onConfigurationChanged is invoked; onRestart applies the locale
    // again.
    String locale = agreement.rental.locale;

    if (locale == null) {
      return;
    }

    Locale locale1 = LanguageUtils.forLanguageTag(locale);
    Resources resources = getResources();
    Configuration configuration = resources.getConfiguration();
    configuration.locale = locale1;
    getBaseContext().getResources().updateConfiguration(configuration, null);
    onConfigurationChanged(configuration);
  }

  protected abstract SparseArray<CheckStep> getCheckSteps(Agreement agreement);

  private CheckStepsAdapter<T> getAdapter(Context context, FragmentManager fragmentManager, SparseArray<CheckStep> checkSteps) {
    return new CheckStepsAdapter<>(context, fragmentManager, checkSteps);
  }

  private void saveAgreement() {
    Timber.d("saveAgreement");
    // Unsubscribes the previous save so that only the latest save subscription is kept.
    if (mSaveAgreementSubscription != null) {
      mSaveAgreementSubscription.unsubscribe();
    }
    mSaveAgreementSubscription = AgreementTable.saveAgreement(getApplicationContext(), getAgreement()).subscribe();
  }

  private int getCurrentPosition() {
    return mViewPager.getCurrentItem();
  }

  /**
   * Whether the given page is the one the pager shows.
   */
  boolean isFocused(AbstractCheckFragment fragment) {
    // The null checks cover calls that arrive before onCreate has built the adapter and pager, or
    // after it finished early.
    return mAdapter != null && mViewPager != null && mAdapter.getFragment(getCurrentPosition()) == fragment;
  }

  protected Agreement getAgreement() {
    return mAgreement;
  }

  protected void invalidatePageIndicator() {
    updatePageIndicatorCheckedValues(mPageIndicator);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Assembled first so the saved agreement includes input not yet merged. The saved step is the
    // step key of the current page.
    assembleRequirements();
    outState.putParcelable(EXTRA_AGREEMENT, mAgreement);
    // The position is stored as a step key through keyAt, matching what onCreate expects.
    outState.putInt(EXTRA_STEP, mCheckSteps.keyAt(getCurrentPosition()));
    super.onSaveInstanceState(outState);
  }

  public void onNext() {
    Timber.d("onNext");
    assembleRequirements();
    saveAgreement();
    // The fragment can block moving forward; the merge and save above happen either way. On the
    // last page, a permitted move finishes the activity.
    if (mAdapter.getFragment(mViewPager.getCurrentItem()).onMoveNext()) {
      if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
        finish();
      } else {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        updatePageIndicatorCheckedValues(mPageIndicator);
        if (!mIsSmallScreen) {
          mAppBarLayout.setExpanded(true, true);
        }
      }
    }
  }

  private void changeTitle(int position) {
    // The instruction resource may contain HTML tags; toString drops any styling and HtmlCompat
    // parses the tags into spans.
    CharSequence charSequence = getText(mAdapter.getInstruction(position));
    Spanned spanned = HtmlCompat.fromHtml(charSequence.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY);
    mStepInstructions.setText(spanned);
  }

  private void changeDrawable(int position) {
    int drawable = mAdapter.getDrawable(position);
    mStepDrawable.setImageResource(drawable);
  }

  protected T getCurrentFragment() {
    return mAdapter.getFragment(getCurrentPosition());
  }

  @SuppressWarnings("unused")
  public static class CheckStep {
    private final int mDrawableResId;
    private final int mTitleResId;
    private final int mInstructionResId;
    private final Class mFragmentClass;
    private final Validable mValidable;

    public CheckStep(Class fragmentClass, int titleResId, int instructionResId, int drawableResId, Validable validable) {
      mFragmentClass = fragmentClass;
      mTitleResId = titleResId;
      mInstructionResId = instructionResId;
      mDrawableResId = drawableResId;
      mValidable = validable;
    }

    public int getDrawableResId() {
      return mDrawableResId;
    }

    public Class getFragmentClass() {
      return mFragmentClass;
    }

    public int getInstructionResId() {
      return mInstructionResId;
    }

    public Validable getValidable() {
      return mValidable;
    }

  }

  /**
   * Flattens the steps into a list in key order and keeps a parallel list of the live fragment for
   * each position.
   */
  static class CheckStepsAdapter<T extends AbstractCheckFragment> extends FragmentStatePagerAdapter {
    private final List<CheckStep> mCheckSteps;
    private final List<T> mFragments;
    private final Context mContext;
    /**
     * Starting at -1 means the first focus dispatch is never skipped.
     */
    private int mLastFocusPositionDispatched = -1;
    private int mFocusPosition;

    public CheckStepsAdapter(Context context, FragmentManager fragmentManager, SparseArray<CheckStep> checkSteps) {
      super(fragmentManager);
      mContext = context;

      mFragments = new ArrayList<>(checkSteps.size());
      mCheckSteps = new ArrayList<>(checkSteps.size());
      for (int i = 0; i < checkSteps.size(); i++) {
        mCheckSteps.add(checkSteps.valueAt(i));
        // Pre-filled with nulls so that set(position, ...) works for any index and getFragment
        // returns null for pages not yet created.
        mFragments.add(i, null);
      }
    }

    @Override
    public int getCount() {
      return mCheckSteps.size();
    }

    @Override
    public Fragment getItem(int position) {
      CheckStep checkStep = mCheckSteps.get(position);

      String name = checkStep.getFragmentClass().getName();
      // Creates the fragment by class name through its no-argument constructor and gives it no
      // arguments.
      return Fragment.instantiate(mContext, name);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The returned fragment may be one that FragmentStatePagerAdapter restored rather than one
      // from getItem, and it is recorded either way so getFragment can find it.
      @SuppressWarnings("unchecked") T fragment = (T) super.instantiateItem(container, position);
      mFragments.set(position, fragment);
      return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
      super.finishUpdate(container);
      // Focus is dispatched again after every pager update, so a fragment created after its page
      // was selected still receives onFocus.
      dispatchFocus(mFocusPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Clears the slot so that getFragment returns null for a destroyed page.
      mFragments.set(position, null);
    }

    public int getInstruction(int position) {
      return mCheckSteps.get(position).getInstructionResId();
    }

    public int getDrawable(int position) {
      return mCheckSteps.get(position).getDrawableResId();
    }

    public T getFragment(int position) {
      return mFragments.get(position);
    }

    public void dispatchFocus(int position) {
      mFocusPosition = position;
      T fragment = getFragment(mFocusPosition);
      // If the fragment does not exist yet, the last dispatched position stays unchanged, so the
      // next finishUpdate tries again; repeated calls for the same position do nothing.
      if (fragment != null && mLastFocusPositionDispatched != mFocusPosition) {
        fragment.onFocus();
        mLastFocusPositionDispatched = mFocusPosition;
        Timber.i("check_steps_activity_move_to %s", fragment.getClass().getSimpleName());
      }
    }
  }
}
