package com.syvafen.android.presentation.car

import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.review.ReviewsActivity
import com.syvafen.android.presentation.car.checklist.ChecklistActivity
import com.syvafen.android.presentation.common.FragmentHolderActivity
import com.syvafen.android.presentation.car.seasontiers.introduction.SeasonTiersIntroductionActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J18 from the start: from a car's dashboard the owner opens its setup checklist and, from it, the
 * car's photos; then the car's reviews, its tolls and the season tiers recommendation.
 */
@RunWith(RobolectricTestRunner::class)
class CarSetupJobTest {

    @Test
    fun theDashboardLeadsToTheCarsChecklistPhotosReviewsAndSeasonTiers() {
        CarDashboardJobTest.clioDashboard()

        Taps.tap("Checklist")
        val checklist = AppStart.follow()
        assertTrue(checklist is ChecklistActivity)
        Taps.tap("Add photos of your car")
        val photos = AppStart.follow()
        assertTrue(photos is CarPhotoEditActivity)
        assertTrue(AppStart.backend.received().any { it.method == "GET" && it.path.endsWith("cars/101/photos") })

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
    }
}
