/*
 * Hosts one web page in a fragment and decides, for each link the page follows, whether to load it
 * in place, pass it to another screen or app, or turn it into a native dialog. Once the view
 * exists, onWebViewCreated wires a client whose page callbacks switch between a centered spinner,
 * a top progress bar, the page and an error view, then loads getUrl() if the fragment has focus.
 * Before each load, cookies for the URL's host are written and a supported-features header is
 * sent. File inputs on the page go through a camera permission request and a camera-or-gallery
 * chooser. onActivityResult then hands the picked image back to the page's pending callback.
 */
package com.syvafen.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.OneTimeTokenActivity;
import com.syvafen.android.activity.session.SignUpActivity;
import com.syvafen.android.config.SupportedFeatures;
import com.syvafen.android.data.network.EndpointManager;
import com.syvafen.android.data.repository.AnonymousIdRepository;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.domain.common.PermissionUtils;
import com.syvafen.android.helper.SharedProviderHelper;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.presentation.common.ErrorView;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.utils.URLUtils;
import com.syvafen.android.webview.WebViewFragmentChromeClient;
import com.syvafen.android.webview.WebViewFragmentClient;
import com.raltatia.cobalt.model.FlashItem;
import com.raltatia.cobalt.presentation.view.FlashView;
import com.raltatia.router.HybridDialogCallback;
import com.raltatia.router.Router;
import com.raltatia.timber.Timber;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WebViewFragment extends BaseFragment implements WebViewFragmentClient.UrlLoadingProxy, Focusable {

    /**
     * Path patterns the app recognises in web URLs, each compiled once when the enum loads.
     * Example: "/dashboard/rentals/42" matches RENTAL_SHOW with group 2 = "42".
     */
    public enum RegexPatternType {
        /**
         * With matches() only the exact text "/" fits, so this is tested against a path, not a
         * full URL.
         */
        SEARCH_FORM("/$"),
        /** A user's public profile; the router opens it with the last path segment as the id. */
        USER_SHOW("(/users/([0-9]+))$"),
        MATCH_SHOW_OWNER("(/dashboard/matches/([0-9]+)/show_owner)$"),
        MATCH_SHOW_DRIVER("(/dashboard/matches/([0-9]+)/show_driver)$"),
        CAR_INDEX("(/dashboard/cars)$"),
        REFERRAL("(/dashboard/referral)$"),
        CAR_DASHBOARD("(/dashboard/cars/([0-9]+))$"),
        CAR_CALENDAR_SHOW("(/dashboard/cars/([0-9]+)/calendar)$"),
        /**
         * "/dashboard/rentals/42/agreement" fits both AGREEMENT_SHOW and
         * RENTAL_SHOW_SECONDARY_ACTION. A caller testing several constants gets the first one it
         * tries.
         */
        RENTAL_INDEX("(/dashboard/rentals)$"),
        RENTAL_SHOW("(/dashboard/rentals/([0-9]+))$"),
        /** The rental's agreement; group 2 is the rental id. */
        AGREEMENT_SHOW("(/dashboard/rentals/([0-9]+))/agreement$"),
        /** A rental's price adjustment (AdjustmentShowFragment's page); group 2 is the rental id, group 3 the adjustment id. */
        ADJUSTMENT_SHOW("(/dashboard/rentals/([0-9]+))/adjustment/edits/([0-9]+)$"),
        /** Any other page under a rental (as Routes.rentalShowSecondaryAction); group 2 is the rental id. */
        RENTAL_SHOW_SECONDARY_ACTION("(/dashboard/rentals/([0-9]+))/.*"),
        /**
         * Has no $, so it is meant for lookingAt (see shouldOverrideUrlLoading);
         * with matches() the URL would have to end right after the slash.
         */
        OPEN("https?://([^/?#@]*\\.)?open\\.drivy\\.com\\/"),
        /**
         * Has no $, but matches() still needs the whole text to fit, so a trailing query or path
         * fails here.
         */
        ORDER_CONFIRM_REFUSAL("(/dashboard/orders/([0-9]+))/confirm_driver_refusal"),
        ORDER_CONFIRM_CANCELLATION("(/dashboard/orders/([0-9]+))/confirm_cancellation"),
        PICKS_BOOKING_NEW("(/picks/([0-9]+)/booking/new)$"),
        MATCHES_BOOKING_NEW("(/matches/([0-9]+)/booking/new)$"),
        PICKS_BOOKING_OPTIONS_DISTANCE_PLAN("(/picks/([0-9]+)/booking/options/distance_plan)$"),
        MATCHES_BOOKING_OPTIONS_DISTANCE_PLAN("(/matches/([0-9]+)/booking/options/distance_plan)$"),
        PICKS_BOOKING_PAYMENT_SOURCE_FOR_PRICING("(/picks/([0-9]+)/booking/payment_source_for_pricing/new)$"),
        MATCHES_BOOKING_PAYMENT_SOURCE_FOR_PRICING("(/matches/([0-9]+)/booking/payment_source_for_pricing/new)$"),
        /**
         * The optional group lets "/profile_verifications/new?step=2" match as well as the bare
         * path.
         */
        PROFILE_VERIFICATION("/profile_verifications/new(\\?.*)?$"),
        PROFILE_VERIFICATION_STATUS("/profile_verifications/([0-9]+)/status(\\?.*)?$");

        private final Pattern mPattern;

        RegexPatternType(String regex) {
            mPattern = Pattern.compile(regex);
        }

        /**
         * Returns a fresh matcher, so the caller picks the mode. shouldOverrideUrlLoading uses
         * lookingAt, which needs only a prefix match.
         */
        @Deprecated
        public Matcher matcher(CharSequence matchText) {
            return mPattern.matcher(matchText);
        }

        /**
         * Builds a throwaway Matcher for a single test. Callers checking many constants can pass
         * one Matcher to the overload below instead.
         */
        public boolean matches(String text) {
            // using a dummy Pattern allows to use a different "usePattern" Pattern
            final Matcher matcher = Pattern.compile("").matcher("");
            return matches(text, matcher);
        }

        /**
         * Swaps this constant's pattern into the shared matcher and resets it on the text.
         * matches() then requires the whole text to fit, not just a prefix. The matcher keeps this
         * pattern and its groups afterwards, so a caller can read group(2) right after a true
         * result.
         */
        public boolean matches(String text, Matcher matcher) {
            matcher.usePattern(mPattern).reset(text);
            return matcher.matches();
        }

    } // Enum class

    /**
     * Paths of the app's own "syvafen://dashboard" links that rental pages hold (as their Routes):
     * the car and a user of a rental, the open agreement and the car's location.
     */
    public enum SyvafenSchemeRegex {
        CAR_SHOW_FROM_RENTAL("/rentals/([0-9]+)/car/([0-9]+)$"),
        USER_SHOW_FROM_RENTAL("/rentals/([0-9]+)/user/([0-9]+)$"),
        OPEN_AGREEMENT("/rentals/([0-9]+)/open/agreement$"),
        OPEN_CAR_LOCATION("/rentals/([0-9]+)/open/car/location$");

        private final Pattern mPattern;

        SyvafenSchemeRegex(String regex) {
            mPattern = Pattern.compile(regex);
        }

        /**
         * Same shared-matcher technique as RegexPatternType.matches. Example: "/rentals/42/car/7"
         * matches CAR_SHOW_FROM_RENTAL with groups "42" and "7".
         */
        public boolean matches(String text, Matcher matcher) {
            matcher.usePattern(mPattern).reset(text);
            return matcher.matches();
        }
    }

    /**
     * Request code for the camera permission prompt, handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CAMERA = 2001;

    /**
     * Request code for the image chooser, handled in onActivityResult.
     */
    private static final int REQUEST_CODE_GALLERY = 2002;

    private SessionManager mSessionManager;

    protected View mProgressCenter, mProgressTop;

    protected WebView mWebView;

    protected ErrorView mErrorView;

    /**
     * True until the first onPageFinished. While true, a load hides the page behind the centered
     * spinner; afterwards only the top bar shows. resetWebViewState and hideWebView set it back to
     * true.
     */
    private boolean mFirstLoading = true;

    /**
     * When false, setCookies never sends the auth token, even for a logged-in user.
     */
    private final boolean mNeedAuthentication;

    private String mSyvafenAnonymousId;

    /**
     * Built in onWebViewCreated and sent with loadUrl. It stays null until the view exists.
     */
    private HashMap<String, String> mWebViewHeaders;

    /**
     * URL prefix whose links are opened through OneTimeTokenActivity instead of in this view.
     */
    private String mLocalizedSchemeHost;

    /**
     * Read when the WebView is created and by setBackNavigationEnabled, so it can be set before
     * the view exists.
     */
    private boolean mBackNavigationEnabled = true;

    /**
     * The URL of the last openUrl call, recorded even if the view was not ready. reload compares
     * against it.
     */
    private String mLastUrlLoaded;

    /**
     * Set only after both clients are attached, so openUrl will not load into an unconfigured
     * WebView.
     */
    private boolean mIsWebViewReady;

    /**
     * Handed to the page client, which may apply it to loaded pages. It is null when the public
     * constructor is used.
     */
    private final String mScript;

    private WebViewFragmentClient mWebViewClient;

    /**
     * Pending callback from the old single-file chooser API. It is cleared once it has received a
     * value.
     */
    private ValueCallback<Uri> mFilePathCallback;

    /**
     * Pending callback from the array-based chooser API, cleared the same way.
     */
    private ValueCallback<Uri[]> mFileArrayPathCallback;

    /**
     * Temp file the camera writes into. It is created on demand, reused while set, and cleared
     * after each chooser result.
     */
    private File mInputFile;

    private SharedProviderHelper mSharedProviderHelper;

    /**
     * Starts true, so a fragment shown directly loads its page as soon as its view is created.
     */
    private boolean mHasFocus = true;

    /**
     * Only key-down is consumed, and only when the page has history. At the first page it returns
     * false, so back falls through to the activity.
     */
    private final View.OnKeyListener mBackListener = (v, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            WebView webView = (WebView) v;
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    };

    /**
     * View and layout cycle management
     */

    WebViewFragment(boolean needAuthentication, String script) {
        // Package-private so that only classes in this package can supply a script.
        mNeedAuthentication = needAuthentication;
        mScript = script;
    }

    public WebViewFragment(boolean needAuthentication) {
        this(needAuthentication, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requireContext() calls here need the fragment to be attached.
        super.onCreate(savedInstanceState);
        mLocalizedSchemeHost = URLUtils.getGetaroundUrl();
        mSessionManager = SessionManager.getInstance();
        mSharedProviderHelper = new SharedProviderHelper(requireContext());

        final AnonymousIdRepository repository = new AnonymousIdRepository(requireContext());
        // Read once per fragment creation and sent as a cookie on every load.
        mSyvafenAnonymousId = repository.getAnonymousId();
    }

    /**
     * Read on every openUrl and reload, so a subclass can change it between loads; reload then
     * performs a full open.
     */
    protected abstract String getUrl();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must provide all four ids. Later code calls these views without null checks,
        // except for mWebView in a few places.
        mWebView = ((WebView) view.findViewById(R.id.webview));
        mProgressCenter = view.findViewById(R.id.progress_center);
        mProgressTop = view.findViewById(R.id.progress_top);
        mErrorView = (ErrorView) view.findViewById(R.id.error_view);
        onWebViewCreated();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
        }
        super.onDestroyView();
    }

    private void onWebViewCreated() {
        Timber.v("onWebViewCreated");
        mWebViewHeaders = new HashMap<>();
        mWebViewHeaders.put("Getaround-Supported-Features", SupportedFeatures.getSupportedFeatures());

        // The chrome client routes page file inputs to mFileChooserListener.
        final WebViewFragmentChromeClient webChromeClient = new WebViewFragmentChromeClient(getActivity(), mFileChooserListener);

        // Any client returned by createWebViewClient gets the proxy, listener and script set here.
        // An override only has to construct one.
        mWebViewClient = createWebViewClient();
        mWebViewClient.setUrlLoadingProxy(this);
        mWebViewClient.setPageLoadingListener(mPageLoadingListener);
        mWebViewClient.setScript(mScript);

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Applies any setBackNavigationEnabled value that was set before the view existed.
        mWebView.setOnKeyListener(mBackNavigationEnabled ? mBackListener : null);

        mIsWebViewReady = true;

        // An unfocused fragment creates its view without loading. onFocus only sets the flag, so
        // the page loads on a later openUrl or reload.
        if (hasFocus()) {
            openUrl();
        }
    }

    /**
     * Called from onPageFinished before the views switch. It shows a flash message if the final
     * URL carries one.
     */
    public void onPageLoaded(String url) {
        displayFlashMessage(requireContext(), url);
    }

    @Override
    public void onFocus() {
        Timber.v("onFocus");
        mHasFocus = true;
    }

    @Override
    public void onBlur() {
        Timber.v("onBlur");
        setHasFocus(false);
    }

    /**
     * Package-private hook, so subclasses in this package can supply their own client type.
     */
    WebViewFragmentClient createWebViewClient() {
        return new WebViewFragmentClient(requireActivity());
    }

    /**
     * Safe to call before onViewCreated; the value is stored and applied when the WebView is
     * created.
     */
    protected void setBackNavigationEnabled(boolean backNavigationEnabled) {
        mBackNavigationEnabled = backNavigationEnabled;
        if (mWebView != null) {
            mWebView.setOnKeyListener(mBackNavigationEnabled ? mBackListener : null);
        }
    }

    /**
     * Both methods need the views from onViewCreated. They mark the next load as a first load.
     * This one leaves the centered spinner showing; hideWebView hides everything.
     */
    protected void resetWebViewState() {
        mFirstLoading = true;
        mWebView.setVisibility(View.GONE);
        mProgressCenter.setVisibility(View.VISIBLE);
        mProgressTop.setVisibility(View.GONE);
    }

    protected void hideWebView() {
        mFirstLoading = true;
        mWebView.setVisibility(View.GONE);
        mProgressCenter.setVisibility(View.GONE);
        mProgressTop.setVisibility(View.GONE);
    }

    /**
     * WebView operations
     */

    private final WebViewFragmentClient.PageLoadingListener mPageLoadingListener = new WebViewFragmentClient.PageLoadingListener() {
        @Override
        public void onPageStarted(String url) {
            // Every load clears a previous error view. A first load hides the page; later loads
            // keep it visible under the top bar.
            Timber.d("onPageStarted %s %s (firstLoading : %b", url, mWebView.getTitle(), mFirstLoading);

            mErrorView.setVisibility(View.GONE);

            if (mFirstLoading) {
                mProgressCenter.setVisibility(View.VISIBLE);
                mProgressTop.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
            } else {
                mProgressCenter.setVisibility(View.GONE);
                mProgressTop.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(String url) {
            Timber.d("onPageFinished %s %s (firstLoading : %b", url, mWebView.getTitle(), mFirstLoading);
            // The flash check runs before the page is revealed.
            onPageLoaded(url);

            mProgressCenter.setVisibility(View.GONE);
            mProgressTop.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);

            if (mFirstLoading) {
                mFirstLoading = false;
            }
        }

        @Override
        public void onError(WebViewFragmentClient.ErrorType errorType, int errorCode, String description) {
            Timber.w("onError %s %d %s", errorType, errorCode, description);

            // getString and requireContext below would throw once the fragment is detached.
            if (!isAdded()) {
                // Do not update UI when the fragment is detached from the activity
                return;
            }

            switch (errorType) {
                case HTTP:
                    int stringRes;
                    // Example: ERROR_TIMEOUT maps to error_network with a retry button that calls
                    // reload().
                    switch (errorCode) {
                        case WebViewClient.ERROR_HOST_LOOKUP:
                        case WebViewClient.ERROR_CONNECT:
                        case WebViewClient.ERROR_IO:
                        case WebViewClient.ERROR_TIMEOUT:
                        case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                            stringRes = R.string.error_network;
                            break;
                        // An authentication error opens sign-up and also shows the network message
                        // on the error view.
                        case WebViewClient.ERROR_AUTHENTICATION:
                            final Intent intent = SignUpActivity.create(requireContext(), "other");
                            getActivity().startActivity(intent);
                            stringRes = R.string.error_network;
                            break;
                        default:
                            stringRes = R.string.error_default;
                    }

                    mErrorView.bindError(getString(stringRes), v -> reload(), R.string.checkout_adjustments_connection_error_retry);
                    break;
                // SSL errors offer an action that opens the store page for the system WebView
                // instead of a retry.
                case SSL:
                    mErrorView.bindError(getString(R.string.system_webview_update_text),
                            v -> {
                                final Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.webview"));
                                startActivity(playIntent);
                            },
                            R.string.system_webview_update_button);
                    break;
            }

            // Runs for every error type, including any not bound above, so the page is always
            // swapped for the error view.
            mProgressCenter.setVisibility(View.GONE);
            mProgressTop.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the chooser whether or not permission was granted. openImageIntent checks again
        // and leaves out the camera when it was denied.
        if (requestCode == REQUEST_CODE_CAMERA) {
            openImageIntent();
        }
    }

    // WebViewFragmentChromeClient helpers
    private final WebViewFragmentChromeClient.FileChooserListener mFileChooserListener = new WebViewFragmentChromeClient.FileChooserListener() {
        // Returning true means the app takes over the request. The stored callback must then
        // receive a value, null included, or the page's input stays blocked.
        @Override
        public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mFileArrayPathCallback = filePathCallback;
            tryOpenImageIntent();
            return true;
        }

        @Override
        public void onShowFileChooser(ValueCallback<Uri> filePathCallback) {
            mFilePathCallback = filePathCallback;
            tryOpenImageIntent();
        }
    };

    private void tryOpenImageIntent() {
        if (PermissionUtils.checkCameraPermission(requireContext())) {
            openImageIntent();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    private void openImageIntent() {
        // An existing file is reused, so a chooser reopened before a result arrives writes to the
        // same file.
        if (mInputFile == null) {
            try {
                mInputFile = File.createTempFile("input_", ".jpg", getContext().getCacheDir());
            } catch (IOException e) {
                onInputFileError(e);
                // Both pending callbacks get null so the page is not left waiting on a file that
                // cannot be made.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
                if (mFileArrayPathCallback != null) {
                    mFileArrayPathCallback.onReceiveValue(null);
                    mFileArrayPathCallback = null;
                }
                return;
            }
        }

        Intent cameraIntent = null;
        if (PermissionUtils.checkCameraPermission(requireContext())) {
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The camera gets a shareable URI for the temp file with read and write grants.
                // onActivityResult later revokes the write grant.
                final Uri photoURI = mSharedProviderHelper.createSharedFile(mInputFile, cameraIntent, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } catch (IOException e) {
                onInputFileError(e);
                return;
            }
        }
        // Gallery pick limited to local, openable images. The camera intent, when allowed, is
        // added as an extra choice in the same chooser.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        getIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, getContext().getString(R.string.photo_select));

        if (cameraIntent != null) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
        }

        startActivityForResult(chooserIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * hideWebView also resets mFirstLoading, so the next load shows the centered spinner.
     */
    private void onInputFileError(Throwable t) {
        mErrorView.bindError(t);
        mErrorView.setVisibility(View.VISIBLE);
        hideWebView();
    }

    protected void openUrl() {
        final String url = getUrl();
        mLastUrlLoaded = url;
        Timber.d("openUrl %s", url);

        // Cookies are written before loadUrl so the first request carries them. stopLoading
        // cancels any load still in flight.
        if (mWebView != null && mIsWebViewReady) {
            setCookies(url);
            mWebViewClient.resetError(); // Reset stored error information
            mWebView.stopLoading();
            mWebView.loadUrl(url, mWebViewHeaders);
        } else {
            Timber.e("WebView is null or not ready.");
        }
    }

    /**
     * Opens a screen for result (request code 1); the rental web view reloads its page when it
     * comes back with RESULT_OK.
     */
    protected void startActivityForReload(Intent intent) {
        startActivityForResult(intent, 1);
    }

    /**
     * Example: if getUrl() gives the same URL as the last openUrl, cookies are refreshed and the
     * current page reloads. If it now gives a new URL, openUrl loads that URL instead.
     */
    protected void reload() {
        if (mWebView == null) {
            return;
        }

        final String url = getUrl();
        final boolean sameUrl = url.equals(mLastUrlLoaded);
        if (sameUrl) {
            Timber.d("reload %s", url);
            setCookies(url);
            mWebViewClient.resetError(); // Reset stored error information
            // reload() reloads whatever page the view shows, which may be a link followed after
            // the last openUrl.
            mWebView.reload();
        } else {
            openUrl();
        }
    }

    /**
     * Cookies are keyed by host only. The auth token is added only when this fragment needs
     * authentication and a session is logged in.
     */
    private void setCookies(String url) {
        final CookieManager cookieManager = CookieManager.getInstance();
        final String host = Uri.parse(url).getHost();

        Timber.d("-> setCookies %s %s", url, host);

        // Add needed cookies
        cookieManager.setCookie(host, "native_app=android");
        cookieManager.setCookie(host, "native_app_version=9.71.0");
        cookieManager.setCookie(host, "native_app_version_code=14942");
        cookieManager.setCookie(host, "locale=" + LanguageUtils.getCurrentLanguage());
        cookieManager.setCookie(host, "syvafen_anonymous_id=" + mSyvafenAnonymousId);

        if (mNeedAuthentication && mSessionManager.isLoggedIn()) {
            cookieManager.setCookie(host, "auth_token=" + mSessionManager.getAuthToken());
        }

        // Forces a write to storage when nothing can yet be read back for the URL.
        if (TextUtils.isEmpty(cookieManager.getCookie(url))) {
            // Persist the cookies when none can be read back yet
            cookieManager.flush();
        }

        Timber.d("<- setCookies %s %s", url, host);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Timber.d("shouldOverrideUrlLoading %s", url);
        // Returning false lets the WebView load the URL itself, since no activity is available to
        // start.
        if (getActivity() == null) {
            Timber.e("Activity is null.");
            return false;
        }

        // Runs for every intercepted link, before the branch is chosen.
        displayFlashMessage(requireContext(), url);

        // The checks run in order and the first match wins. Each branch below returns true, so the
        // WebView never loads the URL on its own.
        if (RegexPatternType.OPEN.matcher(url).lookingAt()) {
            Timber.d("\t> Syvafen Open URL");
            startActivity(OneTimeTokenActivity.openUrlWithTott(getActivity(), url, 0));
        }
        else if (url.startsWith(mLocalizedSchemeHost)) {
            Timber.d("\t> TOTT URL");
            startActivity(OneTimeTokenActivity.openUrlWithTott(getActivity(), url, 1));
        }
        else if (url.startsWith(EndpointManager.webviewBaseUrl)) {
            Timber.d("\t> Mobile WebView URL");
            AnalyticsUtils.sendView(URI.create(url).getPath());
            // Only web-view-base URLs load in place with the extra headers, and each one is
            // reported to analytics by its path.
            view.loadUrl(url, mWebViewHeaders);
        }
        else if (handleHybridAlert(url)) {
            Timber.d("\t> Hybrid alert");
            return true;
        }
        else {
            Timber.w("\t> Unknown URL");
            // Any other URL goes to an external app. If none can handle it, the URL loads here
            // without the extra headers.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                view.loadUrl(url);
            }
        }

        return true;
    }

    /**
     * Displays a {@link FlashView} from the flash query
     * specified in the given url, if any.
     *
     * @param context current context
     * @param url     current url
     */
    private void displayFlashMessage(Context context, String url) {
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:x" are skipped, because getQueryParameter throws on
        // non-hierarchical URIs.
        if (!uri.isHierarchical()) {
            return;
        }

        // getQueryParameter decodes percent escapes, so the JSON may be URL-encoded in the link.
        String flashQuery = uri.getQueryParameter("flash");
        if (TextUtils.isEmpty(flashQuery)) {
            return;
        }

        FlashItem item;
        try {
            // Malformed JSON is logged and no flash is shown.
            item = new Gson().fromJson(flashQuery, FlashItem.class);
        } catch (JsonSyntaxException e) {
            Timber.w(e);
            return;
        }

        FlashView flashView = new FlashView(context);
        flashView.setItem(item);
        flashView.showFlash();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GALLERY) {
                // Nothing to deliver when no chooser is pending. mInputFile is kept in that case.
                if (mInputFile == null || (mFilePathCallback == null && mFileArrayPathCallback == null)) {
                    return;
                }

                try {
                    mSharedProviderHelper.closeSharedFile(mInputFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (IOException e) {
                    Timber.e(e);
                }

                final Uri result;
                // The result code is not checked. A cancelled chooser returns no data and leaves
                // the camera file empty, so the callbacks get null.
                if (data != null && data.getData() != null) {
                    // Result from gallery intent
                    result = data.getData();
                } else if (mInputFile.length() > 0) {
                    // Result from camera intent
                    result = Uri.fromFile(mInputFile);
                } else {
                    // Result from camera intent, but the pointed file is empty
                    result = null;
                }

                if (mFilePathCallback != null) {
                    // Old web view specs (cf: WebChromeClient.openFileChooser)
                    mFilePathCallback.onReceiveValue(result);
                    mFilePathCallback = null;
                }

                if (mFileArrayPathCallback != null) {
                    // New web view specs (cf: WebChromeClient.onShowFileChooser)
                    if (result == null) {
                        mFileArrayPathCallback.onReceiveValue(null);
                    } else {
                        mFileArrayPathCallback.onReceiveValue(new Uri[]{result});
                    }
                    mFileArrayPathCallback = null;
                }

                // Cleared so that the next chooser creates a new temp file.
                mInputFile = null;
            } else if ((requestCode == 1 || requestCode == 2000) && resultCode == Activity.RESULT_OK) {
                reload();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
    }

    public boolean handleHybridAlert(String url) {
        // Only URLs starting with "syvafen" whose host is "alert" become dialogs. Anything else
        // returns false so the caller keeps checking.
        if (url != null && url.startsWith("syvafen")) {
            Uri uri = Uri.parse(url);
            if ("alert".equals(uri.getHost())) {
                // The router shows the dialog. onBothAction gets a URL from the dialog's action.
                Router.open(requireContext(), url, null, new HybridDialogCallback() {

                    @Override
                    public void onBothAction(String url) {
                        // The URL takes the normal link routing first. It loads directly only when
                        // shouldOverrideUrlLoading returns false, which happens when no activity
                        // is attached.
                        if (url != null && !shouldOverrideUrlLoading(mWebView, url)) {
                            mWebView.loadUrl(url);
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Read when the view is created to decide whether to load immediately.
     */
    public boolean hasFocus() {
        return mHasFocus;
    }

    public void setHasFocus(boolean hasFocus) {
        this.mHasFocus = hasFocus;
    }
}
