/*
 * Checks URLUtils.filterOwnApp, which turns a view intent into one that opens some other app, and
 * getDomainByLocale's choice of web domain by country and, for Belgium, by language. Handlers are
 * faked through Robolectric's shadow package manager, one resolve entry per intent and package.
 */
package com.syvafen.android.utils

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

// The tests run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class URLUtilsTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    /**
     * Registers a default activity of the given package as a handler of exactly this intent.
     */
    private fun handles(intent: Intent, packageName: String) {
        val info = ResolveInfo().apply {
            isDefault = true
            activityInfo = ActivityInfo().apply {
                this.packageName = packageName
                name = "$packageName.Main"
            }
        }
        shadowOf(context.packageManager).addResolveInfoForIntent(intent, info)
    }

    @Test
    fun filterOwnAppSendsLinksToTheBrowserAndOtherDataToAChooserWithoutThisApp() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carshare.example/cars"))
        handles(link, "org.example.browser")
        handles(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), "org.example.browser")

        // A web link goes straight to the browser package, with its data unchanged.
        val toBrowser = URLUtils.filterOwnApp(context, link)
        assertEquals("org.example.browser", toBrowser.`package`)
        assertEquals(link.data, toBrowser.data)

        // The map intent has three handlers, this app among them, so a chooser is expected.
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.85,2.35"))
        handles(geo, context.packageName)
        handles(geo, "org.example.maps")
        handles(geo, "org.example.othermaps")
        val chooser = URLUtils.filterOwnApp(context, geo)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { (it as Intent).`package` }
        // The target and the initial intents together name exactly the two other apps, leaving
        // this app out.
        assertEquals(setOf("org.example.maps", "org.example.othermaps"), (others + target.`package`).toSet())
        // With two other handlers, one becomes the target and the single remaining one the extra
        // intent.
        assertEquals(1, others.size)

        val onlyThisApp = Intent(Intent.ACTION_VIEW, Uri.parse("syvafen://rentals"))
        handles(onlyThisApp, context.packageName)
        // When this app is the only handler, nothing is left to open, and the call throws.
        assertThrows(ActivityNotFoundException::class.java) { URLUtils.filterOwnApp(context, onlyThisApp) }
    }

    @Test
    fun webDomainFollowsTheCountryAndBelgianLanguage() {
        // French in Belgium gets fr.be, while Dutch gets the plain be.
        assertEquals("fr.be", URLUtils.getDomainByLocale(Locale("fr", "BE")))
        assertEquals("be", URLUtils.getDomainByLocale(Locale("nl", "BE")))
        assertEquals("fl", URLUtils.getDomainByLocale(Locale.US))
        assertEquals("uk", URLUtils.getDomainByLocale(Locale.UK))
        // Italy has no domain of its own here and falls back to en.
        assertEquals("en", URLUtils.getDomainByLocale(Locale("it", "IT")))
    }
}
