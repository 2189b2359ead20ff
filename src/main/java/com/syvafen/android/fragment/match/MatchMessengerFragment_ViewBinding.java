/*
 * Connects MatchMessengerFragment to its inflated layout. The constructor finds each required view
 * by id, stores it in the fragment's bound fields, and routes clicks on the send view to
 * onSendClick. unbind reverses this by nulling those fields and detaching the click listener, and
 * it may be called only once.
 */
package com.syvafen.android.fragment.match;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.RentalHeaderView;

public class MatchMessengerFragment_ViewBinding implements Unbinder {
  private MatchMessengerFragment target;

  /**
   * Kept here, apart from the fragment field, so unbind can still remove the click listener after
   * the fragment's fields are cleared.
   */
  private View messageSendClickView;

  public MatchMessengerFragment_ViewBinding(MatchMessengerFragment target, View source) {
    this.target = target;

    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error, "field 'mErrorView'", ErrorView.class);
    target.mMessagesView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mMessagesView'", RecyclerView.class);
    target.mRentalHeaderView = Utils.findRequiredViewAsType(source, R.id.rentalHeaderView, "field 'mRentalHeaderView'", RentalHeaderView.class);
    target.mMessageWriteView = Utils.findRequiredView(source, R.id.message_WriteView, "field 'mMessageWriteView'");
    target.mMessageWriteEditView = Utils.findRequiredViewAsType(source, R.id.message_WriteEditView, "field 'mMessageWriteEditView'", EditText.class);
    // This view serves both as a field and as the click source. A required view missing from the
    // layout makes this lookup throw.
    View view = Utils.findRequiredView(source, R.id.message_SendView, "field 'mMessageSendView' and method 'onSendClick'");
    target.mMessageSendView = view;
    messageSendClickView = view;
    // The debouncing listener drops rapid repeat taps before they reach onSendClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.mMessageProgressView = Utils.findRequiredView(source, R.id.message_ProgressView, "field 'mMessageProgressView'");
  }

  @Override
  public void unbind() {
    MatchMessengerFragment target = this.target;
    // Calling unbind a second time is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mErrorView = null;
    target.mMessagesView = null;
    target.mRentalHeaderView = null;
    target.mMessageWriteView = null;
    target.mMessageWriteEditView = null;
    target.mMessageSendView = null;
    target.mMessageProgressView = null;

    messageSendClickView.setOnClickListener(null);
    messageSendClickView = null;
  }
}
