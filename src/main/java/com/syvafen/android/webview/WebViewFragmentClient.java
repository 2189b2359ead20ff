/*
 * Connects a WebView's navigation and load events to the owning screen. URL decisions go to a
 * UrlLoadingProxy when one is set. Page start, finish and error events go to a
 * PageLoadingListener, but only while the activity is not finishing. mHasError is set by onError,
 * mutes later start and finish callbacks, and is cleared only by resetError. A null proxy,
 * listener or script simply skips that step.
 */
package com.syvafen.android.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of {@code fragment.WebViewFragment}: hands URL loading to a proxy (the
 * fragment), reports page start, finish and errors to a listener, and runs an optional script on
 * each finished page. A page that failed is reported as an error only, not as finished, until
 * {@link #resetError()} is called before the next load.
 */
public class WebViewFragmentClient extends WebViewClient {

    /**
     * Both onReceivedError callbacks report HTTP, even though their codes are WebViewClient ERROR_
     * values rather than HTTP statuses; only onReceivedSslError reports SSL.
     */
    public enum ErrorType {
        HTTP,
        SSL
    }

    public interface UrlLoadingProxy {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public interface PageLoadingListener {
        void onPageStarted(String url);

        void onPageFinished(String url);

        void onError(ErrorType errorType, int errorCode, String description);
    }

    private final Activity mActivity;
    private UrlLoadingProxy mUrlLoadingProxy;
    private PageLoadingListener mPageLoadingListener;
    private String mScript;
    private boolean mHasError;

    public WebViewFragmentClient(Activity activity) {
        mActivity = activity;
    }

    public void setUrlLoadingProxy(UrlLoadingProxy urlLoadingProxy) {
        mUrlLoadingProxy = urlLoadingProxy;
    }

    public void setPageLoadingListener(PageLoadingListener pageLoadingListener) {
        mPageLoadingListener = pageLoadingListener;
    }

    public void setScript(String script) {
        mScript = script;
    }

    public void resetError() {
        mHasError = false;
    }

    /**
     * Callbacks can still arrive while the activity is finishing. This check keeps the listener
     * calls and the script from running then.
     */
    private boolean isActive() {
        return mActivity != null && !mActivity.isFinishing();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mUrlLoadingProxy != null) {
            return mUrlLoadingProxy.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request form is reduced to its URL string, so both overloads reach the proxy through
        // the same call.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Once an error is flagged, the start of any later load is not reported until resetError
        // is called.
        if (mPageLoadingListener != null && isActive() && !mHasError) {
            mPageLoadingListener.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The script runs before the listener hears of the finish. evaluateJavascript's null
        // callback discards the script's result.
        if (mHasError || !isActive()) {
            return;
        }
        if (mScript != null) {
            view.evaluateJavascript(mScript, null);
        }
        if (mPageLoadingListener != null) {
            mPageLoadingListener.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every error from this overload is treated as a page error, whatever resource it
        // concerns.
        onError(ErrorType.HTTP, errorCode, description);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors of sub-resources (images, scripts) leave the page itself usable.
        if (request.isForMainFrame()) {
            onError(ErrorType.HTTP, error.getErrorCode(), String.valueOf(error.getDescription()));
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel stops the load rather than going on with the failed certificate. The primary
        // error code and the error's text go to the listener.
        handler.cancel();
        onError(ErrorType.SSL, error.getPrimaryError(), error.toString());
    }

    private void onError(ErrorType errorType, int errorCode, String description) {
        // The flag is set even when there is no listener or the activity is finishing, so this
        // page's finish is still held back.
        mHasError = true;
        if (mPageLoadingListener != null && isActive()) {
            mPageLoadingListener.onError(errorType, errorCode, description);
        }
    }
}
