/*
 * Link span that keeps URLSpan's link colour but turns off the underline, and sends clicks through
 * Router rather than the default URL handling. An optional callback runs after each click has been
 * routed.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.syvafen.android.router.Router;

/**
 * This class allow to clean the url underline
 */
public class URLSpanNoUnderline extends URLSpan {

    private URLSpanCallBack mURLSpanCallBack;

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {

        final Context context = widget.getContext();

        // The lambda given to Router opens any path it receives through Router.open.
        Router.open(context, getURL(), null,
                (path) -> Router.open(context, path),
                null
        );

        // The callback is optional and runs after routing has been started.
        if (mURLSpanCallBack != null) {
            mURLSpanCallBack.onURLClick();
        }
    }

    public void setURLSpanCallBack(URLSpanCallBack urlSpanCallBack) {
        mURLSpanCallBack = urlSpanCallBack;
    }

    public interface URLSpanCallBack {
        void onURLClick();
    }
}
