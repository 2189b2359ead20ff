/*
 * Footer for lists that load more items; it shows either a progress indicator or an error view,
 * both taken from a layout inflated in the constructor (card or plain, depending on isCard).
 * Callers switch states with setLoading, setError and stopLoading. The error action listener has
 * to be set before setError, because it reaches the error view only when bindError is called.
 */
package com.syvafen.android.view.order;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.presentation.common.ErrorView;

public class ErrorLoadingFooterView extends FrameLayout {

    protected ErrorView mFooterErrorView;
    protected View mFooterProgressView;
    private OnClickListener onErrorActionClickListener;

    public ErrorLoadingFooterView(Context context) {
        this(context, false);
    }

    public ErrorLoadingFooterView(Context context, boolean isCard) {
        super(context, null);

        // Inflating with this as root attaches the layout's views to the footer, so the
        // findViewById calls below can find them.
        inflate(context, isCard ? R.layout.list_footer_infinite_card : R.layout.list_footer_infinite, this);
        mFooterErrorView = findViewById(R.id.error_view);
        mFooterProgressView = findViewById(android.R.id.progress);
    }

    public void setError(Throwable error) {
        mFooterErrorView.bindError(error, onErrorActionClickListener);
        mFooterErrorView.setVisibility(VISIBLE);
        mFooterProgressView.setVisibility(INVISIBLE);

        // A null error still binds and shows the inner error view, but the whole footer turns
        // INVISIBLE, keeping its space in the layout.
        if (error != null) {
            setVisibility(VISIBLE);
        } else {
            // hide the footer
            setVisibility(INVISIBLE);
        }
    }

    public void setLoading() {
        mFooterProgressView.setVisibility(VISIBLE);
        mFooterErrorView.setVisibility(INVISIBLE);
    }

    /**
     * Only the progress view is hidden; the error view keeps whatever visibility it had before.
     */
    public void stopLoading() {
        mFooterProgressView.setVisibility(INVISIBLE);
    }

    public boolean hasError() {
        return mFooterErrorView.hasError();
    }

    public void setOnErrorActionClickListener(OnClickListener onErrorActionClickListener) {
        this.onErrorActionClickListener = onErrorActionClickListener;
    }

}
