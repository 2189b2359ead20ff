/*
 * Shows a rental page in an authenticated web view and decides what happens to each link the page
 * opens: reload in place, finish the activity, or open another screen for a result. onCreate reads
 * the arguments built by createArgs into url, analyticsEvent, rentalId and isSecondaryAction, and
 * these fields then steer shouldOverrideUrlLoading and the analytics sent from onPageLoaded. A
 * rental-show link that carries alert and user_behavior query parameters becomes the activity
 * result. When a screen opened with request code 1000 returns OK with those extras, an in-app
 * review prompt is attempted and the page reloads.
 */
package com.syvafen.android.presentation.rental.show

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.BaseWebViewActivity
import com.syvafen.android.domain.router.Routes
import com.syvafen.android.fragment.AuthenticatedWebViewFragment
import com.syvafen.android.presentation.rate.RateThisApp
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.Alert
import com.raltatia.router.HybridDialogCallback
import com.raltatia.router.Router
import com.raltatia.timber.Timber
import com.google.gson.Gson
import java.util.HashMap

open class RentalWebViewFragment : AuthenticatedWebViewFragment() {

    companion object {

        private const val URL = "RentalWebViewFragment.URL"
        private const val ANALYTICS_EVENT = "RentalWebViewFragment.ANALYTICS_EVENT"
        private const val RENTAL_ID = "RentalWebViewFragment.RENTAL_ID"

        private const val USER_BEHAVIOR = "RentalWebViewFragment.USER_BEHAVIOR"
        private const val ALERT = "RentalWebViewFragment.ALERT"

        /**
         * Use to create an intent RentalWebViewFragment or one of its subclass.
         * @param rentalShowFragmentClass the fragment class the BaseWebViewActivity will instantiate (it must be a subclass of RentalWebViewFragment)
         */
        fun create(context: Context, rentalId: Long, url: String, analyticsEvent: String? = null, isFullScreen: Boolean = true, rentalShowFragmentClass: Class<out RentalWebViewFragment> = RentalWebViewFragment::class.java): Intent {
            // The full-screen flag is inverted before it is passed to BaseWebViewActivity.create.
            return BaseWebViewActivity.create(context, rentalShowFragmentClass, createArgs(rentalId, url, analyticsEvent), !isFullScreen)
        }

        /**
         * use to supply arguments to this fragment + any subclass of it
         */
        fun createArgs(rentalId: Long, url: String, analyticsEvent: String?): Bundle = Bundle().apply {
            putString(URL, url)
            putString(ANALYTICS_EVENT, analyticsEvent)
            putLong(RENTAL_ID, rentalId)
        }
    }

    /**
     * Set in onCreate and replaced when a rental-show link is followed in place, so reload and
     * getUrl both use the newest page.
     */
    private lateinit var url: String

    private var analyticsEvent: String? = null
    private var isSecondaryAction = false

    /**
     * Stays -1 only until onCreate runs; Bundle.getLong gives 0 if the argument is absent.
     */
    protected var rentalId: Long = -1L
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments ?: throw IllegalStateException("No arguments.")
        url = args.getString(URL) ?: throw IllegalStateException("No url.")
        analyticsEvent = args.getString(ANALYTICS_EVENT)
        rentalId = args.getLong(RENTAL_ID)
        // && binds tighter than ||, so this is true for any secondary-action route, or for a
        // cancellation route only when force_webview=true is in its query.
        isSecondaryAction = Router.isRoute(url, Routes::rentalShowSecondaryAction) || Router.isRoute(url, Routes::rentalCancellation) && Uri.parse(url).getBooleanQueryParameter("force_webview", false)

        // set the default activity result to OK, also used when the back button is pressed.
        requireActivity().setResult(Activity.RESULT_OK)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The rental id is formatted into the title string resource.
        supportActionBar.title = getString(R.string.dashboard_rental_show_title, rentalId)
    }

    override fun onPageLoaded(url: String) {
        super.onPageLoaded(url)

        // A view is sent only when an explicit event was supplied or the page is a
        // secondary-action route; without an explicit event, the name comes from the URL path.
        if (analyticsEvent != null || Router.isRoute(url, Routes::rentalShowSecondaryAction)) {
            val customValues = buildAnalyticsCustomValues(url)
            (analyticsEvent ?: getAnalyticsEvent(url))?.let { AnalyticsUtils.sendView(it, rentalId, customValues) }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, urlString: String): Boolean {
        Timber.d("shouldOverrideUrlLoading $urlString")

        // A link to the page already shown reloads it instead of opening anything.
        if (urlString == url) {
            reload()
        } else if (Router.isRoute(urlString, Routes::rentalShow)) {
            onRentalShowUrl(urlString)

            // If it is a secondary action we finish the current activity
            // if not then we load the rental show page here
            if (isSecondaryAction)
                // Any result set just before by onRentalShowUrl is what the caller receives.
                requireActivity().finish()
            else {
                url = urlString
                reload()
            }
        } else if (Router.isRoute(urlString, Routes::rentalMobileAgreement)) {
            // The activity finishes right away with no transition animation; onActivityResult here
            // acts only on request code 1000.
            Router.openForResult(this, 2000, urlString)
            requireActivity().apply { overridePendingTransition(0, 0) }.finish()

        } else if (Router.isRoute(urlString, Routes::rentalCancellation)) {
            Router.openForResult(this, 1000, urlString)

        } else if (Router.isRoute(urlString, Routes::rentalShowSecondaryAction)) {
            if (!isSecondaryAction) {
                Router.openForResult(this, 1000, urlString)
            } else {
                // Inside a secondary action, returning false lets the WebView load the link
                // itself.
                return false
            }

        } else if (!Router.openForResult(
                this,
                2000,
                urlString,
                null,
                object : HybridDialogCallback {
                    override fun onBothAction(url: String?) {
                        url?.let {
                            // The URL returned by the dialog is routed again through this same
                            // method.
                            this@RentalWebViewFragment.shouldOverrideUrlLoading(view, it)
                        }
                    }
                })
        ) {
            // Links the Router does not open fall back to the parent's handling; false lets the
            // WebView load them.
            if (!super.shouldOverrideUrlLoading(view, urlString)) {
                return false
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {

            data?.extras?.let {
                if (it.containsKey(USER_BEHAVIOR)) {
                    // Both extras are required, and a missing one returns before the reload below.
                    val userBehavior = data.getStringExtra(USER_BEHAVIOR) ?: return
                    val alert = data.getParcelableExtra<Alert>(ALERT) ?: return

                    RateThisApp(requireActivity()).attemptToShowInAppReview(userBehavior, alert)
                }
            }

            reload()
        }
    }

    override fun getUrl(): String {
        return url
    }

    private fun getAnalyticsEvent(url: String): String? {
        // Digits are stripped and the doubled slashes this leaves are collapsed, e.g.
        // /rentals/42/extend becomes /rentals//extend and then /rentals/extend.
        return Uri.parse(url).path?.replace("[0-9]+".toRegex(), "")?.replace("//".toRegex(), "/")
    }

    private fun onRentalShowUrl(url: String) {
        val uri = Uri.parse(url)
        if (uri.isHierarchical) {
            // The rating result is prepared only when an alert parameter is present.
            val alertQueryParameter: String? = uri.getQueryParameter("alert")
            alertQueryParameter?.let {
                setActivityResultForRatingDialog(uri)
            }
        }
    }

    private fun setActivityResultForRatingDialog(uri: Uri) {
        val userBehavior = uri.getQueryParameter("user_behavior") ?: return
        val alertJson = uri.getQueryParameter("alert") ?: return
        // The alert parameter is expected to hold JSON that Gson maps onto Alert.
        val alert = Gson().fromJson(alertJson, Alert::class.java)
        val bundle = Bundle()
        bundle.putString(USER_BEHAVIOR, userBehavior)
        bundle.putParcelable(ALERT, alert)
        val intent = Intent().putExtras(bundle)

        // This replaces the plain RESULT_OK set in onCreate with one that carries the extras read
        // back in onActivityResult.
        requireActivity().setResult(Activity.RESULT_OK, intent)
    }

    private fun buildAnalyticsCustomValues(url: String): Map<String, Any> {
        val customValues = HashMap<String, Any>()
        val uri = Uri.parse(url)
        for (parameterName in uri.queryParameterNames) {
            // Each name comes from this same uri, and getQueryParameter keeps only the first
            // value, so ?a=1&a=2 stores a="1".
            customValues[parameterName] = uri.getQueryParameter(parameterName)!!
        }
        return customValues
    }
}
