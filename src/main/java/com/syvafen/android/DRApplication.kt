/*
 * Runs one-time process startup for the app: unless the process is the Ixsafen one, onCreate sets
 * up logging, endpoints, crash reporting, routing, session, analytics, attribution, image loading,
 * messaging and network logging in a fixed order. The companion object keeps the shared
 * repositories and analytics clients as lateinit statics, so onCreate must assign them before
 * setUserId, setUserUUID or anything reading them runs. Anonymous id, user UUID and logged-in user
 * id are then copied into the Captur and Fluentd global attributes and into Firebase.
 * AnalyticsLifecycleCallbacks counts created activities to send a start view and forwards resume
 * and pause to Adjust.
 */
package com.syvafen.android

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import androidx.multidex.MultiDexApplication
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.zalnorex.voiturelib.BuildConfig
import com.syvafen.android.data.network.SyvafenHttpClientBuilder
import com.syvafen.android.data.network.EndpointManager
import com.syvafen.android.data.repository.AnonymousIdRepository
import com.syvafen.android.data.repository.ExperimentRepository
import com.syvafen.android.data.repository.UserRoleRepository
import com.syvafen.android.domain.braze.CustomInAppMessageManagerListener
import com.syvafen.android.domain.common.LanguageUtils
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.domain.router.Routes
import com.syvafen.android.exception.PicassoException
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.manager.UUIDManager
import com.syvafen.android.system.receiver.NetworkConnectivityLoggerCallback
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.BuildUtils
import com.syvafen.android.utils.AdjustUtils
import com.syvafen.android.utils.AnalyticsNotificationsEnabled
import com.syvafen.android.utils.AppSecurityHelper
import com.syvafen.android.utils.CrashlyticsUtils
import com.syvafen.android.utils.PushUtils
import com.syvafen.android.utils.RemoteConfigManager
import com.syvafen.android.utils.timber.FirebaseTree
import com.syvafen.android.utils.timber.FluentdTree
import com.raltatia.captur.domain.Captur
import com.raltatia.fluentd.domain.Fluentd
import com.raltatia.router.Router
import com.raltatia.timber.FileLogTree
import com.raltatia.timber.Timber
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixsafen.android.sdk.capture.Ixsafen
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Entry point that each app process runs before any activity; the statics in the companion object
 * are only valid after onCreate has run.
 */
open class DRApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        // End onCreate if starting Ixsafen process
        if (Ixsafen.isIxsafenProcess(this)) return

        // Planted first so that Timber calls in the later setup steps, and in the
        // uncaught-exception handler, already reach the Firebase, file and Fluentd trees.
        setupTimberForest()

        // init endpoint
        EndpointManager.initEndpoint(this)

        // init experiment
        setupExperimentRepository(applicationContext)

        // init crash reporting
        setupCrashCollection()

        Router.init(Routes())
        val sessionManager = SessionManager.getInstance()
        // Must run before setupBraze and the isLoggedIn check below, which read userId from this
        // session.
        sessionManager.init(applicationContext)
        setupNotificationChannels(applicationContext)
        setupFluentd()
        setupCaptur()
        // Needs setupFluentd and setupCaptur to have run first, since applyAnonymousId writes to
        // the lateinit captur and fluentd fields and would throw otherwise.
        applyAnonymousId(setupAnonymousId())

        setupAdjust()
        setupFirebaseAnalytics()
        setupFirebaseRemoteConfig()
        setupFirebaseUS()
        setupUserRoleRepository(applicationContext)
        setupCrashlytics(applicationContext)
        setupPicasso()
        setupBraze(sessionManager, applicationContext)
        registerNetworkConnectivityChanges()
        PushUtils.enablePushNotification(applicationContext)

        val uuidManager = UUIDManager()
        // Fills the "userReference" and "user_identifier" attributes on every launch, logged in or
        // not.
        setUserUUID(uuidManager.getUUID(applicationContext))

        if (sessionManager.isLoggedIn) {
            // Relies on firebaseAnalytics and userRoleRepository set a few lines above; moving
            // this earlier would hit an uninitialized lateinit.
            setUserId(sessionManager.userId)
        }

        clearCookies()
        logPackageSignature()
        AppSecurityHelper.logInstallSource(this)
        AnalyticsNotificationsEnabled.checkAndSend(this)
    }

    /**
     * Applies the setup then starts an asynchronous fetch, so values read right after startup may
     * still be the earlier ones.
     */
    private fun setupFirebaseRemoteConfig() = RemoteConfigManager.run {
        setup()
        updateAsync()
    }

    private fun setupBraze(
        sessionManager: SessionManager,
        applicationContext: Context
    ) {
        val configBuilder = BrazeConfig.Builder()
        // Passes 60 as the Braze session timeout.
        configBuilder.setSessionTimeout(60)
        val brazeConfig = configBuilder.build()
        Braze.configure(applicationContext, brazeConfig)

        // Registers the Activity Lifecycle Callbacks
        registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener(true, true))

        // Braze: set the user id after Braze initialization.
        sessionManager.userId?.let {
            Braze.getInstance(applicationContext)
                .changeUser(it.toString())
        }

        BrazeInAppMessageManager.getInstance()
            .setCustomInAppMessageManagerListener(
                CustomInAppMessageManagerListener(
                    applicationContext
                )
            )
    }

    /**
     * Registers a second FirebaseApp named "firebase_us" next to the default one; the default app
     * and its instances are not affected, and initializing the same name twice would throw
     * IllegalStateException.
     */
    private fun setupFirebaseUS() {
        val options = FirebaseOptions.Builder()
            .setProjectId(BuildConfig.FIREBASE_US_PROJECT_ID)
            .setApplicationId(BuildConfig.FIREBASE_US_APPLICATION_ID)
            .setApiKey(BuildConfig.FIREBASE_US_API_KEY)
            .build()

        FirebaseApp.initializeApp(applicationContext, options, "firebase_us")
    }

    /**
     * Chains onto whatever default handler was installed before, so a crash is first logged
     * through Timber and then handled as usual; if there was no previous handler, the exception is
     * only logged.
     */
    private fun setupCrashCollection() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        val uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            Timber.wtf(e)
            uncaughtExceptionHandler?.uncaughtException(thread, e)
        }
    }

    private fun logPackageSignature() {
        val signatureSha1 = AppSecurityHelper.getPackageSignature(this)
        // Sends the hash both in the message text and as a "sha1" attribute so trees that read the
        // map can index it.
        Timber.i("Application signature: $signatureSha1", mapOf("sha1" to signatureSha1))
    }

    /**
     * Copies the one anonymous id to all four analytics sinks so their events can be joined on the
     * same value.
     */
    private fun applyAnonymousId(sAnonymousId: String) {
        AnalyticsUtils.sAnonymousId = sAnonymousId
        AdjustUtils.setAnonymousId(sAnonymousId)
        captur.anonymousId = sAnonymousId
        fluentd.anonymousId = sAnonymousId
    }

    private fun setupTimberForest() {
        with(Timber.Forest) {
            plant(FirebaseTree())
            plant(FileLogTree(this@DRApplication))
            plant(FluentdTree(this@DRApplication))
        }
    }

    /**
     * Notification channels exist only from API 26 (O); on older devices nothing is created.
     */
    private fun setupNotificationChannels(applicationContext: Context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val mNotificationController = NotificationController(applicationContext)
            mNotificationController.createNotificationChannel()
        }
    }

    private fun setupPicasso() {
        // Sizes the Picasso download pool to the CPU count, for example 8 threads on an 8-core
        // device.
        val coreCount = Runtime.getRuntime().availableProcessors()

        val httpClient = SyvafenHttpClientBuilder()
            .withDebugSupport(DBG)
            .withCacheSupport(this)
            .withTimeoutLogSupport()
            .build()

        val downloader = OkHttp3Downloader(httpClient)

        val builder = Picasso.Builder(applicationContext)
            .downloader(downloader)
            .defaultBitmapConfig(Bitmap.Config.RGB_565)
            .executor(Executors.newFixedThreadPool(coreCount)).listener { _, uri, exception ->
                if (CrashlyticsUtils.isNetworkException(exception)) {
                    // Do not send a crash report if we have a network exception
                    return@listener
                }

                // A failed request with no uri still gets a report, just with the generic message.
                val message = if (uri == null) {
                    "Can't load image."
                } else {
                    "Can't load $uri"
                }
                CrashlyticsUtils.logException(PicassoException(message, exception))
            }

        // Picasso.setSingletonInstance throws IllegalStateException once a singleton exists, so
        // only the first call in the process wins.
        try {
            Picasso.setSingletonInstance(builder.build())
        } catch (_: IllegalStateException) {
            // The singleton instance was already set.
        }
    }

    private fun clearCookies() {
        Timber.d("clearCookies")
        try {
            val cookieManager = CookieManager.getInstance()
            // Removal runs asynchronously with an empty callback, so cookies may still exist for a
            // short time after onCreate returns.
            cookieManager.removeAllCookies {
            }
        } catch (e: Exception) {
            // Any failure here is logged and swallowed so startup continues.
            Timber.e(e, "clearCookies ${e.message}")
        }
    }

    private fun setupAdjust() {
        Timber.d("setupAdjust")
        val appToken = BuildConfig.ADJUST_APP_TOKEN
        // Production builds report to the Adjust production environment; every other build goes to
        // sandbox.
        val environment = if (BuildUtils.isProductionBuild()) {
            AdjustConfig.ENVIRONMENT_PRODUCTION
        } else {
            AdjustConfig.ENVIRONMENT_SANDBOX
        }
        val config = AdjustConfig(this, appToken, environment)
        config.setOnAttributionChangedListener { sendAdjustAttribution(it) }
        config.setEventBufferingEnabled(true)
        // Registered here because Adjust needs onResume and onPause calls from each activity,
        // which AnalyticsLifecycleCallbacks supplies.
        registerActivityLifecycleCallbacks(AnalyticsLifecycleCallbacks())
        Adjust.onCreate(config)
    }

    private fun setupFluentd() {
        // Assigns the private lateinit fluentd that applyAnonymousId, setUserId and setUserUUID
        // later write to.
        fluentd = Fluentd.getInstance(applicationContext)
        val fluentdMetas = fluentd.metas
        fluentdMetas["app_version"] = "9.71.0"
        fluentdMetas["app_version_code"] = 14942
        fluentdMetas["language"] = LanguageUtils.getCurrentLanguage()
        // Font scale and color scheme are read once at startup, so later configuration changes are
        // not reflected in these metas.
        fluentdMetas["font_scale"] = resources.configuration.fontScale
        fluentdMetas["color_scheme"] = colorScheme
    }

    private fun setupCaptur() {
        captur = Captur.getInstance(applicationContext)
        // Shares the same Captur instance with AnalyticsUtils so both write to one set of
        // attributes.
        AnalyticsUtils.captur = captur
        with(captur) {
            setMetaGroup("application")
                .setAttribute("title", "release")
                .setAttribute("package_name", "com.zalnorex.voiturelib")
                .setAttribute("version_name", "9.71.0")
                .setAttribute("version_code", "14942")
            setMetaGroup("locale").setAttribute(
                "code",
                LanguageUtils.getCurrentLanguage()
            )
            globalAttributes["color_scheme"] = colorScheme
        }
    }

    private fun setupAnonymousId(): String {
        val anonymousIdRepository = AnonymousIdRepository(this)
        // The value comes from AnonymousIdRepository; this method only builds the repository and
        // returns its anonymousId.
        return anonymousIdRepository.anonymousId
    }

    private fun sendAdjustAttribution(attribution: AdjustAttribution) {
        // Reports attribution as a view at "/adjust/attribution" carrying each attribution field
        // as a value; it runs whenever Adjust reports a changed attribution.
        AnalyticsUtils.sendViewWithValues(
            "/adjust/attribution",
            mapOf(
                "adid" to attribution.adid,
                "adgroup" to attribution.adgroup,
                "network" to attribution.network,
                "campaign" to attribution.campaign,
                "creative" to attribution.creative,
                "clickLabel" to attribution.clickLabel,
                "trackerName" to attribution.trackerName,
                "trackerToken" to attribution.trackerToken
            )
        )
    }

    @Synchronized
    private fun setupExperimentRepository(applicationContext: Context) {
        Timber.d("setupExperimentRepository")
        val experimentRepository = ExperimentRepository(applicationContext)
        // Cleared on every process start before being published, so experiment state never carries
        // over from a previous run.
        experimentRepository.clearExperiment()
        DRApplication.experimentRepository = experimentRepository
    }

    @Synchronized
    private fun setupUserRoleRepository(applicationContext: Context) {
        Timber.d("setupUserRoleRepository")
        DRApplication.userRoleRepository = UserRoleRepository(applicationContext)
    }

    /**
     * Masks uiMode down to the night bits; for example uiMode 0x21 (normal type, night yes) & 0x30
     * gives 0x20, which maps to "dark".
     */
    private val colorScheme: String
        /**
         * Get color scheme from the night mode of the configuration
         * @return: "light", "dark", "unspecified" or "unsupported"
         */
        get() = when (
            resources.configuration.uiMode and
                    android.content.res.Configuration.UI_MODE_NIGHT_MASK
        ) {
            android.content.res.Configuration.UI_MODE_NIGHT_YES -> "dark"
            android.content.res.Configuration.UI_MODE_NIGHT_NO -> "light"
            android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED -> "unspecified"
            else -> "unsupported"
        }

    @Synchronized
    private fun setupFirebaseAnalytics() {
        // Also assigns the static firebaseAnalytics that setUserId needs; device properties are
        // set once per launch.
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        with(firebaseAnalytics) {
            setUserProperty("color_scheme", colorScheme)
            setUserProperty("model", Build.MODEL)
            setUserProperty("brand", Build.BRAND)
            setUserProperty("product", Build.PRODUCT)
            setUserProperty("hardware", Build.HARDWARE)
            setUserProperty("manufacturer", Build.MANUFACTURER)
        }
    }

    @Synchronized
    private fun setupCrashlytics(context: Context) {
        // The GMS availability check and package lookup run on a background coroutine, so the
        // custom keys may be attached a little after onCreate returns.
        GlobalScope.launch {
            val api = GoogleApiAvailability.getInstance()
            val gmsStatus = api.isGooglePlayServicesAvailable(context)
            with(FirebaseCrashlytics.getInstance()) {
                // getErrorString turns the status code into readable text, e.g. "SUCCESS" when
                // Play services is usable.
                setCustomKey("gms.status", api.getErrorString(gmsStatus))
                setCustomKey("gms.version", gmsPackageVersion)
            }
        }
    }

    internal val gmsPackageVersion: String
        get() = try {
            // Returns "unknown" instead of throwing when the Play services package isn't
            // installed.
            packageManager.getPackageInfo("com.google.android.gms", PackageManager.GET_META_DATA).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "getPackageVersion: Name not found")
            "unknown"
        }

    private fun registerNetworkConnectivityChanges() {
        val connectivityManager =
            this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // The Handler overload of registerDefaultNetworkCallback needs API 26, so older devices
        // register no callback; callbacks run on the main looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.registerDefaultNetworkCallback(
                NetworkConnectivityLoggerCallback(),
                Handler(Looper.getMainLooper())
            )
        }
    }

    /**
     * Counts live activities across the process: the counter goes up on create and down on
     * destroy, and "/start" is sent only when it goes from 0 to 1.
     */
    private class AnalyticsLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        private val activitiesCounter = AtomicInteger(0)
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            Timber.d("onCreate $activity $bundle")
            // For example, opening the first screen sends "/start"; a second activity makes 2 and
            // sends nothing; if all are destroyed and one is created again, the count returns to 1
            // and "/start" is sent again.
            if (activitiesCounter.incrementAndGet() == 1) {
                AnalyticsUtils.sendView("/start")
            }
        }

        override fun onActivityStarted(activity: Activity) {
            Timber.d("onStart $activity")
        }

        override fun onActivityResumed(activity: Activity) {
            Timber.d("onResume $activity")
            // Adjust's own session tracking depends on these resume and pause calls for every
            // activity.
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Timber.d("onPause $activity")
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {
            Timber.d("onStop $activity")
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            Timber.d("onDestroy $activity")
            activitiesCounter.decrementAndGet()
        }
    }

    /**
     * Statics shared with the rest of the app; each lateinit is assigned once in onCreate and can
     * only be set from inside this class.
     */
    companion object {
        private val DBG = false

        @JvmStatic
        lateinit var experimentRepository: ExperimentRepository
            private set

        @JvmStatic
        lateinit var userRoleRepository: UserRoleRepository
            private set

        @JvmStatic
        lateinit var firebaseAnalytics: FirebaseAnalytics
            private set

        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var captur: Captur
            private set

        @SuppressLint("StaticFieldLeak")
        private lateinit var fluentd: Fluentd

        @JvmStatic
        @Synchronized
        fun setUserId(userId: Long?) {
            Timber.d("setUserId $userId")
            firebaseAnalytics.setUserId(userId?.toString())
            firebaseAnalytics.setUserProperty("userid", userId?.toString())
            if (userId != null) {
                // For example, userId 42 stores "42" as Captur "userId" and Fluentd "user_id",
                // plus the role held by userRoleRepository.
                captur.globalAttributes["userId"] = userId.toString()
                captur.globalAttributes["role"] = userRoleRepository.role
                fluentd.globalAttributes["user_id"] = userId.toString()
            } else {
                captur.globalAttributes.remove("userId")
                captur.globalAttributes.remove("role")
                fluentd.globalAttributes.remove("user_id")
            }
        }

        @JvmStatic
        @Synchronized
        fun setUserUUID(uuid: String?) {
            Timber.d("setUserUUID $uuid")
            if (uuid != null) {
                captur.globalAttributes["userReference"] = uuid
                fluentd.globalAttributes["user_identifier"] = uuid
            } else {
                captur.globalAttributes.remove("userReference")
                fluentd.globalAttributes.remove("user_identifier")
            }
        }
    }
}
