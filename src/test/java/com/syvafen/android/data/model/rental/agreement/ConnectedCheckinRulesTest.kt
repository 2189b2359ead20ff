package com.syvafen.android.data.model.rental.agreement

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules a connected car's check-in rests on: it is complete only when every step the
 * rental asks for is done (the car unlocked, a fuel level known, a mileage read), while posting
 * needs the unlock alone; a hidden mileage step is not shown.
 */
class ConnectedCheckinRulesTest {

    private fun steps(unlock: Lock? = null, fuel: Fuel? = null, mileage: Mileage? = null) =
        Checkin.Steps(null, null, null, unlock, null, fuel, mileage, null)

    @Test
    fun completeOnlyWhenEveryPresentStepIsDone() {
        val unlocked = Lock(isUnlocked = true)
        assertFalse(steps(unlock = Lock()).isValid())
        assertTrue(steps(unlock = unlocked).isValid())

        // A fuel step needs a level, read or contested.
        assertFalse(steps(unlock = unlocked, fuel = Fuel()).isValid())
        assertTrue(steps(unlock = unlocked, fuel = Fuel().apply { contestationValue = 40 }).isValid())

        assertFalse(steps(unlock = unlocked, mileage = Mileage()).isValid())
        assertTrue(steps(unlock = unlocked, mileage = Mileage(value = 12000)).isValid())
    }

    @Test
    fun postingNeedsOnlyTheUnlock() {
        val unread = steps(unlock = Lock(isUnlocked = true), fuel = Fuel(), mileage = Mileage())
        assertFalse(unread.isValid())
        assertTrue(unread.isValidForPosting)
        assertFalse(steps(unlock = Lock(isLocked = true)).isValidForPosting)
    }

    @Test
    fun onlyAnExplicitlyHiddenMileageIsHidden() {
        assertTrue(steps(mileage = Mileage()).hasVisibleMileage())
        assertFalse(steps(mileage = Mileage(isHidden = true)).hasVisibleMileage())
        assertFalse(steps().hasVisibleMileage())
    }
}
