package com.syvafen.android.presentation.car

import android.view.View
import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.review.ReviewsActivity
import com.syvafen.android.domain.survey.OwnerSurveyController
import com.syvafen.android.presentation.car.checklist.ChecklistActivity
import com.syvafen.android.presentation.car.seasontiers.introduction.SeasonTiersIntroductionActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J18 from the start: from a car's dashboard the owner opens its setup checklist and, from it, the
 * car's photos; then the car's reviews and the season tiers recommendation.
 */
@RunWith(RobolectricTestRunner::class)
class CarSetupJobTest {

    @Test
    fun theDashboardLeadsToTheCarsChecklistPhotosReviewsAndSeasonTiers() {
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")
        val main = AppStart.start()
        // The owner survey (J20) would be offered on top of the first owner screen.
        OwnerSurveyController.setOwnerSurvey(null)
        main.findViewById<View>(R.id.navigation_your_cars).performClick()
        AppStart.settle()
        Taps.tap("Renault Clio")
        AppStart.follow()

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

        Taps.tap("See the prices we recommend for each season.")
        val seasonTiers = AppStart.follow()
        assertTrue(seasonTiers.toString(), seasonTiers is SeasonTiersIntroductionActivity)
    }
}
