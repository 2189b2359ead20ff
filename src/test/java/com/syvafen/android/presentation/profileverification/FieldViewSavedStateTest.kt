/*
 * Writes each field saved state to a Parcel and reads it back through its CREATOR. It checks that
 * a Long or String value comes back equal and that null comes back as null.
 */
package com.syvafen.android.presentation.profileverification

import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState
import com.syvafen.android.presentation.profileverification.fields.LongFieldViewSavedState
import com.syvafen.android.presentation.profileverification.fields.StringFieldViewSavedState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A profile verification field keeps its answer across recreation: a value, or "no answer" (a
 * marker byte, not an empty value). A plain Application hosts the test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FieldViewSavedStateTest {

    /**
     * Writes the state to a fresh parcel and rewinds to position 0 so the creator reads from the
     * start, then recycles the parcel once read. Without the rewind, reading would start past the
     * written data.
     */
    private fun <T : Parcelable> roundTrip(state: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun dateAndTextAnswersSurvive() {
        val date = roundTrip(LongFieldViewSavedState(AbsSavedState.EMPTY_STATE, 1_700_000_000_000L), LongFieldViewSavedState.CREATOR)
        assertEquals(1_700_000_000_000L, date.value)
        val text = roundTrip(StringFieldViewSavedState(AbsSavedState.EMPTY_STATE, "B1234567"), StringFieldViewSavedState.CREATOR)
        assertEquals("B1234567", text.value)
    }

    @Test
    fun noAnswerStaysNoAnswer() {
        // Null must come back as null for both types, not as 0 or an empty string.
        assertNull(roundTrip(LongFieldViewSavedState(AbsSavedState.EMPTY_STATE, null), LongFieldViewSavedState.CREATOR).value)
        assertNull(roundTrip(StringFieldViewSavedState(AbsSavedState.EMPTY_STATE, null), StringFieldViewSavedState.CREATOR).value)
    }
}
