package com.syvafen.android

import android.content.pm.PackageManager
import backend.AppEndpointSetting
import backend.BackendServer
import keystore.AndroidKeyStoreStandIn
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * Robolectric loads this test version of the manifest's application in place of DRApplication: it
 * starts a backend stand-in of its own and points the app's endpoint setting at it, creates the
 * default Firebase app as Android's FirebaseInitProvider does before any Application code runs, and
 * WorkManager as androidx.startup's provider does (Robolectric creates no content provider by
 * itself), then the app starts as it always does.
 */
class TestDRApplication : DRApplication(), TestLifecycleApplication {

    override fun onCreate() {
        // Android names an application's process after its package unless the manifest names
        // another; Robolectric leaves the name unset from API 28, and WorkManager then takes the
        // app for a secondary process and runs none of its work.
        applicationInfo.processName = applicationInfo.processName ?: packageName
        // The device's key store, which Robolectric lacks (the app encrypts the car keys it keeps)
        AndroidKeyStoreStandIn.install()
        // No Play Store on this device: Android refuses a bind to its in-app review service (the app
        // then asks for its rating in its own dialog); Robolectric would connect it with no binder,
        // and the review's request would never end.
        shadowOf(this).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
        // LocalBroadcastManager keeps one instance (a static) made with the first application that
        // asks; in a later test of the same JVM it would hand every receiver that earlier test's
        // application (a payment page then read its outcome where the service had not stored it)
        // and keep that test's receivers. A process starts without one, and so does each test's app.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // WorkManager too (and androidx.startup's initializer, which keeps the first application and
        // what it made): an earlier test's WorkManager would run this test's work with that test's
        // application, whose files hold no agreement and whose backend has stopped.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        backend = BackendServer().also { it.start() }
        AppEndpointSetting.pointAppAt(this, backend)
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        providers.filter { it.name == FirebaseInitProvider::class.java.name }
            .forEach { Robolectric.buildContentProvider(FirebaseInitProvider::class.java).create(it) }
        // The Facebook SDK too, by its init provider (FacebookSdk.sdkInitialize: its log-in button
        // and NotificationController need it).
        providers.filter { it.name == FacebookInitProvider::class.java.name }
            .forEach { Robolectric.buildContentProvider(FacebookInitProvider::class.java).create(it) }
        // WorkManager is set up the same way, by androidx.startup's provider (its initializers are
        // the provider's meta-data).
        providers.filter { it.name == InitializationProvider::class.java.name }
            .forEach { Robolectric.buildContentProvider(InitializationProvider::class.java).create(it) }
        super.onCreate()
    }

    override fun beforeTest(method: Method?) {}

    override fun prepareTest(test: Any?) {}

    override fun afterTest(method: Method?) {
        backend.stop()
        // Firebase keeps its apps in statics, which outlive this test's application
        FirebaseApp.clearInstancesForTest()
    }

    companion object {
        /** The stand-in the running test's app talks to. */
        lateinit var backend: BackendServer
    }
}
