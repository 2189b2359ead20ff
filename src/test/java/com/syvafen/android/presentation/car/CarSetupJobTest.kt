package com.syvafen.android.presentation.car

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.activity.review.ReviewsActivity
import com.syvafen.android.presentation.car.checklist.ChecklistActivity
import com.syvafen.android.presentation.common.FragmentHolderActivity
import com.syvafen.android.presentation.car.seasontiers.introduction.SeasonTiersIntroductionActivity
import com.syvafen.android.presentation.car.view.CarPhotoUploaderView
import com.syvafen.android.service.CarPhotosDeleteService
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLDecoder

/**
 * From the start: from a car's dashboard the owner opens its setup checklist and, from it, the
 * car's photos, adds one in the side tile (posted at that tile's index, where the next load finds it)
 * and deletes it (sent when the editor closes); then the car's reviews, its tolls and the season
 * tiers recommendation, whose "Review my prices" opens the recommended prices' page.
 */
@RunWith(RobolectricTestRunner::class)
class CarSetupJobTest {

    @Test
    fun theDashboardLeadsToTheCarsChecklistPhotosReviewsAndSeasonTiers() {
        AppStart.browserInstalled()
        CarDashboardJobTest.clioDashboard()

        Taps.tap("Checklist")
        val checklist = AppStart.follow()
        assertTrue(checklist is ChecklistActivity)
        Taps.tap("Add photos of your car")
        val photos = AppStart.follow()
        assertTrue(photos is CarPhotoEditActivity)
        assertEquals("Car photos", photos.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("cars/101/photos") })
        addAndDeleteTheSidePhoto(photos)

        Taps.tap("Reviews")
        val reviews = AppStart.follow()
        assertTrue(reviews is ReviewsActivity && AppStart.texts(reviews).contains("Clean car, easy pick-up."))

        Taps.tap("The tolls of your car's rentals")
        val tolls = AppStart.follow()
        assertTrue(tolls is FragmentHolderActivity)
        AppStart.waitFor { "No toll has been charged on your car's rentals yet." in AppStart.laidOutTexts(tolls) }
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("dashboard/cars/101/tolls_details") })

        Taps.tap("See the prices we recommend for each season.")
        val seasonTiers = AppStart.follow()
        assertTrue(seasonTiers.toString(), seasonTiers is SeasonTiersIntroductionActivity)
        // "Review my prices" opens the recommended prices' own page (the browser, with a one-time token)
        Taps.tap("Review my prices")
        Robolectric.buildActivity(OneTimeTokenActivity::class.java, shadowOf(AppStart.app).nextStartedActivity).setup()
        AppStart.settle()
        val page = shadowOf(AppStart.app).nextStartedActivity.dataString!!
        assertTrue(page, page.startsWith(AppStart.backend.webBaseUrl() + "/dashboard/cars/season_tiers?"))
    }

    @Test
    fun upFromTheEditorLeadsToTheDashboardOfTheCarLastOpenedInIt() {
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        val editor = Robolectric.buildActivity(CarPhotoEditActivity::class.java, CarPhotoEditActivity.create(AppStart.app, 101)).setup()
        // The running editor is handed the Peugeot's photos: it shows them, and Up leads to its dashboard.
        editor.newIntent(CarPhotoEditActivity.create(AppStart.app, 102))
        AppStart.settle()
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("cars/102/photos") })
        shadowOf(editor.get()).clickMenuItem(android.R.id.home)
        assertEquals(102L, shadowOf(AppStart.app).nextStartedActivity.getLongExtra(CarDashboardFragment.CAR_ID, -1))
    }

    /**
     * The side tile (photo index 1, row 2 below the header): a photo taken for it is uploaded and posted
     * at its index; reopened, the editor shows it there; its menu's delete reaches the stand-in once
     * the editor closes.
     */
    private fun addAndDeleteTheSidePhoto(editor: Activity) {
        AppStart.online()
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.CAMERA)
        val side = tile(editor, 2)
        side.findViewById<View>(R.id.car_photo_uploader_photo).performClick()
        val picker = shadowOf(editor).nextStartedActivityForResult
        shadowOf(AppStart.app).nextStartedActivity // the system's picker, answered below
        side.photoFile!!.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent())
        AppStart.waitFor { AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("cars/101/photos") } }
        val posted = AppStart.backend.received().last { it.method == "POST" && it.path.endsWith("cars/101/photos") }
        // posted at its index, with the uploaded file's url: its key ends with the photo's extension
        assertTrue(posted.body, posted.body.contains("photo_index=1") && Regex("/photo-[0-9]+\\.jpg(&|$)").containsMatchIn(URLDecoder.decode(posted.body, "UTF-8")))
        AppStart.settle(1000)
        assertEquals(1, AppStart.backend.received().count { it.method == "POST" && it.path.endsWith("cars/101/photos") }) // one photo, one post

        val closing = Robolectric.buildActivity(CarPhotoEditActivity::class.java, CarPhotoEditActivity.create(AppStart.app, 101)).setup()
        AppStart.settle()
        val reopened = closing.get()
        val sidePhoto = tile(reopened, 2)
        assertTrue(!sidePhoto.findViewById<View>(R.id.car_photo_uploader_hint).isShown)
        sidePhoto.findViewById<View>(R.id.car_photo_uploader_photo).performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        menu.listView.performItemClick(menu.listView.getChildAt(0), 0, 0)
        AppStart.settle(500)
        // The editor closes: its deletions are sent.
        reopened.onBackPressedDispatcher.onBackPressed()
        closing.pause().stop().destroy()
        val delete = generateSequence { shadowOf(AppStart.app).nextStartedService }
            .first { it.component?.className == CarPhotosDeleteService::class.java.name }
        Robolectric.buildIntentService(CarPhotosDeleteService::class.java, delete).create().handleIntent()
        assertTrue(AppStart.backend.received().any { it.method == "DELETE" && it.path.contains("cars/101/photos/") })
    }

    /** The editor's row at [position], laid out. */
    private fun tile(editor: Activity, position: Int): CarPhotoUploaderView {
        val list = editor.findViewById<RecyclerView>(R.id.list)
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.layoutManager!!.findViewByPosition(position) as CarPhotoUploaderView
    }
}
