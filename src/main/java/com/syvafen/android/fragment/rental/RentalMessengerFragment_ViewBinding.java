/*
 * Wires a RentalMessengerFragment to its inflated layout. The constructor finds each required
 * view, stores it in the matching fragment field and attaches a click listener to the send wrapper
 * that calls onSendClick. unbind undoes this, nulling the fields and removing the listener; it may
 * run only once.
 */
package com.syvafen.android.fragment.rental;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;

public class RentalMessengerFragment_ViewBinding implements Unbinder {
  private RentalMessengerFragment target;

  /**
   * Kept apart from the fragment field so unbind can still remove the click listener after the
   * fragment's references are cleared.
   */
  private View mMessageSendClickView;

  public RentalMessengerFragment_ViewBinding(final RentalMessengerFragment target, View source) {
    this.target = target;

    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorView'", ErrorView.class);
    target.mMessagesView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mMessagesView'", RecyclerView.class);
    target.mMessageWriteView = Utils.findRequiredView(source, R.id.message_area, "field 'mMessageWriteView'");
    target.mMessageWriteEditView = Utils.findRequiredViewAsType(source, R.id.message_edit, "field 'mMessageWriteEditView'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.message_send_wrapper, "field 'mMessageSendView' and method 'onSendClick'");
    target.mMessageSendView = view;
    mMessageSendClickView = view;
    // The debouncing listener drops repeat clicks that arrive while an earlier click is still
    // being handled, so a double tap does not call onSendClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.mMessageProgressView = Utils.findRequiredView(source, R.id.message_progress_wrapper, "field 'mMessageProgressView'");
  }

  @Override
  public void unbind() {
    RentalMessengerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mErrorView = null;
    target.mMessagesView = null;
    target.mMessageWriteView = null;
    target.mMessageWriteEditView = null;
    target.mMessageSendView = null;
    target.mMessageProgressView = null;

    // Removing the listener drops its reference to the fragment, so the view no longer keeps the
    // fragment reachable.
    mMessageSendClickView.setOnClickListener(null);
    mMessageSendClickView = null;
  }
}
