/*
 * View binding for AuthenticatedWebViewFragment. The parent binding runs first, then the
 * constructor looks up six required views in the source layout and assigns them to the fragment's
 * fields. A missing view makes the lookup throw. unbind nulls these fields before delegating to
 * the parent's unbind.
 */
package com.syvafen.android.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.syvafen.android.R;

public class AuthenticatedWebViewFragment_ViewBinding extends WebViewFragment_ViewBinding {
    private AuthenticatedWebViewFragment target;

    public AuthenticatedWebViewFragment_ViewBinding(AuthenticatedWebViewFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mContent = Utils.findRequiredView(source, android.R.id.content, "field 'mContent'");
        target.mEmptyState = Utils.findRequiredView(source, android.R.id.empty, "field 'mEmptyState'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'mTitle'", TextView.class);
        target.mProgressCenter = Utils.findRequiredView(source, R.id.progress_center, "field 'mProgressCenter'");
        target.mProgressTop = Utils.findRequiredView(source, R.id.progress_top, "field 'mProgressTop'");
        target.mFooter = Utils.findRequiredViewAsType(source, R.id.layout_footer, "field 'mFooter'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        AuthenticatedWebViewFragment target = this.target;
        // target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mContent = null;
        target.mEmptyState = null;
        target.mTitle = null;
        target.mProgressCenter = null;
        target.mProgressTop = null;
        target.mFooter = null;

        // Parent fields are cleared last, the reverse of the constructor, where the parent binds
        // first.
        super.unbind();
    }
}
