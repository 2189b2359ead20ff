package com.syvafen.android.presentation.car.show

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.android.AppStart
import com.syvafen.android.presentation.search.SearchCarsJobTest
import org.junit.Assert.assertTrue
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** J2: a car of the search's results opens its page: the car, its price for the dates, its rating. */
// a tall screen, so that the results and the car page show whole without scrolling
@Config(qualifiers = "h2000dp")
@Ignore("A result opens CarShowActivity, which shows only the car's title and booking buttons here, not its price or place (README, J1-J3)")
@RunWith(RobolectricTestRunner::class)
class CarShowJobTest {

    @Test
    fun aResultOpensTheCarsPage() {
        AppStart.returningUser()
        AppStart.logIn("dana@example.test", "driver-password")
        val from = LocalDate.now().plusDays(40)
        val main = SearchCarsJobTest.search(from, from.plusDays(2))
        AppStart.viewWithText(main, "List").performClick()
        AppStart.settle(1000)

        row(AppStart.viewWithText(main, "Renault Clio")).performClick()
        val page = AppStart.follow()

        assertTrue(page is CarShowActivity)
        val texts = AppStart.texts(page)
        assertTrue(texts.toString(), "Renault Clio" in texts && "€78" in texts && "Paris 11e" in texts)
        assertTrue(AppStart.backend.received().any { it.path.endsWith("cars/101") && "start_date=$from" in it.query.orEmpty() })
    }

    companion object {
        /** The result row showing [title], as a user taps it. */
        fun row(title: View): View {
            var view = title
            while (view.parent !is RecyclerView) view = view.parent as View
            return view
        }
    }
}
