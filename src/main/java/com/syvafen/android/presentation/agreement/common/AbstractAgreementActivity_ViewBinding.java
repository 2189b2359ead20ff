/*
 * Looks up the activity's content container, progress, error and Google Play warning views from
 * the given root and stores them in the activity's fields; unbind nulls the same seven fields and
 * can be called only once.
 */
package com.syvafen.android.presentation.agreement.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;

public class AbstractAgreementActivity_ViewBinding implements Unbinder {
  private AbstractAgreementActivity target;

  public AbstractAgreementActivity_ViewBinding(AbstractAgreementActivity target, View source) {
    this.target = target;

    // Required lookups throw with the quoted field description if the id is missing or the view is
    // not of the given type, so a layout lacking any of these fails at construction.
    target.mFragmentContent = Utils.findRequiredViewAsType(source, R.id.fragment_content, "field 'mFragmentContent'", ViewGroup.class);
    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mGooglePlayViewStub = Utils.findRequiredViewAsType(source, R.id.google_play_warning_stub, "field 'mGooglePlayViewStub'", ViewStub.class);
    // Plain findViewById returns null instead of throwing when the id is absent, and the two
    // optional lookups below behave the same way, so these three fields may be null.
    target.mGooglePlayView = source.findViewById(R.id.google_play_warning);
    target.mGooglePlayViewSummary = Utils.findOptionalViewAsType(source, R.id.google_play_summary, "field 'mGooglePlayViewSummary'", TextView.class);
    target.mGooglePlayViewButton = Utils.findOptionalViewAsType(source, R.id.update_google_play, "field 'mGooglePlayViewButton'", Button.class);
  }

  @Override
  public void unbind() {
    AbstractAgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFragmentContent = null;
    target.mProgressView = null;
    target.mErrorView = null;
    target.mGooglePlayViewStub = null;
    target.mGooglePlayView = null;
    target.mGooglePlayViewSummary = null;
    target.mGooglePlayViewButton = null;
  }
}
