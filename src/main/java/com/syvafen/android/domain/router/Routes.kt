/*
 * Maps incoming URIs (app deep links, web links and a few custom schemes) onto screens, dialogs
 * and notifications. Each public handler carries a @Route or @FallbackRoute annotation whose host,
 * path, scheme or fragment patterns select it, and it receives a RouteContext holding the URI, the
 * Android context and a few flags. Handlers whose path has capture groups take matching extra
 * parameters: Long for digit groups, String for word segments. Query parameters such as
 * force_webview, new_screen, origin and from_native_car_form choose between native screens, web
 * views and task flags. Private helpers at the bottom build the rental show and tolls intents and
 * start MainActivity with the URI as data, so several routes share one behaviour. The class keeps
 * no state of its own; each call works only from its RouteContext and what it reads through it.
 */
package com.syvafen.android.domain.router

import android.app.TaskStackBuilder
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.activity.match.MatchShowActivity
import com.syvafen.android.activity.referral.ReferralActivity
import com.syvafen.android.activity.review.ReviewsActivity
import com.syvafen.android.activity.user.UserShowActivity
import com.syvafen.android.data.model.registration.ForwardingData
import com.syvafen.android.data.model.registration.RegistrationBody
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.repository.AbstractRepository
import com.syvafen.android.data.repository.AppSwitchImportedDataRepository
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.fragment.order.OrderCancellationFragment
import com.syvafen.android.presentation.MainActivity
import com.syvafen.android.presentation.agreement.AgreementActivity
import com.syvafen.android.presentation.car.CarDashboardActivity
import com.syvafen.android.presentation.car.CarPendingActivity
import com.syvafen.android.presentation.car.CarPhotoEditActivity
import com.syvafen.android.presentation.car.checklist.ChecklistActivity
import com.syvafen.android.presentation.car.seasontiers.introduction.SeasonTiersIntroductionActivity
import com.syvafen.android.presentation.car.show.CarShowActivity
import com.syvafen.android.presentation.car.tolls.CarTollsFragment
import com.syvafen.android.presentation.cobalt.browser.CobaltBrowserActivity
import com.syvafen.android.presentation.common.AlertBottomSheetActivity
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.common.FragmentHolderActivity
import com.syvafen.android.presentation.faceverification.FaceVerificationActivity
import com.syvafen.android.presentation.faceverification.request.FaceVerificationRequestBottomSheetActivity
import com.syvafen.android.presentation.help.HelpContactActivity
import com.syvafen.android.presentation.help.HelpSource
import com.syvafen.android.presentation.help.home.HelpHomeActivity
import com.syvafen.android.presentation.messenger.MessengerFragment
import com.syvafen.android.presentation.newcarform.NewCarFormActivity
import com.syvafen.android.presentation.newcarform.bifurcation.BifurcationNewCarFormFragment
import com.syvafen.android.presentation.owner.car.monthcalendar.OwnerCarMonthCalendarActivity
import com.syvafen.android.presentation.owner.mess.MessFormFragment
import com.syvafen.android.presentation.owner.recharging.RechargingFeeFormFragment
import com.syvafen.android.presentation.payment.PaymentActivity
import com.syvafen.android.presentation.profileverification.CompletedProfileVerificationActivity
import com.syvafen.android.presentation.profileverification.ProfileVerificationActivity
import com.syvafen.android.presentation.registration.RegistrationActivity
import com.syvafen.android.presentation.rental.agreement.RentalAgreementActivity
import com.syvafen.android.presentation.rental.agreement.checkout.troubleshoot.TroubleshootAgreementActivity
import com.syvafen.android.presentation.rental.cancellation.CancellationActivity
import com.syvafen.android.presentation.rental.extension.RentalExtensionActivity
import com.syvafen.android.presentation.rental.fuel.LiveFuelFragment
import com.syvafen.android.presentation.rental.location.RentalCarLocationActivity
import com.syvafen.android.presentation.rental.secondarydrivers.SecondaryDriversActivity
import com.syvafen.android.presentation.rental.show.RentalShowActivity
import com.syvafen.android.presentation.rental.show.RentalShowWebViewFragment
import com.syvafen.android.presentation.rental.show.pictures.InTripPicturesFormFragment
import com.syvafen.android.presentation.rental.tolls.PredictiveTollingGuideActivity
import com.syvafen.android.presentation.rental.tolls.RentalTollsFragment
import com.syvafen.android.presentation.search.SearchActivity
import com.syvafen.android.presentation.search.SearchFragment
import com.syvafen.android.presentation.search.SearchUrlParser
import com.syvafen.android.presentation.session.FacebookUSImportActivity
import com.syvafen.android.utils.URLUtils
import com.raltatia.cobalt.presentation.view.ext.asHtml
import com.raltatia.router.FallbackRoute
import com.raltatia.router.Route
import com.raltatia.router.RouteContext
import com.raltatia.router.RouteHosts
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.reflect.TypeToken

@Keep
@Suppress("UNUSED_PARAMETER")
class Routes {

  /**
   * Literal query-parameter keys read from incoming URIs. Changing a value changes which links
   * trigger the behaviour.
   */
  companion object {
    /**
     * Read only by carsPhoto, to decide whether the photo editor replaces the current task.
     */
    private const val FROM_NATIVE_CAR_FORM = "from_native_car_form"

    private const val ORIGIN = "origin"

    /**
     * Read only by searchFormWithParam, to choose SearchActivity over the home tab.
     */
    private const val NEW_SCREEN = "new_screen"

    /**
     * Read by rentalCancellation, carWizards and createRentalShowIntent, to switch from a native
     * screen to a web view or browser.
     */
    private const val FORCE_WEBVIEW = "force_webview"
  }

  /**
   * Catch-all handler with no host or scheme restriction: it hands the URI to a plain ACTION_VIEW
   * intent, which is first passed through URLUtils.filterOwnApp with the Android context.
   */
  @FallbackRoute
  fun openInBrowser(context: RouteContext) {
    val intent = Intent(Intent.ACTION_VIEW, context.uri)
    context.startActivity(URLUtils.filterOwnApp(context.context, intent))
  }

  /**
   * Fallback limited to the APP host and to "http" or "https" ("http[s]?" matches both).
   * ordersAccepts and carWizards also call it directly.
   */
  @FallbackRoute(
      host = RouteHosts.APP,
      scheme = "http[s]?"
  )
  fun openInBrowserWithTott(context: RouteContext) {
    // Builds the intent but does not start it. forceBrowser true becomes 0 and false becomes 1 in
    // the third argument to openUrlWithTott.
    fun startUrl(forceBrowser: Boolean) = OneTimeTokenActivity.openUrlWithTott(
        context.context,
        context.uri.toString(),
        if (forceBrowser) 0 else 1
    )

    // The RouteContext's forceWebBrowser flag alone picks which of the two values is passed.
    val intent = startUrl(context.forceWebBrowser)
    context.startActivity(intent)
  }

  /**
   * Any host and any path under the cobalt scheme open the in-app browser, with the URI passed
   * through unchanged.
   */
  @Route(
      host = ".*",
      path = ".*",
      scheme = "cobalt"
  )
  fun cobaltBrowser(context: RouteContext) {
    context.startActivity(
        CobaltBrowserActivity.create(
            context = context.context,
            url = context.uri
        )
    )
  }

  @Route(
      host = "customer_support",
      path = "",
      scheme = "syvafen"
  )
  /**
   * Opens help home with the default source. The whole URI rides along as intent data, so its
   * query parameters reach the activity.
   */
  fun customerSupport(context: RouteContext) {
    context.startActivity(
        HelpHomeActivity.create(context.context, HelpSource.DEFAULT).apply {
          data = context.uri
        }
    )
  }

  @Route(
      host = "bank_id_return",
      path = "",
      scheme = "syvafen"
  )
  /**
   * Explicit intent to RegistrationActivity with the full URI as data. No parameters are read
   * here.
   */
  fun bankIdReturn(context: RouteContext) {
    context.startActivity(
        Intent(
            context.context,
            RegistrationActivity::class.java
        ).apply {
          data = context.uri
        }
    )
  }

  @Route(
      host = "firebase",
      path = "/new/success",
      scheme = "syvafen"
  )
  /**
   * This route and the two after it differ only in path (/new/success, /new/fail, /new/logout).
   * All three call the same helper, which attaches the URI, so the activity sees which path was
   * hit.
   */
  fun firebaseNewSuccess(context: RouteContext) {
    openFacebookUSImportActivity(context)
  }

  @Route(
      host = "firebase",
      path = "/new/fail",
      scheme = "syvafen"
  )
  fun firebaseNewFail(context: RouteContext) {
    openFacebookUSImportActivity(context)
  }

  @Route(
      host = "firebase",
      path = "/new/logout",
      scheme = "syvafen"
  )
  fun firebaseNewLogout(context: RouteContext) {
    openFacebookUSImportActivity(context)
  }

  @Route(
      host = "bifurcation",
      path = "/info/open$",
      scheme = "syvafen"
  )
  /**
   * The route's context must be a BaseActivity to reach its fragment manager; any other context
   * makes the cast throw ClassCastException. The trailing "$" stops paths such as /info/open/extra
   * from matching.
   */
  fun openBifurcationInfo(context: RouteContext) {
    val supportFragmentManager = (context.context as BaseActivity).supportFragmentManager
    BifurcationNewCarFormFragment.createOpenBifurcationInfoBottomSheet(
        context = context.context,
        uri = context.uri
    ).show(supportFragmentManager, null)
  }

  @Route(
      host = "bifurcation",
      path = "/info/standard$",
      scheme = "syvafen"
  )
  /**
   * Same shape as openBifurcationInfo, but it builds the key-exchange bottom sheet for the
   * /info/standard path.
   */
  fun standardBifurcationInfo(context: RouteContext) {
    val supportFragmentManager = (context.context as BaseActivity).supportFragmentManager
    BifurcationNewCarFormFragment.createKeyExchangeBifurcationInfoBottomSheet(
        context = context.context,
        uri = context.uri
    ).show(supportFragmentManager, null)
  }

  /**
   * Only a path is given, so any host and scheme with path /notification reach this. The
   * notification is shown locally from query parameters, without starting any screen.
   */
  @Route(path = "/notification")
  fun notification(context: RouteContext) {
    // Collects the six known query keys and drops any that are missing. The mapValues step only
    // narrows the type to Map<String, String>. For example, ?title=Hi&body=Yo gives {title=Hi,
    // body=Yo}.
    fun Uri.firebaseMessageExtras(): Map<String, String> {
      return mapOf(
          "title" to getQueryParameter("title"),
          "body" to getQueryParameter("body"),
          "channel" to getQueryParameter("channel"),
          "rental_id" to getQueryParameter("rental_id"),
          "adjustment_id" to getQueryParameter("adjustment_id"),
          "url" to getQueryParameter("url")
      ).filterValues { it != null }.mapValues { requireNotNull(it.value) }
    }

    val uri = context.uri
    // A new controller is made for each link; the extras map is the only input it gets from the
    // URI.
    val notificationController = NotificationController(context.context)
    notificationController.showNotificationWithExtras(uri.firebaseMessageExtras())
  }

  /**
   * The bare root path behaves exactly like /search.
   */
  @Route(path = "/$")
  fun searchForm(context: RouteContext) {
    searchFormWithParam(context)
  }

  @Route(path = "/search$")
  fun searchFormWithParam(context: RouteContext) {
    val uri = context.uri
    // Android's getBooleanQueryParameter returns the default when the key is absent, false for
    // "false" or "0" (any case), and true for any other value. So new_screen=1 opens
    // SearchActivity, and new_screen=0 stays on the home tab.
    val newScreen = uri.getBooleanQueryParameter(NEW_SCREEN, false)
    val from = uri.getQueryParameter("from")
    val appContext = context.context
    // The parsed parameters are computed before branching. In the na_search case they are
    // discarded in favour of the imported data.
    val searchParams = SearchUrlParser.parse(uri)

    if (newScreen) {
      // The RouteContext title wins; without one, the localized "search cars nearby" string is
      // used.
      val searchTitle = context.title ?: appContext.getString(R.string.search_cars_nearby)
      val intent = SearchActivity.create(appContext, searchTitle).putExtras(searchParams)
      context.startActivity(intent)
    } else {
      // from=na_search takes its search arguments from data stored by the app switch. Any other
      // value, or none, uses the parameters parsed from this URI.
      val params = when (from) {
        "na_search" -> {
          // Reads through the application's content resolver. If nothing is stored, or it holds no
          // search parameter, params becomes null.
          val appSwitchImportedData = AppSwitchImportedDataRepository.readAppSwitchImportedData(
              appContext.applicationContext.contentResolver
          )
          appSwitchImportedData?.searchParam?.let { SearchFragment.createArgs(it) }
        }
        else -> searchParams
      }

      val intent = MainActivity.create(context.context, "/home", true)
      // With null params the home screen is opened with no search extras at all.
      params?.let { intent.putExtras(it) }
      context.startActivity(intent)
    }
  }

  /**
   * /mobile without a fragment falls through to the search logic, so new_screen and from apply
   * here too.
   */
  @Route(path = "/mobile$")
  fun mobile(context: RouteContext) {
    searchFormWithParam(context)
  }

  @Route(
      fragment = "signup",
      path = "/mobile$"
  )
  /**
   * The same /mobile path, but selected by the "signup" fragment. MainActivity receives the whole
   * URI and handles it.
   */
  fun mobileSignup(context: RouteContext) {
    context.startActivity(Intent(context.context, MainActivity::class.java).setData(context.uri))
  }

  @Route(
      fragment = "profile_verification",
      path = "/mobile$"
  )
  /**
   * Selected by the "profile_verification" fragment. The URI is not forwarded, so its query
   * parameters are lost.
   */
  fun mobileProfileVerification(context: RouteContext) {
    context.startActivity(
        Intent(
            context.context,
            ProfileVerificationActivity::class.java
        )
    )
  }

  @Route(
      host = "com.raltatia.android",
      path = "",
      scheme = "android-app"
  )
  /**
   * Starts through the raw Android context rather than RouteContext.startActivity, with an
   * implicit ACTION_VIEW carrying the URI.
   */
  fun openUSApp(context: RouteContext) {
    context.context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = context.uri })
  }

  /**
   * The custom-scheme form of /profile_verifications/new; it simply delegates.
   */
  @Route(host = "profile_verifications", path = "/new$", scheme = "syvafen")
  fun profileVerificationsNewSyvafen(context: RouteContext) = profileVerificationsNew(context)

  @Route(path = "/picks/([0-9]+)/booking/new$")
  fun picksBookingNew(context: RouteContext, pickId: Long) {
    context.startActivity(
        Intent(context.context, PaymentActivity::class.java).apply { data = context.uri }
    )
  }

  @Route(path = "/picks/([0-9]+)/booking/payment_source_for_pricing/new$")
  fun picksBookingPaymentSourceForPricingNew(context: RouteContext, pickId: Long) {
    context.startActivity(
        Intent(context.context, PaymentActivity::class.java).apply { data = context.uri }
    )
  }

  @Route(path = "/matches/([0-9]+)/booking/payment_source_for_pricing/new$")
  fun matchesBookingPaymentSourceForPricingNew(context: RouteContext, matchId: Long) {
    context.startActivity(
        Intent(context.context, PaymentActivity::class.java).apply { data = context.uri }
    )
  }

  @Route(path = "/matches/([0-9]+)/booking/new$")
  fun matchesBookingsNew(context: RouteContext, matchId: Long) {
    context.startActivity(
        Intent(context.context, PaymentActivity::class.java).apply { data = context.uri }
    )
  }

  /**
   * Distance-plan options also go to PaymentActivity. The URI path is what separates this from the
   * plain booking flow.
   */
  @Route(path = "/picks/([0-9]+)/booking/options/distance_plan$")
  fun picksBookingOptionsDistancePlan(context: RouteContext, pickId: Long) {
    context.startActivity(
        Intent(context.context, PaymentActivity::class.java).apply { data = context.uri }
    )
  }

  @Route(path = "/matches/([0-9]+)/booking/options/distance_plan$")
  fun matchesBookingsOptionsDistancePlan(context: RouteContext, matchId: Long) {
    context.startActivity(
        Intent(context.context, PaymentActivity::class.java).apply { data = context.uri }
    )
  }

  @Route(path = "/profile_verifications/new$")
  fun profileVerificationsNew(context: RouteContext) {
    context.startActivity(
        Intent(
            context.context,
            ProfileVerificationActivity::class.java
        )
    )
  }

  @Route(host = "face_verifications", path = "/new$", scheme = "syvafen")
  fun faceVerificationsNew(context: RouteContext) {
    // A missing rental_id and a non-numeric one (for example rental_id=abc, which toLongOrNull
    // turns into null) both throw IllegalArgumentException instead of opening anything.
    val rentalId = context.uri.getQueryParameter("rental_id")?.toLongOrNull() ?: throw IllegalArgumentException("No rental id")
    context.startActivity(FaceVerificationActivity.create(context.context, rentalId))
  }

  @Route(host = "face_verifications", path = "/request$", scheme = "syvafen")
  fun faceVerificationsRequest(context: RouteContext) {
    // Same rental_id rule as faceVerificationsNew, but the bottom-sheet request screen is opened.
    val rentalId = context.uri.getQueryParameter("rental_id")?.toLongOrNull() ?: throw IllegalArgumentException("No rental id")
    context.startActivity(FaceVerificationRequestBottomSheetActivity.create(context.context, rentalId))
  }

  @Route(path = "/profile_verifications/([0-9]+)/status$")
  fun profileVerificationsStatus(context: RouteContext, profileVerificationId: Long) {
    context.startActivity(
        CompletedProfileVerificationActivity.create(
            context.context,
            profileVerificationId
        )
    )
  }

  /**
   * No trailing "$" in this pattern, unlike most routes here. userId is the digit group.
   */
  @Route(path = "/users/([0-9]+)")
  fun usersShow(context: RouteContext, userId: Long) {
    context.startActivity(UserShowActivity.create(context.context, userId))
  }

  /**
   * Rebuilds a registration body from JSON carried in the "form" and "forwarding_data" query
   * parameters. For example, form={"a":"b"} yields a one-entry map.
   */
  @Route(path = "/users/profile_wizard")
  fun profileWizard(context: RouteContext) {
    val gson = AbstractRepository.getGsonBuilder().create()
    val formQueryParam = context.uri.getQueryParameter("form")
    // The anonymous TypeToken subclass keeps the HashMap<String, String> generic type at runtime,
    // so Gson builds string values instead of guessing types.
    val form: Map<String, String>? = if (formQueryParam != null) {
      gson.fromJson<HashMap<String, String>>(
          formQueryParam,
          object : TypeToken<HashMap<String, String>>() {}.type
      )
    } else {
      null
    }
    // forwarding_data is parsed only when form is present. Gson returns null when given a null
    // string, so a missing forwarding_data yields null instead of an error.
    val forwardingData: ForwardingData? = if (formQueryParam != null) {
      gson.fromJson(context.uri.getQueryParameter("forwarding_data"), ForwardingData::class.java)
    } else {
      null
    }

    // Without a form the body is null, but RegistrationActivity is still opened.
    val registrationBody = form?.let {
      RegistrationBody(it, forwardingData, null, null)
    }
    context.startActivity(RegistrationActivity.create(context.context, registrationBody))
  }

  @Route(path = "/dashboard/matches/([0-9]+)/show_driver$")
  fun matchShowDriver(context: RouteContext, matchId: Long) {
    // This and the next two dashboard routes start through the raw Android context instead of
    // RouteContext.startActivity.
    context.context.startActivity(MatchShowActivity.createMatchDriver(context.context, matchId))
  }

  @Route(path = "/dashboard/matches/([0-9]+)/show_owner$")
  fun matchShowOwner(context: RouteContext, matchId: Long) {
    context.context.startActivity(MatchShowActivity.createMatchOwner(context.context, matchId))
  }

  @Route(path = "/dashboard/orders/([0-9]+)/confirm_cancellation$")
  fun ordersConfirmCancellation(context: RouteContext, orderId: Long) {
    // The cancellation screen receives the order id and the full URL string.
    context.context.startActivity(
        OrderCancellationFragment.create(
            context.context,
            orderId,
            context.uri.toString()
        )
    )
  }

  @Route(
      host = "((m\\.|www\\.)?(fl\\.|no\\.|de\\.|at\\.|en\\.|uk\\.|es\\.|fr\\.|fr\\.be\\.|be\\.)?(staging-(1|2|3)\\.|dev\\.local\\.)?(getaround|itsgoti)\\.(com|me))|((m-)?drivy[1-4].ngrok.io)",
      path = "/dashboard/orders/([0-9]+)$",
      scheme = "http[s]?"
  )
  /**
   * Accepted order pages are shown on the web; orderId is unused.
   */
  fun ordersAccepts(context: RouteContext, orderId: Long) = openInBrowserWithTott(context)

  @Route(path = "/dashboard/referral$")
  fun referral(context: RouteContext) {
    context.startActivity(ReferralActivity.create(context.context))
  }

  /**
   * "/?$" accepts both /dashboard/rentals and /dashboard/rentals/; both open the main screen on
   * its rentals section.
   */
  @Route(path = "/dashboard/rentals/?$")
  fun rentalIndex(context: RouteContext) {
    context.startActivity(
        MainActivity.create(
            context = context.context,
            syvafenUrl = "/rentals"
        )
    )
  }

  @Route(fragment = "tolls_details", path = "/dashboard/rentals/([0-9]+)$")
  fun rentalShowTolls(context: RouteContext, rentalId: Long) {
    // Builds a three-screen back stack (rentals list, rental, tolls details) and launches it at
    // once, so Back from the tolls screen returns to the rental and then to the list.
    TaskStackBuilder.create(context.context).apply {
      addNextIntent(
          MainActivity.create(
              context = context.context,
              syvafenUrl = "/rentals",
              fromDeeplink = true
          )
      )
      // The shared builder honours force_webview and passes the URI fragment on to
      // RentalShowActivity. Here that fragment is always "tolls_details".
      addNextIntent(createRentalShowIntent(context, rentalId))
      addNextIntent(createRentalTollsDetailsIntent(context, rentalId))
    }.startActivities()
  }

  @Route(path = "/dashboard/rentals/([0-9]+)$")
  fun rentalShow(context: RouteContext, rentalId: Long) {
    // Same path as rentalShowTolls, but without the tolls_details fragment. Any other URI fragment
    // is passed on to the rental screen by createRentalShowIntent.
    context.startActivity(createRentalShowIntent(context, rentalId))
  }

  @Route(path = "/dashboard/imported_rentals/([0-9]+)$")
  fun importedRentalShow(context: RouteContext, rentalId: Long) {
    // Imported rentals always use the native screen; force_webview and the URI fragment are not
    // consulted.
    context.startActivity(
        RentalShowActivity.create(
            context.context,
            rentalId,
            isImportedRental = true
        )
    )
  }

  /**
   * Unlike ordersAccepts, this host pattern requires the m. prefix (or m- on tunnel hosts), so
   * only mobile-site links match.
   */
  @Route(
      host = "(m\\.(fl\\.|no\\.|de\\.|at\\.|en\\.|uk\\.|es\\.|fr\\.|fr\\.be\\.|be\\.)?(staging-(1|2|3)\\.|dev\\.local\\.)?(getaround|itsgoti)\\.(com|me))|(m-drivy[1-4].ngrok.io)",
      path = "/dashboard/rentals/([0-9]+)/precancellation?$"
  )
  fun rentalCancellation(context: RouteContext, rentalId: Long) {
    // force_webview opens the rental web view at this exact URL with a toolbar; otherwise the
    // native cancellation flow is used.
    val intent = if (context.uri.getBooleanQueryParameter(FORCE_WEBVIEW, false)) {
      RentalShowWebViewFragment.create(
          context = context.context,
          rentalId = rentalId,
          fromUrl = context.uri.toString(),
          showToolbar = true
      )
    } else {
      CancellationActivity.create(context.context, rentalId)
    }
    context.startActivity(intent)
  }

  @Route(path = "/dashboard/rentals/([0-9]+)/new_mess_fees$")
  fun rentalShowMessFees(context: RouteContext, rentalId: Long) {
    // The fragment is hosted in a modal-themed holder. The rental id travels only under the
    // literal key "MessFormFragment.RENTAL_ID".
    context.startActivity(
        FragmentHolderActivity.create(
            context = context.context,
            fragmentName = MessFormFragment::class,
            themeResId = R.style.PreviewTheme_Cobalt_Modal,
            extra = bundleOf("MessFormFragment.RENTAL_ID" to rentalId)
        )
    )
  }

  @Route(
      host = "dashboard",
      path = "/rentals/([0-9]+)/predictive_tolling_guide$",
      scheme = "syvafen"
  )
  /**
   * Custom-scheme only; the rental id is all the guide screen receives.
   */
  fun rentalShowPredictiveTolling(context: RouteContext, rentalId: Long) {
    context.startActivity(
        PredictiveTollingGuideActivity.create(
            context.context,
            rentalId
        )
    )
  }

  @Route(path = "/dashboard/rentals/([0-9]+)/new_recharging_fees$")
  fun rentalShowRechargingFees(context: RouteContext, rentalId: Long) {
    // Same hosting pattern as the mess-fees form; the extra key is specific to
    // RechargingFeeFormFragment.
    context.startActivity(
        FragmentHolderActivity.create(
            context = context.context,
            fragmentName = RechargingFeeFormFragment::class,
            themeResId = R.style.PreviewTheme_Cobalt_Modal,
            extra = bundleOf("RechargingFeeFormFragment.RENTAL_ID" to rentalId)
        )
    )
  }

  @Route(
      host = "dashboard",
      path = "/rentals/([0-9]+)/extensions/new$",
      scheme = "syvafen"
  )
  /**
   * Opens the native extension flow for the rental id from the dashboard host.
   */
  fun rentalShowExtension(context: RouteContext, rentalId: Long) {
    context.startActivity(RentalExtensionActivity.create(context.context, rentalId))
  }

  /**
   * Catch-all for any sub-page under a rental on mobile-site hosts. It opens the rental web view
   * at the exact incoming URL, so pages without a native screen still open in the app.
   */
  @Route(
      host = "(m\\.(fl\\.|no\\.|de\\.|at\\.|en\\.|uk\\.|es\\.|fr\\.|fr\\.be\\.|be\\.)?(staging-(1|2|3)\\.|dev\\.local\\.)?(getaround|itsgoti)\\.(com|me))|(m-drivy[1-4].ngrok.io)",
      path = "/dashboard/rentals/([0-9]+)/.*"
  )
  fun rentalShowSecondaryAction(context: RouteContext, rentalId: Long) {
    context.startActivity(
        RentalShowWebViewFragment.create(
            context = context.context,
            rentalId = rentalId,
            fromUrl = context.uri.toString(),
            showToolbar = true
        )
    )
  }

  @Route(
      host = "((www\\.)?(fl\\.|no\\.|de\\.|at\\.|en\\.|uk\\.|es\\.|fr\\.|fr\\.be\\.|be\\.)?(staging-(1|2|3)\\.|dev\\.local\\.)?(getaround|itsgoti)\\.(com|me))|(drivy[1-4].ngrok.io)",
      path = "/dashboard/rentals/([0-9]+)/reviews/new$"
  )
  fun rentalShowReviewsNew(context: RouteContext, rentalId: Long) {
    // Back stack: account section, then rental, then the review web view. RentalShowActivity is
    // built directly, so force_webview has no effect here.
    TaskStackBuilder.create(context.context).apply {
      addNextIntent(
          MainActivity.create(
              context = context.context,
              syvafenUrl = "/account",
              fromDeeplink = true
          )
      )
      addNextIntent(
          RentalShowActivity.create(
              context.context,
              rentalId
          )
      )
      addNextIntent(
          RentalShowWebViewFragment.createReviewsNew(
              context.context,
              rentalId
          )
      )
    }.startActivities()
  }

  @Route(host = "dashboard", path = "/rentals/([0-9]+)/fuel$", scheme = "syvafen")
  fun rentalShowFuel(context: RouteContext, rentalId: Long) {
    // Modal holder again; the fuel fragment gets the rental id under "LiveFuelFragment.RENTAL_ID".
    context.startActivity(
        FragmentHolderActivity.create(
            context = context.context,
            fragmentName = LiveFuelFragment::class,
            themeResId = R.style.PreviewTheme_Cobalt_Modal,
            extra = bundleOf("LiveFuelFragment.RENTAL_ID" to rentalId)
        )
    )
  }

  @Route(host = "dashboard", path = "/rentals/([0-9]+)/trip_photos_upload/new$", scheme = "syvafen")
  fun rentalShowInTripPictures(context: RouteContext, rentalId: Long) {
    // In-trip photo upload uses the same holder and theme, keyed by
    // "InTripPicturesFormFragment.RENTAL_ID".
    context.startActivity(
        FragmentHolderActivity.create(
            context = context.context,
            fragmentName = InTripPicturesFormFragment::class,
            themeResId = R.style.PreviewTheme_Cobalt_Modal,
            extra = bundleOf("InTripPicturesFormFragment.RENTAL_ID" to rentalId)
        )
    )
  }

  /**
   * Selected by the secondary_driver_request_accept fragment on the web rentals path. This and the
   * /mobile variant below both hand the full URI to MainActivity.
   */
  @Route(fragment = "secondary_driver_request_accept", path = "/dashboard/rentals$")
  fun rentalShowSecondaryDriversRequestAccept(context: RouteContext) {
    context.startActivity(
        Intent(
            context.context,
            MainActivity::class.java
        ).setData(context.uri)
    )
  }

  /**
   * Same fragment but on /mobile, so these links skip the search handling of the plain /mobile
   * route.
   */
  @Route(fragment = "secondary_driver_request_accept", path = "/mobile$")
  fun mobileSecondaryDriversRequestAccept(context: RouteContext) {
    context.startActivity(
        Intent(
            context.context,
            MainActivity::class.java
        ).setData(context.uri)
    )
  }

  @Route(host = "dashboard", path = "/rentals/([0-9]+)/secondary_driver_requests/intro$", scheme = "syvafen")
  fun rentalShowSecondaryDrivers(context: RouteContext, rentalId: Long) {
    context.startActivity(SecondaryDriversActivity.create(context.context, rentalId))
  }

  @Route(
      host = "dashboard",
      path = "/rentals/([0-9]+)/help/roadside_assistance_requests/new$",
      scheme = "syvafen"
  )
  fun rentalRoadsideAssistance(context: RouteContext, rentalId: Long) {
    // create may return null; then nothing is started and the link is silently dropped.
    HelpContactActivity.createWithRentalId(
        context = context.context,
        rentalId = rentalId,
        source = HelpSource.DEFAULT,
        browsingLocation = "contact_roadside_assistance"
    )?.let { context.startActivity(it) }
  }

  @Route(host = "dashboard", path = "/rentals/([0-9]+)/agreement$", scheme = "syvafen")
  fun rentalMobileAgreement(context: RouteContext, rentalId: Long) {
    context.startActivity(AgreementActivity.create(context.context, rentalId))
  }

  /**
   * The second group is a word segment ("\w" already includes "_"), converted by
   * AgreementType.valueOfPathSegment. For example, /rentals/42/x_y/agreement gives rentalId 42 and
   * type "x_y".
   */
  @Route(host = "dashboard", path = "/rentals/([0-9]+)/([\\w_]+)/agreement$", scheme = "syvafen")
  fun rentalAgreement(context: RouteContext, rentalId: Long, type: String) {
    context.startActivity(
        RentalAgreementActivity.create(
            context.context,
            rentalId,
            AgreementType.valueOfPathSegment(type)
        )
    )
  }

  @Route(
      host = "dashboard",
      path = "/rentals/([0-9]+)/([\\w_]+)/agreement/troubleshoot$",
      scheme = "syvafen"
  )
  /**
   * Same two groups as rentalAgreement, leading to the troubleshooting screen.
   */
  fun rentalAgreementTroubleshoot(context: RouteContext, rentalId: Long, type: String) {
    context.startActivity(
        TroubleshootAgreementActivity.create(
            context.context,
            rentalId,
            AgreementType.valueOfPathSegment(type)
        )
    )
  }

  /**
   * Same rental and type groups; opens the car-location screen for that agreement type.
   */
  @Route(host = "dashboard", path = "/rentals/([0-9]+)/([\\w_]+)/car/location$", scheme = "syvafen")
  fun rentalCarLocation(context: RouteContext, rentalId: Long, type: String) {
    context.startActivity(
        RentalCarLocationActivity.create(
            context.context,
            rentalId,
            AgreementType.valueOfPathSegment(type)
        )
    )
  }

  @Route(host = "dashboard", path = "/rentals/([0-9]+)/tolls_details$", scheme = "syvafen")
  fun rentalTollsDetails(context: RouteContext, rentalId: Long) {
    context.startActivity(createRentalTollsDetailsIntent(context, rentalId))
  }

  @Route(host = "dashboard", path = "/rentals/([0-9]+)/user/([0-9]+)$", scheme = "syvafen")
  fun rentalUser(context: RouteContext, rentalId: Long, userId: Long) {
    context.startActivity(UserShowActivity.create(context.context, userId))
  }

  @Route(host = "dashboard", path = "/rentals/([0-9]+)/car/([0-9]+)$", scheme = "syvafen")
  fun rentalCar(context: RouteContext, rentalId: Long, carId: Long) {
    context.startActivity(CarShowActivity.createFromRentalShow(context.context, rentalId))
  }

  @Route(
      host = "messages",
      path = "/rentals/([0-9]+)$",
      scheme = "syvafen"
  )
  fun rentalMessages(context: RouteContext, rentalId: Long) {
    // No theme is passed here (themeResId null), unlike the modal forms. The messenger is opened
    // in rental mode.
    context.startActivity(
        FragmentHolderActivity.create(
            context = context.context,
            fragmentName = MessengerFragment::class,
            themeResId = null,
            extra = bundleOf(
                "MessengerFragment.RENTAL_ID" to rentalId,
                "MessengerFragment.TYPE" to MessengerFragment.MessengerType.RENTAL
            )
        )
    )
  }

  @Route(host = "rebook", path = "/rentals/([0-9]+)$", scheme = "syvafen")
  fun rebookCarWithRentalId(context: RouteContext, rentalId: Long) {
    context.startActivity(
        CarShowActivity.createFromRentalShow(
            context = context.context,
            rentalId = rentalId,
            fromRebook = true
        )
    )
  }

  @Route(host = "rebook", path = "/cars/([0-9]+)$", scheme = "syvafen")
  fun rebookCarWithCarId(context: RouteContext, carId: Long) {
    context.startActivity(
        CarShowActivity.createFromRentalShowForRebook(
            context = context.context,
            carId = carId
        )
    )
  }

  /* SYVAFEN DEEPLINKS */

  @Route(
      host = "dashboard",
      path = "/cars$",
      scheme = "syvafen"
  )
  /**
   * This and the other dashboard tab routes (cars, cars/new, rentals, home, account) pass the URI
   * to MainActivity, which picks the destination from it.
   */
  fun cars(context: RouteContext) = startMainActivityWithUri(context)

  @Route(
      host = "dashboard",
      path = "/cars/new$",
      scheme = "syvafen"
  )
  fun carsNew(context: RouteContext) = startMainActivityWithUri(context)

  @Route(
      host = "dashboard",
      path = "/cars/([0-9]+)/checklist$",
      scheme = "syvafen"
  )
  /**
   * The custom-scheme checklist passes no screen, so the helper's default of null is used.
   */
  fun syvafenDashboardCarsChecklist(context: RouteContext, carId: Long) = startChecklistActivity(context, carId)

  @Route(
      host = "((m\\.|www\\.)?(fl\\.|no\\.|de\\.|at\\.|en\\.|uk\\.|es\\.|fr\\.|fr\\.be\\.|be\\.)?(staging-(1|2|3)\\.|dev\\.local\\.)?(getaround|itsgoti)\\.(com|me))|((m-)?drivy[1-4].ngrok.io)",
      path = "/dashboard/cars/([0-9]+)/checklist$",
      scheme = "http[s]?"
  )
  /**
   * The web form passes the RouteContext title as the screen argument.
   */
  fun httpDashboardCarsChecklist(context: RouteContext, carId: Long) = startChecklistActivity(context, carId, context.title)

  @Route(
      host = "((m\\.|www\\.)?(fl\\.|no\\.|de\\.|at\\.|en\\.|uk\\.|es\\.|fr\\.|fr\\.be\\.|be\\.)?(staging-(1|2|3)\\.|dev\\.local\\.)?(getaround|itsgoti)\\.(com|me))|((m-)?drivy[1-4].ngrok.io)",
      path = "/dashboard/cars/([0-9]+)/pending$",
      scheme = "http[s]?"
  )
  /**
   * carId is captured but not used; the pending screen is opened without it.
   */
  fun carsPending(context: RouteContext, carId: Long) =
      context.startActivity(CarPendingActivity.create(context.context))

  @Route(
      host = "dashboard",
      path = "/cars/([0-9]+)/photos$",
      scheme = "syvafen"
  )
  fun carsPhoto(context: RouteContext, carId: Long) {
    val intent = CarPhotoEditActivity.create(context.context, carId).apply {
      data = context.uri
      // When the photo editor is opened from the native car form, NEW_TASK with CLEAR_TASK
      // discards the existing task, so the editor becomes its root and Back does not return to the
      // form.
      if (context.uri.getBooleanQueryParameter(FROM_NATIVE_CAR_FORM, false)) {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
      }
    }

    context.startActivity(intent)
  }

  /**
   * No "$" anchor on this path.
   */
  @Route(
      path = "/dashboard/cars/season_tiers/recommendations"
  )
  fun dashboardCarsSeasonTiersRecommendations(context: RouteContext) {
    context.startActivity(SeasonTiersIntroductionActivity.create(context.context))
  }

  @Route(path = "/dashboard/cars/([0-9]+)$")
  fun carsShow(context: RouteContext, carId: Long) {
    // Opens the car dashboard with an empty string as the third argument.
    context.startActivity(CarDashboardActivity.create(context.context, carId, ""))
  }

  @Route(
      host = "dashboard",
      path = "/cars/([0-9]+)/tolls_details$",
      scheme = "syvafen"
  )
  fun carsShowTollDetails(context: RouteContext, carId: Long) {
    // No theme argument is given; the bundle comes from CarTollsFragment's own builder, not a
    // literal key.
    context.startActivity(FragmentHolderActivity.create(
        context = context.context,
        fragmentName = CarTollsFragment::class,
        extra = CarTollsFragment.createBundle(carId)
    ))
  }

  @Route(
      host = "dashboard",
      path = "/cars/([0-9]+)/reviews$",
      scheme = "syvafen"
  )
  fun carsReviews(context: RouteContext, carId: Long) {
    // Car reviews, also with an empty string as the third argument.
    val intent = ReviewsActivity.createForCar(
        context.context,
        carId,
        ""
    )
    context.startActivity(intent)
  }

  @Route(path = "/dashboard/cars/([0-9]+)/calendar$")
  fun ownerCarCalendar(context: RouteContext, carId: Long) {
    // Without an origin query parameter nothing is started at all.
    context.uri.getQueryParameter(ORIGIN)?.let { origin ->
      context.startActivity(
          OwnerCarMonthCalendarActivity.create(
              context = context.context,
              carId = carId,
              origin = origin
          )
      )
    }
  }

  @Route(path = "/car_wizards/([0-9]+)$")
  fun carWizards(context: RouteContext, carWizardId: Long) {
    // force_webview sends the wizard link through the app/web fallback handler; otherwise the
    // native car form resumes the wizard by id.
    if (context.uri.getBooleanQueryParameter(FORCE_WEBVIEW, false)) {
      openInBrowserWithTott(context)
    } else {
      context.startActivity(
          NewCarFormActivity.createWithCarWizardId(
              context = context.context,
              carWizardId = carWizardId
          )
      )
    }
  }

  @Route(
      host = "dashboard",
      path = "/rentals$",
      scheme = "syvafen"
  )
  fun rentals(context: RouteContext) = startMainActivityWithUri(context)

  @Route(
      host = "dashboard",
      path = "/home$",
      scheme = "syvafen"
  )
  fun home(context: RouteContext) = startMainActivityWithUri(context)

  @Route(
      host = "dashboard",
      path = "/account$",
      scheme = "syvafen"
  )
  fun account(context: RouteContext) = startMainActivityWithUri(context)

  /* PopUp Stuff */

  @Route(
      host = "paypal_error",
      path = "",
      scheme = "syvafen"
  )
  /**
   * PayPal errors reuse the generic alert, so the same query parameters apply.
   */
  fun paypalError(context: RouteContext) {
    alert(context)
  }

  @Suppress("UNUSED_PARAMETER")
  @Route(
      host = "alert",
      path = "",
      scheme = "syvafen"
  )
  /**
   * Builds a dialog entirely from query parameters. For example,
   * ?title=Oops&positive_button_title=OK&positive_action=retry shows a titled dialog whose OK
   * calls onPositiveAction("retry") and then onBothAction("retry").
   */
  fun alert(context: RouteContext) {
    val uri = context.uri
    val title = uri.getQueryParameter("title")
    val message = uri.getQueryParameter("message")
    val positiveAction = uri.getQueryParameter("positive_action")
    val negativeAction = uri.getQueryParameter("negative_action")
    val positiveButton = uri.getQueryParameter("positive_button_title")
    val negativeButton = uri.getQueryParameter("negative_button_title")

    val builder = MaterialAlertDialogBuilder(context.context)
    title?.let { builder.setTitle(it) }
    // The message is rendered as HTML. A missing title or message is simply left out.
    message?.asHtml()?.let { builder.setMessage(it) }
    // A button appears only when its title parameter exists. A missing action parameter is passed
    // to the callbacks as null.
    positiveButton?.let {
      builder.setPositiveButton(positiveButton) { dialog, _ ->
        dialog.dismiss()
        // The dialog is dismissed first, then the specific callback runs, then the shared one.
        // Without a hybridDialogCallback the button only closes the dialog.
        context.hybridDialogCallback?.onPositiveAction(positiveAction)
        context.hybridDialogCallback?.onBothAction(positiveAction)
      }
    }
    negativeButton?.let {
      builder.setNegativeButton(negativeButton) { dialog, _ ->
        dialog.dismiss()
        context.hybridDialogCallback?.onNegativeAction(negativeAction)
        context.hybridDialogCallback?.onBothAction(negativeAction)
      }
    }
    // The Android context becomes the dialog's owner, so it must be an Activity context for the
    // dialog to show.
    builder.show()
  }

  @Route(
      host = "bottom_sheet",
      path = "",
      scheme = "syvafen"
  )
  fun bottomsheet(context: RouteContext) {
    val uri = context.uri
    // The bottom-sheet activity gets the whole URI string and reads its own content from it.
    context.startActivity(AlertBottomSheetActivity.create(context.context, uri.toString()))
  }

  /**
   * Shared by the three firebase routes; the URI data is what tells them apart.
   */
  private fun openFacebookUSImportActivity(context: RouteContext) {
    context.startActivity(
        Intent(
            context.context,
            FacebookUSImportActivity::class.java
        ).apply {
          data = context.uri
        }
    )
  }

  /**
   * Shared by the dashboard tab routes; MainActivity reads the destination from the attached URI.
   */
  private fun startMainActivityWithUri(context: RouteContext) {
    context.startActivity(
        Intent(
            context.context,
            MainActivity::class.java
        ).apply { data = context.uri }
    )
  }

  @Suppress("UNUSED_PARAMETER")
  private fun createRentalTollsDetailsIntent(context: RouteContext, rentalId: Long): Intent {
    return FragmentHolderActivity.create(
        context = context.context,
        fragmentName = RentalTollsFragment::class,
        extra = bundleOf("RentalTollsFragment.RENTAL_ID" to rentalId)
    )
  }

  /**
   * force_webview chooses the rental web view, which drops the URI fragment. Otherwise the
   * fragment (for example "tolls_details") is passed to RentalShowActivity, and null when the URI
   * has none.
   */
  private fun createRentalShowIntent(context: RouteContext, rentalId: Long): Intent {
    return if (context.uri.getBooleanQueryParameter(FORCE_WEBVIEW, false)) {
      RentalShowWebViewFragment.create(
          context = context.context,
          rentalId = rentalId
      )
    } else {
      RentalShowActivity.create(
          context = context.context,
          rentalId = rentalId,
          fragmentClassForDeepLink = context.uri.fragment,
      )
    }
  }

  /**
   * screen defaults to null; only the http checklist route supplies one.
   */
  private fun startChecklistActivity(context: RouteContext, carId: Long, screen: String? = null) =
      context.startActivity(ChecklistActivity.create(context.context, carId, screen))
}
