/*
 * Wires the views of a profile edit layout into a ProfileEditFragment's fields and clears them
 * again. The constructor first lets AbstractProfileFragment_ViewBinding bind its own views. It
 * then looks up each required view by id, stores it on the target, and hooks the birth date and
 * license release date fields to the shared onDateClick handler. unbind works in the opposite
 * order: it nulls this class's fields and listeners, then hands off to the parent, and may run
 * only once per binding.
 */
package com.syvafen.android.fragment.session;

import com.google.android.material.textfield.TextInputEditText;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.ProfileAvatarView;

public class ProfileEditFragment_ViewBinding extends AbstractProfileFragment_ViewBinding {
  /**
   * Set in the constructor and nulled by unbind; a null value marks a binding that has already
   * been cleared.
   */
  private ProfileEditFragment target;

  /**
   * These views are kept only so unbind can detach their click listeners; the target holds its own
   * typed references to the same views.
   */
  private View birthDateClickedView;
  private View licenseReleaseDateClickedView;

  /**
   * Every lookup here is required, so a missing id or a view of the wrong class throws an
   * IllegalStateException whose message includes the quoted field or method description.
   */
  public ProfileEditFragment_ViewBinding(final ProfileEditFragment target, View source) {
    // The parent binds first, so its fields on the target are ready before this class adds its
    // own.
    super(target, source);

    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollView'", ScrollView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    // No type is given, so the progress indicator is stored as a plain View.
    target.mProgress = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgress'");
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'mAvatarView'", ProfileAvatarView.class);
    target.mFirstNameView = Utils.findRequiredViewAsType(source, R.id.firstname_view, "field 'mFirstNameView'", TextInputEditText.class);
    target.mLastNameView = Utils.findRequiredViewAsType(source, R.id.lastname_view, "field 'mLastNameView'", TextInputEditText.class);
    // One lookup serves both the field and the click handler, and the view is then cast to
    // TextView for the field.
    view = Utils.findRequiredView(source, R.id.birth_date_view, "field 'mBirthDateView' and method 'onDateClick'");
    target.mBirthDateView = Utils.castView(view, R.id.birth_date_view, "field 'mBirthDateView'", TextView.class);
    birthDateClickedView = view;
    // The debouncing listener drops rapid repeat clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is cast and passed on, so onDateClick receives whichever of the two
        // date fields was tapped, since both route here.
        target.onDateClick(Utils.castParam(clicked, "doClick", 0, "onDateClick", 0, TextView.class));
      }
    });
    target.mBirthPlaceView = Utils.findRequiredViewAsType(source, R.id.birth_place_view, "field 'mBirthPlaceView'", TextInputEditText.class);
    target.mPhoneCountryView = Utils.findRequiredViewAsType(source, R.id.phone_country_view, "field 'mPhoneCountryView'", Spinner.class);
    target.mPhoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number_view, "field 'mPhoneNumberView'", TextInputEditText.class);
    target.mAddressLine1View = Utils.findRequiredViewAsType(source, R.id.address_line1_view, "field 'mAddressLine1View'", TextInputEditText.class);
    target.mAddressLine2View = Utils.findRequiredViewAsType(source, R.id.address_line2_view, "field 'mAddressLine2View'", TextInputEditText.class);
    target.mPostalCodeView = Utils.findRequiredViewAsType(source, R.id.postal_code_view, "field 'mPostalCodeView'", TextInputEditText.class);
    target.mCityView = Utils.findRequiredViewAsType(source, R.id.city_view, "field 'mCityView'", TextInputEditText.class);
    target.mCountryView = Utils.findRequiredViewAsType(source, R.id.country_view, "field 'mCountryView'", Spinner.class);
    target.mLicenseNumberView = Utils.findRequiredViewAsType(source, R.id.license_number_view, "field 'mLicenseNumberView'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.license_release_date_view, "field 'mLicenseReleaseDateView' and method 'onDateClick'");
    target.mLicenseReleaseDateView = Utils.castView(view, R.id.license_release_date_view, "field 'mLicenseReleaseDateView'", TextView.class);
    licenseReleaseDateClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDateClick(Utils.castParam(clicked, "doClick", 0, "onDateClick", 0, TextView.class));
      }
    });
    target.mLicenseCountry = Utils.findRequiredViewAsType(source, R.id.license_country_view, "field 'mLicenseCountry'", Spinner.class);
    target.mLicenseLayout = Utils.findRequiredViewAsType(source, R.id.license_layout, "field 'mLicenseLayout'", LinearLayout.class);
    target.mLicenseSubtitle = Utils.findRequiredViewAsType(source, R.id.license_subtitle_view, "field 'mLicenseSubtitle'", TextView.class);
    target.mAboutMeView = Utils.findRequiredViewAsType(source, R.id.about_me_view, "field 'mAboutMeView'", EditText.class);
  }

  @Override
  public void unbind() {
    ProfileEditFragment target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding counts as spent even if a later step throws.
    this.target = null;

    target.mScrollView = null;
    target.mErrorView = null;
    target.mProgress = null;
    target.mAvatarView = null;
    target.mFirstNameView = null;
    target.mLastNameView = null;
    target.mBirthDateView = null;
    target.mBirthPlaceView = null;
    target.mPhoneCountryView = null;
    target.mPhoneNumberView = null;
    target.mAddressLine1View = null;
    target.mAddressLine2View = null;
    target.mPostalCodeView = null;
    target.mCityView = null;
    target.mCountryView = null;
    target.mLicenseNumberView = null;
    target.mLicenseReleaseDateView = null;
    target.mLicenseCountry = null;
    target.mLicenseLayout = null;
    target.mLicenseSubtitle = null;
    target.mAboutMeView = null;

    // Each anonymous listener holds the fragment, so removing it stops a view that outlives the
    // fragment from keeping it reachable.
    birthDateClickedView.setOnClickListener(null);
    birthDateClickedView = null;
    licenseReleaseDateClickedView.setOnClickListener(null);
    licenseReleaseDateClickedView = null;

    // The parent clears its own fields last, the reverse of the constructor order.
    super.unbind();
  }
}
