/*
 * Shows the signed-in user's profile. A User passed through create is bound at once; otherwise the
 * profile is fetched from ProfileRepository on the IO scheduler and delivered on the main thread,
 * with the spinner, the message view and the scroll content swapping visibility. bindUser
 * publishes the user to SessionManager, stores it in mUser and sets each section's visibility from
 * the data. The edit screen is opened with request code 1 and its result is bound back, while a
 * null result finishes the activity. mCompositeSubscription holds the load and is unsubscribed in
 * onDestroy.
 */
package com.syvafen.android.fragment.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.user.UserShowActivity;
import com.syvafen.android.data.model.User;
import com.syvafen.android.data.model.UserStats;
import com.syvafen.android.data.repository.ProfileRepository;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.profile.ProfileEditActivity;
import com.syvafen.android.presentation.profile.ProfileEditFragment;
import com.syvafen.android.utils.URLUtils;
import com.syvafen.android.view.ProfileAvatarView;
import com.raltatia.router.Router;
import com.raltatia.timber.Timber;

import java.util.Date;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProfileShowFragment extends Fragment {

  private static final String EXTRA_USER = "com.syvafen.android.fragment.session.ProfileShowFragment.EXTRA_USER";

  protected ProfileAvatarView mProfileAvatarView;
  protected TextView mUserNbRentalsTextView;
  protected TextView mUserFullNameTextView;
  protected TextView mMemberSinceTextView;
  protected View mUserRatingsCell;
  protected RatingBar mRatingsAverageRatingBar;
  protected TextView mRatingsCountTextView;
  protected View mScrollView;
  protected View mProgressBar;
  protected TextView mMessageTextView;

  /**
   * Last user passed to bindUser or returned by the edit screen; null until then, and read by the
   * edit and ratings clicks.
   */
  private User mUser;

  /**
   * Holds the profile load; unsubscribing it in onDestroy stops callbacks from touching views
   * after the fragment is gone.
   */
  private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

  public static ProfileShowFragment create(User user) {
    Bundle args = new Bundle();
    args.putParcelable(EXTRA_USER, user);

    ProfileShowFragment fragment = new ProfileShowFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_profile_show, container, false);

    mProgressBar = view.findViewById(android.R.id.progress);
    mMessageTextView = view.findViewById(android.R.id.message);
    mScrollView = view.findViewById(R.id.scroll_view);
    mProfileAvatarView = view.findViewById(R.id.profile_avatar);
    mUserFullNameTextView = view.findViewById(R.id.tv_fullname);
    mMemberSinceTextView = view.findViewById(R.id.tv_member_since);
    mUserNbRentalsTextView = view.findViewById(R.id.tv_nb_rentals);
    mUserRatingsCell = view.findViewById(R.id.cell_user_ratings);
    mRatingsAverageRatingBar = view.findViewById(R.id.rating_bar);
    mRatingsCountTextView = view.findViewById(R.id.rating_count);

    View editButton = view.findViewById(R.id.edit_profile);
    editButton.setOnClickListener((v) -> onClickEditProfile());

    View accountSettingsButton = view.findViewById(R.id.account_settings);
    accountSettingsButton.setOnClickListener((v) -> onClickAccountSettings());

    View ratingCell = view.findViewById(R.id.cell_user_ratings);
    ratingCell.setOnClickListener((v) -> onClickUserRatings());

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle args = getArguments();
    // Without a user argument the profile is fetched with the spinner and fade-in; with one it is
    // bound directly without animation.
    if (args == null || args.getParcelable(EXTRA_USER) == null) {
      loadUser(true);
    } else {
      bindUser(args.getParcelable(EXTRA_USER), false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    mProfileAvatarView.onResume();
  }

  @Override
  public void onDestroy() {
    mCompositeSubscription.unsubscribe();
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Code 1 matches onClickEditProfile. A null user from the edit screen clears mUser and
    // finishes the activity without calling bindUser, so SessionManager is not updated on that
    // path.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      User user = ProfileEditFragment.getUser(data);
      mUser = user;
      if (user != null) {
        bindUser(mUser, false);
      } else {
        //noinspection ConstantConditions
        getActivity().finish();
      }
    }
  }

  public void onClickEditProfile() {
    // mUser may still be null here if the load has not finished.
    startActivityForResult(ProfileEditActivity.create(getActivity(), mUser, false), 1);
  }

  public void onClickAccountSettings() {
    Router.open(
        requireContext(),
        URLUtils.getGetaroundUrl(requireContext(), R.string.account_settings)
    );
  }

  public void onClickUserRatings() {
    // Only opens the ratings screen when the bound user has ratings, so a tap on a hidden or empty
    // cell does nothing.
    if (mUser != null && mUser.hasRatings()) {
      //noinspection ConstantConditions
      startActivity(UserShowActivity.create(getActivity(), mUser));
    }
  }

  private void loadUser(final boolean showLoader) {
    Timber.d("loadUser");

    // A detached fragment has no activity for the repository or the views, so the load is skipped.
    if (!isAdded()) {
      return;
    }

    // showLoader is also passed to bindUser as its animate flag, so the fade-in only plays after
    // the spinner was shown.
    if (showLoader) {
      mScrollView.setVisibility(View.GONE);
      mMessageTextView.setVisibility(View.GONE);
      mProgressBar.setVisibility(View.VISIBLE);
    }

    //noinspection ConstantConditions
    ProfileRepository repository = new ProfileRepository(getActivity());
    mCompositeSubscription.add(
        repository.getProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleSubscriber<User>() {
              @Override
              public void onSuccess(User value) {
                bindUser(value, showLoader);
              }

              @Override
              public void onError(Throwable error) {
                bindError(error);
              }
            })
    );
  }

  private void bindError(Throwable error) {
    Timber.e(error);

    // Replaces both content and spinner with the message view, whose text comes from the layout.
    mScrollView.setVisibility(View.GONE);
    mMessageTextView.setVisibility(View.VISIBLE);
    mProgressBar.setVisibility(View.GONE);

    //noinspection ConstantConditions
    getActivity().invalidateOptionsMenu();
  }

  private void bindUser(User user, boolean animate) {
    Timber.d("bindUser %s", user);

    // The session user is set before the null check, so a null value is also pushed to
    // SessionManager.
    SessionManager.getInstance().setUser(user);
    mUser = user;

    if (user == null) {
      return;
    }

    mProfileAvatarView.setUser(mUser);

    // Views hidden in this method are set back to VISIBLE when their data is present, so later
    // binds show them again.
    if (user.hasFullName()) {
      mUserFullNameTextView.setText(user.getFullName());
      mUserFullNameTextView.setVisibility(View.VISIBLE);
    } else {
      mUserFullNameTextView.setVisibility(View.GONE);
    }

    Date memberSince = user.getCreatedAt();
    if (memberSince != null) {
      //noinspection ConstantConditions
      String date = DateFormat.getDateFormat(getActivity()).format(memberSince);
      mMemberSinceTextView.setText(getString(R.string.profile_member_since, date));
      mMemberSinceTextView.setVisibility(View.VISIBLE);
    } else {
      mMemberSinceTextView.setVisibility(View.GONE);
    }

    if (user.hasFinishedRentals()) {
      mUserNbRentalsTextView.setVisibility(View.VISIBLE);
      // The count selects the plural form and is also the format argument, e.g. 1 uses the "one"
      // form and 3 the "other" form in English.
      mUserNbRentalsTextView.setText(
          getResources().getQuantityString(
              R.plurals.rental_nb_rentals,
              user.getFinishedRentalsCount(),
              user.getFinishedRentalsCount()
          )
      );
    } else {
      mUserNbRentalsTextView.setVisibility(View.GONE);
    }

    if (user.hasRatings()) {
      // Stats are only read inside the hasRatings branch.
      UserStats stats = user.getUserStats();
      mRatingsAverageRatingBar.setRating(stats.ratingsAverage);
      mRatingsCountTextView.setText(String.valueOf(stats.ratingsCount));
      mUserRatingsCell.setVisibility(View.VISIBLE);
    } else {
      mUserRatingsCell.setVisibility(View.GONE);
    }

    mScrollView.setVisibility(View.VISIBLE);
    if (animate) {
      //noinspection ConstantConditions
      Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
      mScrollView.startAnimation(fadeIn);
    }

    // Hides the message and spinner that loadUser or bindError may have shown, then refreshes the
    // options menu.
    mMessageTextView.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.GONE);
    //noinspection ConstantConditions
    getActivity().invalidateOptionsMenu();
  }

}
