/*
 * Builds and opens URLs: map locations, pages under the web base URL from EndpointManager, and
 * external pages in another app or in a custom tab. Browser launches go through filterOwnApp,
 * which drops this app's own package from the matching handlers before a chooser or browser intent
 * is built. The token variants call appendOneTimeToken, which fetches a one-time token on the IO
 * scheduler and builds the URI on the main thread. They return a Single<Intent> that the caller
 * must subscribe to and start. The other open methods start the activity themselves and catch
 * ActivityNotFoundException.
 */
package com.syvafen.android.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.AnonymousIdRepository
import com.syvafen.android.data.repository.ProfileRepository
import com.raltatia.timber.Timber
import java.util.Locale
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object URLUtils {

    fun openLocation(
        context: Context,
        latitude: Double,
        longitude: Double,
        label: String?
    ) {
        // Tries the labelled geo URI first. If no app handles it, the web map URL is opened
        // instead, with the same coordinates but no label.
        val url = getGeoUrl(latitude, longitude, label)
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (exception: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        URL_GOOGLE_MAP.replace("@lat", latitude.toString())
                            .replace("@long", longitude.toString())
                    )
                )
            )
        }
    }

    /**
     * The same for map markers, whose coordinates are Floats.
     */
    fun openLocation(context: Context, latitude: Float, longitude: Float, label: String?) =
        openLocation(context, latitude.toDouble(), longitude.toDouble(), label)

    /**
     * Returns an intent that opens the data of intent outside this app, or throws
     * ActivityNotFoundException. Each activity from another package gets its own copy of intent
     * pinned to that package. possiblePackageNames is only logged.
     */
    @JvmStatic
    fun filterOwnApp(context: Context, intent: Intent): Intent {
        Timber.i("filterOwnApp ${intent.data}")

        var result: Intent
        val target = ArrayList<Intent>()
        val possiblePackageNames = mutableSetOf<String>()

        val resInfo = context.queryIntentActivities(intent, PackageManager.MATCH_ALL)
            .filter { it.activityInfo.packageName != context.packageName }

        for (resolveInfo in resInfo) {
            val targetedIntent = Intent(intent)
            targetedIntent.setPackage(resolveInfo.activityInfo.packageName)
            possiblePackageNames.add(resolveInfo.activityInfo.packageName)
            target.add(targetedIntent)
        }
        val browserIntentPackageName = context.getBrowserIntentPackageName()
        Timber.i("possiblePackageNames $possiblePackageNames")
        Timber.i("browserIntentPackageName $browserIntentPackageName")

        // A link is sent straight to the package from getBrowserIntentPackageName() when that name
        // is non-null, non-empty and not "android". The per-package targets are then ignored. Any
        // other result falls through to the branches below.
        if ((intent.data.isLink()) &&
            (browserIntentPackageName != null) &&
            !(
                browserIntentPackageName.isEmpty() ||
                    (browserIntentPackageName == "android")
                )
        ) {
            Timber.i("force default web browser")
            result = intent.toBrowserIntent(browserIntentPackageName)
        } else if (target.isEmpty()) {
            // dataString can be null here, which gives an exception with no message.
            throw ActivityNotFoundException(intent.dataString)
        } else {
            Timber.i("show intentChooser")
            // With handlers A, B and C, A's copy becomes the chooser's main intent, and B and C
            // are passed as EXTRA_INITIAL_INTENTS, so all three are listed.
            result = Intent.createChooser(target.removeAt(0), null)
            result.putExtra(Intent.EXTRA_INITIAL_INTENTS, target.toTypedArray())
        }
        return result
    }

    /**
     * Example: 48.85, 2.35 and "Home" give "geo:48.85,2.35?q=48.85,2.35(Home)". A null label
     * leaves empty parentheses. The label is inserted as is, without encoding.
     */
    fun getGeoUrl(latitude: Double, longitude: Double, customLabel: String?): String {
        return URL_GEO
            .replace("@lat", latitude.toString())
            .replace("@long", longitude.toString())
            .replace("@label", customLabel ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun getGetaroundUrl(
        context: Context,
        @StringRes rUrl: Int,
        locale: Locale = Locale.getDefault()
    ): String {
        return getGetaroundUrl(context.getString(rUrl), locale)
    }

    @JvmStatic
    @JvmOverloads
    fun getGetaroundUrl(
        path: String,
        locale: Locale = Locale.getDefault()
    ): String {
        // appendEncodedPath does not re-encode path, so it must already be URL-encoded. Its
        // slashes are kept as segment separators, and it goes after the locale's base URL.
        return EndpointManager.getWebBaseUrl(locale).toUri().buildUpon()
            .appendEncodedPath(path)
            .toString()
    }

    @JvmStatic
    @JvmOverloads
    fun getGetaroundUrl(locale: Locale = Locale.getDefault()): String {
        // Returns the locale's base URL as it serialises after a Uri parse, with no path added.
        return EndpointManager.getWebBaseUrl(locale).toUri().buildUpon()
            .toString()
    }

    fun getGetaroundUsUrl(context: Context, @StringRes path: Int): String {
        // Formats the url_getaround_us string with the resolved path string as its argument. It
        // does not use EndpointManager or a locale.
        return context.getString(R.string.url_getaround_us, context.getString(path))
    }

    @JvmStatic
    fun getPath(urlString: String?): String {
        // Returns an empty string for null or empty input. The same happens for a URL with no
        // path; otherwise only the path is returned, so "/a/b" for a URL with path /a/b and a
        // query.
        if (TextUtils.isEmpty(urlString)) return ""
        val path = Uri.parse(urlString).path
        return if (TextUtils.isEmpty(path)) "" else path.orEmpty()
    }

    @JvmStatic
    fun openUrlInExternalBrowser(context: Context, url: String) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the result. An
        // ActivityNotFoundException thrown by filterOwnApp is only logged.
        try {
            context.startActivity(
                filterOwnApp(
                    context,
                    Intent(
                        Intent.ACTION_VIEW,
                        url.toUri()
                    )
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
        }
    }

    @JvmStatic
    fun openUrlInExternalBrowserWithTott(
        context: Context,
        url: String
    ): Single<Intent> {
        // Nothing is started here. If filterOwnApp throws inside map, the Single emits that
        // exception as an error.
        return appendOneTimeToken(context, url)
            .map {
                filterOwnApp(
                    context,
                    Intent(Intent.ACTION_VIEW, it)
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }

    @JvmStatic
    fun openUrlInCustomTab(context: Context, url: String) {
        try {
            Timber.i("openUrlInCustomTab $url", mapOf("url" to url))
            val customTabsIntent = getCustomTabBuilder(context).build()
            // Sets the URL on the custom tab's intent and starts it directly. If no activity
            // handles it, a plain ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK is tried, and a second
            // failure is only logged.
            customTabsIntent.intent.data = url.toUri()

            context.startActivity(customTabsIntent.intent)
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, url.toUri())
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                )
            } catch (e: ActivityNotFoundException) {
                Timber.e(e)
            }
        }
    }

    /**
     * Used for external web redirection.
     * It adds `tott` and `anonymousId` as query parameters.
     */
    @JvmStatic
    fun openUrlInCustomTabWithTott(context: Context, url: String): Single<Intent> {
        Timber.i("openUrlInCustomTabWithTott $url", mapOf("url" to url))
        return appendOneTimeToken(
            context = context,
            url = url
        ).map { tottUri ->
            val customTabsIntent = getCustomTabBuilder(context)
                .build()
            // The tokenised URI goes on the custom tab intent, which is returned unstarted for the
            // subscriber to launch.
            customTabsIntent.intent.data = tottUri
            customTabsIntent.intent
        }
    }

    /**
     * @param locale locale whose country selects the domain
     * @return associated web domain
     */
    fun getDomainByLocale(locale: Locale): String {
        // Only the country decides the domain, except Belgium. There Locale("fr", "BE") gives
        // "fr.be" and Locale("nl", "BE") gives "be". Unlisted or empty countries, such as Canada,
        // give "en".
        return when (locale.country) {
            "AT" -> "at"
            "BE" -> if (locale.language == "fr") "fr.be" else "be"
            Locale.GERMANY.country -> "de"
            "ES" -> "es"
            Locale.FRANCE.country -> "fr"
            Locale.UK.country -> "uk"
            "NO" -> "no"
            Locale.US.country -> "fl"
            else -> "en"
        }
    }

    private fun appendOneTimeToken(context: Context, url: String): Single<Uri> {
        // Repositories are created per call. The anonymous id is read now, before the token
        // request runs.
        val profileRepository = ProfileRepository(context)
        val anonymousId = AnonymousIdRepository(context).anonymousId
        // The URI gets query parameters tott, syvafen_anonymous_id and native_app=android. They
        // are appended after any query the URL already has.
        return profileRepository.getOneTimeToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { oneTimeTokenResult ->
                url.toUri()
                    .buildUpon()
                    .appendQueryParameter("tott", oneTimeTokenResult)
                    .appendQueryParameter("syvafen_anonymous_id", anonymousId)
                    .appendQueryParameter("native_app", "android")
                    .build()
            }
    }

    private fun getCustomTabBuilder(context: Context): CustomTabsIntent.Builder {
        val customTabsIntentBuilder = CustomTabsIntent.Builder()
        // Shows the page title and uses a decoded drawable as the close button. The decode runs on
        // every call.
        customTabsIntentBuilder.setShowTitle(true)
        customTabsIntentBuilder.setCloseButtonIcon(
            BitmapFactory.decodeResource(
                context.resources,
                R.drawable.ic_action_bar_up
            )
        )
        return customTabsIntentBuilder
    }

    private const val URL_GEO = "geo:@lat,@long?q=@lat,@long(@label)"
    private const val URL_GOOGLE_MAP = "http://maps.google.com/maps?q=@lat,@long"
}
