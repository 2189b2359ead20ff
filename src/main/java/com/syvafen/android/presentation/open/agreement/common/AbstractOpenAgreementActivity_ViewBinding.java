/*
 * Binds the activity's view fields from a root view and clears them again. The fragment container,
 * progress view and error view are required lookups. The Play services stub, summary and button
 * are optional and may be left null, and the panel is read with a plain findViewById, so it is
 * null when the stub has not been inflated.
 */
package com.syvafen.android.presentation.open.agreement.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;

public class AbstractOpenAgreementActivity_ViewBinding implements Unbinder {
  private AbstractOpenAgreementActivity target;

  public AbstractOpenAgreementActivity_ViewBinding(AbstractOpenAgreementActivity target,
      View source) {
    this.target = target;

    target.mFragmentContent = Utils.findRequiredViewAsType(source, R.id.content_fragment, "field 'mFragmentContent'", ViewGroup.class);
    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.view_error, "field 'mErrorView'", ErrorView.class);
    target.mGooglePlayViewStub = Utils.findOptionalViewAsType(source, R.id.layout_google_play_services_view_stub, "field 'mGooglePlayViewStub'", ViewStub.class);
    target.mGooglePlayView = source.findViewById(R.id.layout_google_play_services);
    target.mGooglePlayViewSummary = Utils.findOptionalViewAsType(source, R.id.layout_google_play_services_summary, "field 'mGooglePlayViewSummary'", TextView.class);
    target.mGooglePlayViewButton = Utils.findOptionalViewAsType(source, R.id.google_play_services_button, "field 'mGooglePlayViewButton'", Button.class);
  }

  @Override
  public void unbind() {
    AbstractOpenAgreementActivity target = this.target;
    // Nulling target before clearing the fields makes a second unbind throw instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be released while the activity object lives on.
    target.mFragmentContent = null;
    target.mProgressView = null;
    target.mErrorView = null;
    target.mGooglePlayViewStub = null;
    target.mGooglePlayView = null;
    target.mGooglePlayViewSummary = null;
    target.mGooglePlayViewButton = null;
  }
}
