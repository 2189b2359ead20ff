/*
 * Builds check-out requirements in memory and checks the agreement model's rules on them, with no
 * Android runtime needed. The checkout helper fills every step and varies only the signature, so
 * each test isolates one rule. The distance test pairs that check-out with a check-in read at
 * 12000. A temporary folder rule gives the signed case a real file to hold as its signature
 * picture.
 */
package com.syvafen.android.data.model.agreement

import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements
import com.syvafen.android.data.model.agreement.checkin.requirements.MileageCheckinRequirement
import com.syvafen.android.data.model.agreement.checkout.CheckoutRequirements
import com.syvafen.android.data.model.agreement.checkout.requirements.ExteriorInspectionCheckoutRequirement
import com.syvafen.android.data.model.agreement.checkout.requirements.GasCheckoutRequirements
import com.syvafen.android.data.model.agreement.checkout.requirements.MileageCheckoutRequirement
import com.syvafen.android.data.model.agreement.checkout.requirements.OtherProblemsCheckoutRequirements
import com.syvafen.android.data.model.agreement.checkout.requirements.SignatureCheckoutRequirements
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * The rules the mobile (non-connected) agreement's check-out rests on: the distance driven comes
 * from the two mileage readings, a step counts only once filled in, and the review can open
 * before the signature while the check-out can't close without it.
 */
class MobileAgreementCheckoutRulesTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every step is filled in and only the signature differs: mileage 12350, gas level 50 with its
     * gauge shown, the exterior inspection shown, and an empty other-problems step. newFile throws
     * if the name already exists in the folder, so a test may ask for a signed check-out only
     * once.
     */
    private fun checkout(signed: Boolean): CheckoutRequirements = CheckoutRequirements().apply {
        mileageCheckoutRequirement = MileageCheckoutRequirement().apply { mileage = 12350 }
        gasCheckoutRequirements = GasCheckoutRequirements.empty().apply { level = 50; isShown = true }
        exteriorInspectionCheckoutRequirement = ExteriorInspectionCheckoutRequirement.empty().apply { isShown = true }
        otherProblemsCheckoutRequirements = OtherProblemsCheckoutRequirements.empty()
        signatureCheckoutRequirements = SignatureCheckoutRequirements().apply {
            signaturePictureFile = if (signed) folder.newFile("signature.png") else null
        }
    }

    @Test
    fun distanceDrivenIsCheckoutMinusCheckinMileage() {
        val agreement = Agreement().apply {
            agreementCheckin = AgreementCheckin().apply {
                checkinRequirements = CheckinRequirements().apply {
                    mileageCheckinRequirement = MileageCheckinRequirement().apply { mileage = 12000 }
                }
            }
            agreementCheckout = AgreementCheckout().apply { checkoutRequirements = checkout(signed = false) }
        }

        // 12350 read at check-out minus 12000 read at check-in gives 350.
        assertEquals(350, Agreement.getDistanceDriven(agreement))
    }

    @Test
    fun stepsCountOnlyOnceFilledIn() {
        assertFalse(MileageCheckoutRequirement.empty().isValid)
        // A reading of zero still passes, while the empty requirement does not.
        assertTrue(MileageCheckoutRequirement().apply { mileage = 0 }.isValid)
        // A level typed in but the gauge never shown, and the reverse, both fail.
        assertFalse(GasCheckoutRequirements.empty().apply { isShown = true }.isValid)
        assertFalse(GasCheckoutRequirements.empty().apply { level = 40 }.isValid)
        assertFalse(ExteriorInspectionCheckoutRequirement.empty().isValid)
    }

    @Test
    fun reviewOpensBeforeSignatureButCheckoutNeedsIt() {
        val unsigned = checkout(signed = false)
        // The same unsigned requirements pass the review check but fail the full check, so the
        // missing signature alone makes the difference.
        assertTrue(unsigned.isValidForReview)
        assertFalse(unsigned.isValid)

        assertTrue(checkout(signed = true).isValid)
    }
}
