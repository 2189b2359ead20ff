package com.syvafen.android.presentation.newcarform

import android.os.Parcel
import com.syvafen.android.data.model.form.StepName
import com.syvafen.android.presentation.common.form.ViewFormStepFragment
import com.syvafen.android.presentation.newcarform.bifurcation.BifurcationNewCarFormFragment
import com.syvafen.android.presentation.newcarform.pricing.smartpricing.SmartPricingConfigurationNewCarFormFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The new car form moves from step to step by the server's step names: each name opens its screen,
 * keeps its name through the back stack tag and a parcel, and an unknown name falls back to the
 * generic form screen.
 */
// The tests run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NewCarFormStepNavigationTest {

    @Test
    fun `each step name opens its screen, the three parking steps share one`() {
        assertEquals(ModelNewCarFormFragment::class.java, StepName.create("model").fragmentName)
        assertEquals(BifurcationNewCarFormFragment::class.java, StepName.create("bifurcation").fragmentName)
        assertEquals(SmartPricingConfigurationNewCarFormFragment::class.java, StepName.create("pricing_smart_pricing").fragmentName)
        assertEquals(TermsOfServicesNewCarFormFragment::class.java, StepName.create("tos").fragmentName)
        listOf("standard_parking_address", "public_parking_address", "private_parking_address").forEach {
            assertEquals(ParkingAddressNewCarFormFragment::class.java, StepName.create(it).fragmentName)
            // The step, not the shared screen, names the step (the back stack tag, the PUT path).
            assertEquals(it, StepName.create(it).name())
        }
    }

    @Test
    fun `a step keeps its name through a parcel and an unknown one shows the generic form`() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(StepName.create("pricing_variable_pricing"), 0)
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable<StepName>(StepName::class.java.classLoader)
        parcel.recycle()
        assertSame(StepName.create("pricing_variable_pricing"), restored)

        val unknown = StepName.create("car_color")
        assertEquals(ViewFormStepFragment::class.java, unknown.fragmentName)
        assertEquals("car_color", unknown.name())
    }
}
