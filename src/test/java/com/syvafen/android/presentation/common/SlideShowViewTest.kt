/*
 * Checks the three parts of SlideShowView (pager, page indicator and placeholder) against the
 * photo lists given to setPhotos: null or empty, one photo, and three photos. The views are looked
 * up once by id from a view built on the application context. Photos are made through the model's
 * generated Parcelable creator.
 */
package com.syvafen.android.presentation.common

import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.data.model.car.CarPhotos
import com.syvafen.android.view.ClickableViewPager
import com.zalnorex.voiturelib.R
import me.relex.circleindicator.CircleIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application hosts the view.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SlideShowViewTest {

    /** Photos arrive from the API; here they are read back from a parcel in the model's format. */
    private fun photo(index: Int): CarPhotos {
        // writeValue tags each value with its type, and the creator reads them back in this order:
        // a Long, an Int, a URL string, then two nulls.
        val parcel = Parcel.obtain()
        parcel.writeValue(index.toLong())
        parcel.writeValue(index)
        parcel.writeValue("http://127.0.0.1/photos/$index.jpg")
        parcel.writeValue(null)
        parcel.writeValue(null)
        // Rewinds the parcel so that createFromParcel reads from its start.
        parcel.setDataPosition(0)
        // The creator is the static CREATOR field of the generated class, found by name and read
        // by reflection, with get(null) because the field is static.
        @Suppress("UNCHECKED_CAST")
        val creator = Class.forName("com.syvafen.android.data.model.car.AutoParcelGson_CarPhotos")
            .getField("CREATOR").apply { isAccessible = true }.get(null) as Parcelable.Creator<CarPhotos>
        // The parcel is recycled only after the photo has been built from it.
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    private val view = SlideShowView(ApplicationProvider.getApplicationContext())
    private val pager = view.findViewById<ClickableViewPager>(R.id.photosViewPager)!!
    private val indicator = view.findViewById<CircleIndicator>(R.id.pageIndicator)!!
    private val placeholder = view.findViewById<View>(R.id.placeholder)!!

    @Test
    fun noPhotosShowsThePlaceholderAlone() {
        view.setPhotos(null)
        assertEquals(View.VISIBLE, placeholder.visibility)
        assertEquals(View.GONE, indicator.visibility)

        view.setPhotos(emptyList())
        assertEquals(View.VISIBLE, placeholder.visibility)
        assertEquals(View.GONE, indicator.visibility)
    }

    @Test
    fun pageDotsOnlyForSeveralPhotos() {
        // With one photo the placeholder hides but no dots show, since a single page needs no
        // indicator.
        view.setPhotos(listOf(photo(0)))
        assertEquals(View.GONE, placeholder.visibility)
        assertEquals(View.GONE, indicator.visibility)
        assertEquals(1, pager.adapter!!.count)

        // Three photos give the pager three pages and make the dots visible.
        view.setPhotos(listOf(photo(0), photo(1), photo(2)))
        assertEquals(View.GONE, placeholder.visibility)
        assertEquals(View.VISIBLE, indicator.visibility)
        assertEquals(3, pager.adapter!!.count)
        // The dots sit on a scrim.
        assertNotNull(indicator.background)
    }
}
