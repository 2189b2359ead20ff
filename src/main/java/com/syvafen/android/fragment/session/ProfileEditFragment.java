/*
 * Lets the user edit their profile. The screen keeps two User objects: mUser, the last loaded or
 * saved snapshot, and mEditableUser, a copy that collects every edit. The user comes from saved
 * state, from the arguments, or from a network load. Widget values flow into the copy through
 * buildUser, setErrors checks the required fields, and updateUser sends the copy to the session
 * manager. Comparing the copy with the snapshot decides whether the validate action and finish()
 * need to save or prompt. A broadcast receiver registered in onAttach and unregistered in
 * onDestroy shows a snackbar when a picture upload fails.
 */
package com.syvafen.android.fragment.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.activity.session.ProfileEditActivity;
import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.data.model.User;
import com.syvafen.android.fragment.dialog.DatePickerDialogFragment;
import com.syvafen.android.presentation.car.view.AbstractPhotoUploaderView;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ObjectUtils;
import com.syvafen.android.util.PermissionUtils;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.ProfileAvatarView;

import java.text.DateFormat;

import retrofit2.Response;

import rx.SingleSubscriber;

/**
 * Implements the avatar view's callback so the avatar view can start activities and check the
 * camera permission through this fragment.
 */
public class ProfileEditFragment extends AbstractProfileFragment implements
    AbstractPhotoUploaderView.Callback {

  private static final String TAG = LogUtil.makeLogTag(ProfileEditFragment.class);

  //BUNDLE KEYS
  private static final String BUNDLE_USER = "ProfileEditFragment.USER";
  /**
   * These keys are used for the arguments and for saved state. BUNDLE_USER is also the extra that
   * carries the saved user back to the caller in the result intent.
   */
  private static final String BUNDLE_FOR_INCOMPLETE_PROFILE = "ProfileEditFragment.FOR_INCOMPLETE_PROFILE";
  private static final String BUNDLE_SHOW_LICENSE = "ProfileEditFragment.SHOW_LICENSE";
  /**
   * This key is written only by onSaveInstanceState, so in-progress edits survive recreation.
   */
  private static final String BUNDLE_EDITABLE_USER = "ProfileEditFragment.EDITABLE_USER";

  // Request codes
  private static final int REQUEST_DATE_BIRTH = 1;
  /**
   * The request codes let onActivityResult send each result to the right handler: a date picker,
   * the avatar image flow, or the edit confirmation.
   */
  private static final int REQUEST_LICENSE_DATE_RELEASE = 2;
  private static final int REQUEST_PROFILE_IMAGE = 3;
  private static final int REQUEST_EDIT = 4;

  @BindView(R.id.scrollview) protected ScrollView mScrollView;

  @BindView(android.R.id.progress) protected View mProgress;

  @BindView(R.id.error_view) protected ErrorView mErrorView;

  @BindView(R.id.avatar_view) protected ProfileAvatarView mAvatarView;

  @BindView(R.id.firstname_view) protected TextInputEditText mFirstNameView;
  @BindView(R.id.lastname_view) protected TextInputEditText mLastNameView;

  @BindView(R.id.birth_date_view) protected TextView mBirthDateView;

  @BindView(R.id.birth_place_view) protected TextInputEditText mBirthPlaceView;

  @BindView(R.id.phone_country_view) protected Spinner mPhoneCountryView;
  @BindView(R.id.phone_number_view) protected TextInputEditText mPhoneNumberView;

  @BindView(R.id.address_line1_view) protected TextInputEditText mAddressLine1View;
  @BindView(R.id.address_line2_view) protected TextInputEditText mAddressLine2View;

  @BindView(R.id.postal_code_view) protected TextInputEditText mPostalCodeView;
  @BindView(R.id.city_view) protected TextInputEditText mCityView;
  @BindView(R.id.country_view) protected Spinner mCountryView;


  @BindView(R.id.license_number_view) protected TextInputEditText mLicenseNumberView;
  @BindView(R.id.license_release_date_view) protected TextView mLicenseReleaseDateView;
  @BindView(R.id.license_country_view) protected Spinner mLicenseCountry;
  @BindView(R.id.about_me_view) protected EditText mAboutMeView;

  @BindView(R.id.license_layout) protected LinearLayout mLicenseLayout;
  @BindView(R.id.license_subtitle_view) protected TextView mLicenseSubtitle;

  /**
   * mUser is the reference snapshot. Edits must never be written into it, otherwise the equality
   * checks could no longer detect changes.
   */
  protected User mUser;
  protected User mEditableUser;

  /**
   * showLicense is read only from the arguments and never saved in state. The arguments persist
   * across recreation, so the license section keeps its visibility.
   */
  public static Bundle createArgs(User user, boolean forIncompleteProfile, boolean showLicense) {
    Bundle args = new Bundle();
    args.putParcelable(BUNDLE_USER, user);
    args.putBoolean(BUNDLE_FOR_INCOMPLETE_PROFILE, forIncompleteProfile);
    args.putBoolean(BUNDLE_SHOW_LICENSE, showLicense);

    return args;
  }

  /**
   * Reads the user that updateUser puts into the result intent when a save succeeds.
   */
  public static User getUser(Intent data) {
    return data.getParcelableExtra(BUNDLE_USER);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The receiver is registered on the activity here and unregistered in onDestroy. Both calls
    // must stay paired, or the receiver outlives the fragment.
    final IntentFilter uplodRequestservice = new IntentFilter(
        "PictureUploadRequestService.ACTION_REQUEST_FAILED");
    activity.registerReceiver(mFileUploadReceiver, uplodRequestservice);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    return inflater.inflate(R.layout.fragment_session_profile_edit, container, false);
  }

  @Override public void onViewCreated(View view, Bundle state) {
    super.onViewCreated(view, state);
    ButterKnife.bind(this, view);

    final Bundle args = getArguments();

    // Saved state takes precedence over the arguments so edits survive recreation.
    // onSaveInstanceState always writes BUNDLE_USER, so containsKey is true even when the stored
    // user was null.
    if (state != null && state.containsKey(BUNDLE_USER)) {
      mIsForIncompleteProfile = state.getBoolean(BUNDLE_FOR_INCOMPLETE_PROFILE, false);
      mUser = state.getParcelable(BUNDLE_USER);
      mEditableUser = state.getParcelable(BUNDLE_EDITABLE_USER);
    } else if (args != null) {
      mIsForIncompleteProfile = args.getBoolean(BUNDLE_FOR_INCOMPLETE_PROFILE, false);
      mUser = args.getParcelable(BUNDLE_USER);

      //Use a copy of the user
      mEditableUser = mUser != null ? mUser.copy() : null;
    } else {
      mIsForIncompleteProfile = false;
      mUser = null;
      mEditableUser = null;
    }

    setLicenseVisibility(args != null && args.getBoolean(BUNDLE_SHOW_LICENSE) ? View.VISIBLE
        : View.GONE);

    // The adapters and listeners are attached before any user is bound below. The listener ignores
    // selections while mEditableUser is still null.
    mCountryView.setAdapter(mCountryManager.getCountryAdapter(getActivity()));
    mLicenseCountry.setAdapter(mCountryManager.getCountryAdapter(getActivity()));
    mPhoneCountryView.setAdapter(mCountryManager.getPhoneCountryAdapter(getActivity()));

    mCountryView.setOnItemSelectedListener(mSpinnerItemSelectedListener);
    mLicenseCountry.setOnItemSelectedListener(mSpinnerItemSelectedListener);
    mPhoneCountryView.setOnItemSelectedListener(mSpinnerItemSelectedListener);

    mAvatarView.setCallback(this);
    mErrorView.setOnActionClickListener(this::loadUser);

    // With no editable user yet, loadUser fetches one, and onRetrievedUser then stores and binds
    // it. The error view's retry action calls the same loadUser.
    if (mEditableUser == null) {
      loadUser();
    } else {
      bindUser(mEditableUser);
    }
  }

  private void setLicenseVisibility(int visibility) {
    mLicenseLayout.setVisibility(visibility);
    mLicenseSubtitle.setVisibility(visibility);
  }

  /**
   * Both the snapshot and the in-progress copy are saved, so after a restore the change detection
   * still compares against the original.
   */
  @Override public void onSaveInstanceState(Bundle state) {
    state.putBoolean(BUNDLE_FOR_INCOMPLETE_PROFILE, mIsForIncompleteProfile);
    state.putParcelable(BUNDLE_USER, mUser);
    state.putParcelable(BUNDLE_EDITABLE_USER, mEditableUser);
    super.onSaveInstanceState(state);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.validate:
        buildUser();
        if (mEditableUser != null && !mEditableUser.equals(mUser)) {
          updateUser(mEditableUser);
        } else {
          ((ProfileEditActivity) getActivity()).forceFinish();
        }
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The avatar view's callback path. It always uses REQUEST_PROFILE_IMAGE so the result is handed
   * back to the avatar view in onActivityResult.
   */
  @Override public void startActivityForResult(Intent intent) {
    startActivityForResult(intent, REQUEST_PROFILE_IMAGE);
  }

  @Override public boolean checkCameraPermission() {
    return PermissionUtils.checkCameraPermission(getActivity());
  }

  /**
   * Forwards only the request code, so the avatar view can continue its camera flow once
   * permission is answered.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    mAvatarView.onRequestPermissionsResult(requestCode);
  }

  /**
   * Dates are stored directly on mEditableUser, because the date views only display text.
   * Rebinding redraws the formatted dates, and setErrors(false) then re-evaluates validation with
   * its flag off.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_DATE_BIRTH:
        if (mEditableUser != null && resultCode == Activity.RESULT_OK) {
          mEditableUser.setBirthDate(DatePickerDialogFragment.getDate(data));
          bindUser(mEditableUser);
          setErrors(false);
        }
        break;
      case REQUEST_LICENSE_DATE_RELEASE:
        if (mEditableUser != null && resultCode == Activity.RESULT_OK) {
          mEditableUser.setLicenseReleaseDate(DatePickerDialogFragment.getDate(data));
          bindUser(mEditableUser);
          setErrors(false);
        }
        break;
      case REQUEST_PROFILE_IMAGE:
        mAvatarView.onActivityResult(resultCode, data);
        break;
      // An OK result saves the pending copy; any other result, or having no copy, closes the
      // activity without saving.
      case REQUEST_EDIT:
        if (mEditableUser != null && resultCode == Activity.RESULT_OK) {
          updateUser(mEditableUser);
        } else {
          ((ProfileEditActivity) getActivity()).forceFinish();
        }
        break;
    }
  }

  /**
   * getActivity() must still be the activity used in onAttach, or unregisterReceiver fails for an
   * unknown receiver.
   */
  @Override public void onDestroy() {
    getActivity().unregisterReceiver(mFileUploadReceiver);
    super.onDestroy();
  }

  /**
   * Every watched text change copies all fields into mEditableUser and revalidates with the flag
   * off.
   */
  @Override protected void onTextChangedWatcher() {
    buildUser();
    setErrors(false);
  }

  /**
   * Each retrieved user becomes the new snapshot and gets a fresh copy. The user itself is bound,
   * but it holds the same values as the copy.
   */
  @Override protected void onRetrievedUser(User user) {
    mUser = user;
    mEditableUser = user.copy();
    bindUser(user);
  }

  /**
   * Watchers are removed while the fields are filled, so the setText calls do not trigger
   * buildUser partway through and copy half-bound values into mEditableUser. They are re-added at
   * the end.
   */
  private void bindUser(User user) {
    unregisterTextWatcher();

    mProgress.setVisibility(View.GONE);
    mScrollView.setVisibility(View.VISIBLE);

    final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());

    mAvatarView.setUser(user);

    bindText(mFirstNameView, user.getFirstName());
    bindText(mLastNameView, user.getLastName());

    bindDate(mBirthDateView, dateFormat, user.getBirthDate());
    bindText(mBirthPlaceView, user.getBirthPlace());

    bindPhoneCountry(mPhoneCountryView, user.getPhoneCountry());
    bindText(mPhoneNumberView, user.getPhoneNumberNational());

    bindText(mAddressLine1View, user.getAddressLine1());
    bindText(mAddressLine2View, user.getAddressLine2());

    bindText(mPostalCodeView, user.getPostalCode());
    bindText(mCityView, user.getCity());
    bindCountry(mCountryView, user.getCountry());

    bindText(mLicenseNumberView, user.getLicenseNumber());
    bindDate(mLicenseReleaseDateView, dateFormat, user.getLicenseReleaseDate());
    bindCountry(mLicenseCountry, user.getLicenseCountry());

    bindText(mAboutMeView, user.getAboutMe());

    // Validation runs once after the next layout pass. The listener removes itself first so it
    // does not fire on every later layout.
    mScrollView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            setErrors(mIsForIncompleteProfile);
          }
        });

    registerTextWatcher();
  }

  /**
   * Spinner positions are turned into codes by the country manager. Unlike text changes, a spinner
   * change revalidates with mIsForIncompleteProfile as the flag.
   */
  protected final AdapterView.OnItemSelectedListener mSpinnerItemSelectedListener =
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
          // Selections can fire before any user is loaded, for example right after the adapters
          // are set, so they are ignored until a copy exists.
          if (mEditableUser == null) return;

          switch (adapterView.getId()) {
            case R.id.country_view:
              mEditableUser.setCountry(mCountryManager.getCountryCode(i));
              setErrors(mIsForIncompleteProfile);
              break;
            case R.id.license_country_view:
              mEditableUser.setLicenseCountry(mCountryManager.getCountryCode(i));
              setErrors(mIsForIncompleteProfile);
              break;
            case R.id.phone_country_view:
              mEditableUser.setPhoneCountry(mCountryManager.getPhoneCountryCode(i));
              setErrors(mIsForIncompleteProfile);
              break;
          }
        }

        @Override public void onNothingSelected(AdapterView<?> adapterView) {}
      };

  private void registerTextWatcher() {
    mFirstNameView.addTextChangedListener(mTextWatcher);
    mLastNameView.addTextChangedListener(mTextWatcher);
    mBirthPlaceView.addTextChangedListener(mTextWatcher);
    mPhoneNumberView.addTextChangedListener(mTextWatcher);
    mAddressLine1View.addTextChangedListener(mTextWatcher);
    mPostalCodeView.addTextChangedListener(mTextWatcher);
    mCityView.addTextChangedListener(mTextWatcher);
    mLicenseNumberView.addTextChangedListener(mTextWatcher);
  }

  private void unregisterTextWatcher() {
    mFirstNameView.removeTextChangedListener(mTextWatcher);
    mLastNameView.removeTextChangedListener(mTextWatcher);
    mBirthPlaceView.removeTextChangedListener(mTextWatcher);
    mPhoneNumberView.removeTextChangedListener(mTextWatcher);
    mAddressLine1View.removeTextChangedListener(mTextWatcher);
    mPostalCodeView.removeTextChangedListener(mTextWatcher);
    mCityView.removeTextChangedListener(mTextWatcher);
    mLicenseNumberView.removeTextChangedListener(mTextWatcher);
  }

  /**
   * Accepts the upload request under either of two extra keys, checked in that order. Broadcasts
   * with no extras or no request are logged and ignored.
   */
  private final BroadcastReceiver mFileUploadReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      if (bundle == null) {
        Log.e(TAG, "No extras found.");
        return;
      }

      UploadRequest uploadRequest = null;
      if (bundle.containsKey(
          "com.syvafen.android.service.FileUploadService.EXTRA_UPLOAD_FILE")) {
        uploadRequest = intent.getParcelableExtra(
            "com.syvafen.android.service.FileUploadService.EXTRA_UPLOAD_FILE");
      } else if (bundle.containsKey("PictureUploadRequestService.UPLOAD_FILE")) {
        uploadRequest = intent.getParcelableExtra("PictureUploadRequestService.UPLOAD_FILE");
      }

      if (uploadRequest == null) {
        Log.e(TAG, "No UploadRequest found.");
        return;
      }

      onUploadRequestChanged(uploadRequest);
    }
  };

  /**
   * Only the FAILED state is handled. The view check is needed because the broadcast can arrive
   * while the fragment has no view.
   */
  private void onUploadRequestChanged(UploadRequest uploadRequest) {
    switch (uploadRequest.getState()) {
      case FAILED:
        if (isAdded() && getView() != null) {
          Snackbar.make(getView(), R.string.alert_general_mobile_error_message,
              Snackbar.LENGTH_LONG).show();
        }
        break;
    }
  }

  /**
   * Rebuilds the copy from the widgets. Spinners are read by selected position and mapped to
   * codes; the two dates are left untouched because only the pickers set them.
   */
  protected void buildUser() {
    if (mEditableUser == null) return;

    mEditableUser.setFirstName(getText(mFirstNameView));
    mEditableUser.setLastName(getText(mLastNameView));

    //birthDate is set in onActivityResult

    mEditableUser.setBirthPlace(getText(mBirthPlaceView));
    mEditableUser.setPhoneCountry(mCountryManager.getPhoneCountryCode(mPhoneCountryView.getSelectedItemPosition()));
    mEditableUser.setPhoneNumberNational(getText(mPhoneNumberView));

    mEditableUser.setAddressLine1(getText(mAddressLine1View));
    mEditableUser.setAddressLine2(getText(mAddressLine2View));

    mEditableUser.setPostalCode(getText(mPostalCodeView));
    mEditableUser.setCity(getText(mCityView));
    mEditableUser.setCountry(mCountryManager.getCountryCode(mCountryView.getSelectedItemPosition()));

    mEditableUser.setLicenseNumber(getText(mLicenseNumberView));
    //licenseReleaseDate is set in onActivityResult

    mEditableUser.setLicenseCountry(mCountryManager.getCountryCode(mLicenseCountry.getSelectedItemPosition()));

    mEditableUser.setAboutMe(getText(mAboutMeView));
  }

  /**
   * For an incomplete profile, a save is blocked when setErrors(true) reports a missing field.
   * Otherwise the request subscription is tracked in mSubscriptions, and isUnsubscribed guards
   * both callbacks.
   */
  protected void updateUser(final User user) {
    if (mIsForIncompleteProfile && setErrors(true)) {
      Snackbar.make(getView(), R.string.alert_kyc_missing_field_alert_description,
          Snackbar.LENGTH_LONG).show();
      return;
    }

    showProgressFragment();

    mSubscriptions.add(mSessionManager.updateUser(user).subscribe(new SingleSubscriber<Response<Void>>() {
      @Override public void onSuccess(Response<Void> response) {
        if (isUnsubscribed()) return;
        hideProgressFragment();
        // On a successful response, the saved user is returned under BUNDLE_USER for getUser. A
        // response that is not successful goes to onUpdateError with a null error.
        if (response.isSuccessful()) {
          Intent data = new Intent();
          data.putExtra(BUNDLE_USER, user);
          getActivity().setResult(Activity.RESULT_OK, data);
          ((ProfileEditActivity) getActivity()).forceFinish();
        } else {
          onUpdateError(null);
        }
      }

      @Override public void onError(Throwable error) {
        if (isUnsubscribed()) return;
        hideProgressFragment();
        onUpdateError(error);
      }
    }));
  }

  /**
   * Returns true when any required field is empty, license fields included, even when the license
   * section is hidden. The flag passed on (!errors && setError) stays true only until the first
   * failure. For example, if the first name is set, the birth date is missing, the last name is
   * empty and setError is true, the first-name call gets true, the birth-date call gets true and
   * reports an error, and the last-name call gets false.
   */
  @Override protected boolean setErrors(boolean setError) {
    if (mEditableUser == null) return false;
    boolean errors =
        setError(mFirstNameView, TextUtils.isEmpty(mEditableUser.getFirstName()), setError);
    errors |= setError(mBirthDateView, mEditableUser.getBirthDate() == null, !errors && setError);
    errors |= setError(mLastNameView, TextUtils.isEmpty(mEditableUser.getLastName()), !errors && setError);

    errors |=
        setError(mBirthPlaceView, TextUtils.isEmpty(mEditableUser.getBirthPlace()), !errors && setError);

    errors |=
        setError(mPhoneCountryView, TextUtils.isEmpty(mEditableUser.getPhoneCountry()), !errors && setError);
    errors |= setError(mPhoneNumberView, TextUtils.isEmpty(mEditableUser.getPhoneNumberNational()),
        !errors && setError);

    errors |=
        setError(mAddressLine1View, TextUtils.isEmpty(mEditableUser.getAddressLine1()), !errors && setError);
    errors |=
        setError(mPostalCodeView, TextUtils.isEmpty(mEditableUser.getPostalCode()), !errors && setError);
    errors |= setError(mCityView, TextUtils.isEmpty(mEditableUser.getCity()), !errors && setError);
    errors |=
        setError(mCountryView, TextUtils.isEmpty(mEditableUser.getCountry()), !errors && setError);

    errors |= setError(mLicenseNumberView, TextUtils.isEmpty(mEditableUser.getLicenseNumber()),
        !errors && setError);
    errors |= setError(mLicenseReleaseDateView, mEditableUser.getLicenseReleaseDate() == null,
        !errors && setError);

    return errors;
  }

  /**
   * Opens a picker pre-filled with the current date. The request code sends the chosen date back
   * through onActivityResult.
   */
  @OnClick({
      R.id.birth_date_view, R.id.license_release_date_view,
  }) public void onDateClick(TextView view) {
    switch (view.getId()) {
      case R.id.birth_date_view:
        showDatePickerFragment(REQUEST_DATE_BIRTH, mEditableUser.getBirthDate());
        break;
      case R.id.license_release_date_view:
        showDatePickerFragment(REQUEST_LICENSE_DATE_RELEASE, mEditableUser.getLicenseReleaseDate());
        break;
    }
  }

  /**
   * Returns true when there are no unsaved changes, so the caller can close. Otherwise it shows
   * the save-changes prompt and returns false. buildUser runs first so unwatched fields count too.
   */
  public boolean finish() {
    buildUser();
    if (ObjectUtils.equals(mEditableUser, mUser)) {
      return true;
    } else {
      displayAlertSaveChanges();
      return false;
    }
  }
}
