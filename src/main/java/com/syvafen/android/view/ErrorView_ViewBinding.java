/*
 * The ButterKnife binding for ErrorView: the constructor fills its three view fields from the
 * source tree, and unbind() clears them.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ErrorView_ViewBinding implements Unbinder {
    private ErrorView target;

    public ErrorView_ViewBinding(ErrorView target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has the wrong type, so the inflated
        // layout must contain all three views.
        target.mTextView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'mTextView'", TextView.class);
        target.mErrorCodeView = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'mErrorCodeView'", TextView.class);
        target.mActionButton = Utils.findRequiredViewAsType(source, android.R.id.button1, "field 'mActionButton'", Button.class);
    }

    @Override
    public void unbind() {
        ErrorView target = this.target;
        // A second unbind call throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
        target.mErrorCodeView = null;
        target.mActionButton = null;
    }
}
