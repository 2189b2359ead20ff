/*
 * ButterKnife binding for LicenseEditFragment, layered on the base binding. The base constructor
 * fills the inherited fields, then this one fills the fragment's own fields, including its
 * same-named scroll, error and progress views. It also wires the release-date view's click to
 * onDateClick.
 */
package com.syvafen.android.fragment.session;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;

public class LicenseEditFragment_ViewBinding extends AbstractProfileFragment_ViewBinding {
    private LicenseEditFragment target;

    private View view2131362310;

    public LicenseEditFragment_ViewBinding(final LicenseEditFragment target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // These assign the subclass fields of the same names, which hide the ones the base binding
        // already set.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_container, "field 'mScrollView'", ScrollView.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error, "field 'mErrorView'", ErrorView.class);
        target.mProgress = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgress'");
        target.mLicenseNumberView = Utils.findRequiredViewAsType(source, R.id.license_number, "field 'mLicenseNumberView'", EditText.class);
        // One lookup serves both the field and the click handler, and the view is kept so unbind
        // can detach the listener.
        view = Utils.findRequiredView(source, R.id.license_release_date, "field 'mLicenseReleaseDateView' and method 'onDateClick'");
        target.mLicenseReleaseDateView = Utils.castView(view, R.id.license_release_date, "field 'mLicenseReleaseDateView'", TextView.class);
        view2131362310 = view;
        // ButterKnife's debouncing listener filters rapid repeated clicks, so a quick double tap
        // does not open two pickers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDateClick();
            }
        });
        target.mLicenseCountry = Utils.findRequiredViewAsType(source, R.id.license_country, "field 'mLicenseCountry'", Spinner.class);
    }

    @Override
    public void unbind() {
        // Clears this class's fields and listener before super.unbind clears the inherited ones; a
        // second call throws at the target check.
        LicenseEditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScrollView = null;
        target.mErrorView = null;
        target.mProgress = null;
        target.mLicenseNumberView = null;
        target.mLicenseReleaseDateView = null;
        target.mLicenseCountry = null;

        view2131362310.setOnClickListener(null);
        view2131362310 = null;
        super.unbind();
    }
}
