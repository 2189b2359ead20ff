/*
 * Passes a page's file-input requests on to a FileChooserListener. They come either through the
 * newer onShowFileChooser callback, which delivers a Uri array, or through the older
 * openFileChooser one, which delivers a single Uri; each reaches the matching listener overload.
 */
package com.syvafen.android.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The WebChromeClient of {@code fragment.WebViewFragment}: hands the page's file inputs to a
 * listener (the fragment opens the camera or gallery chooser).
 */
public class WebViewFragmentChromeClient extends WebChromeClient {

    public interface FileChooserListener {
        boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);

        void onShowFileChooser(ValueCallback<Uri> filePathCallback);
    }

    private final Activity mActivity;
    private final FileChooserListener mFileChooserListener;

    public WebViewFragmentChromeClient(Activity activity, FileChooserListener fileChooserListener) {
        mActivity = activity;
        mFileChooserListener = fileChooserListener;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning false tells WebView that no chooser was shown, so the callback is not used.
        // Otherwise the listener's own answer is passed on unchanged.
        if (mFileChooserListener == null || mActivity == null || mActivity.isFinishing()) {
            return false;
        }
        return mFileChooserListener.onShowFileChooser(filePathCallback, fileChooserParams);
    }

    /**
     * File inputs of WebViews before Android 5.0 (the hidden openFileChooser callback).
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        if (mFileChooserListener != null) {
            mFileChooserListener.onShowFileChooser(filePathCallback);
        } else {
            // Answering null ends the page's pending request with no file, so the input is not
            // left waiting. This path does not check whether the activity is finishing.
            filePathCallback.onReceiveValue(null);
        }
    }
}
