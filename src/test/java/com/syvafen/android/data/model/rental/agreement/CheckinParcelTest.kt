/*
 * Round-trips a Checkin through a Parcel, then checks Steps.isValid and isValidForPosting. Steps
 * is built by position, so reading back unlock, fuel and mileage also pins where each argument
 * goes: the Lock is fourth, the Fuel sixth and the Mileage seventh. The onboarding check expects
 * the Instruction, which is the first argument.
 */
package com.syvafen.android.data.model.rental.agreement

import android.app.Application
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A check-in in progress survives the parcel (the agreement screens keep it in their saved
 * state), and its steps decide whether it is complete.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckinParcelTest {

    @Test
    fun stepsSurviveTheParcelInTheirPlaces() {
        // The level 40 and its auto flag are both set, so the round trip must carry each one.
        val fuel = Fuel().apply { value = 40; setAuto(true) }
        val checkin = Checkin(
            null,
            Checkin.Steps(
                Instruction(null), null, null, Lock(isUnlocked = true), null, fuel,
                Mileage(value = 1200), null
            ),
            true
        )

        val parcel = Parcel.obtain()
        checkin.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = Checkin.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(40, read.steps.fuel!!.value)
        assertEquals(true, read.steps.fuel!!.isAuto)
        assertEquals(1200, read.steps.mileage!!.value)
        assertEquals(true, read.steps.unlock!!.isUnlocked)
        assertTrue(read.steps.onboarding != null)
        assertNull(read.steps.offboarding)
        assertTrue(read.steps.isValid())
    }

    @Test
    fun aMissingReadingLeavesTheCheckinIncomplete() {
        // Fuel() carries no level, so the full check fails, yet the unlocked Lock is enough for
        // posting.
        val steps = Checkin.Steps(null, null, null, Lock(isUnlocked = true), null, Fuel(), Mileage(value = 5), null)

        assertFalse(steps.isValid())
        assertTrue(steps.isValidForPosting)
    }
}
