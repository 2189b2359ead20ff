package com.syvafen.android.presentation.car.show

import com.syvafen.android.AppStart
import com.syvafen.android.Taps
import com.syvafen.android.activity.review.ReviewsActivity
import com.syvafen.android.presentation.search.SearchCarsJobTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** A car of the search's results opens its page (the car, its price for the dates, its place, its rating), and its reviews. */
// a tall screen, so that the results and the car page show whole without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class CarShowJobTest {

    @Test
    fun aResultOpensTheCarsPage() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        val from = LocalDate.now().plusDays(40)

        val page = SearchCarsJobTest.carPage("Renault Clio", from)

        assertTrue(page is CarShowActivity)
        val texts = AppStart.texts(page)
        assertTrue(texts.toString(), "Renault Clio" in texts && "€78" in texts && "Paris 11e" in texts && "(42)" in texts)
        assertTrue(AppStart.backend.received().any { it.path.endsWith("cars/101") && "start_date=$from" in it.query.orEmpty() })

        Taps.tap("42 reviews")
        val reviews = AppStart.follow()
        assertTrue(reviews is ReviewsActivity)
        assertTrue(AppStart.texts(reviews).toString(), AppStart.texts(reviews).containsAll(listOf("Dana M.", "Clean car, easy pick-up.")))
    }
}
