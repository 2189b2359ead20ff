/*
 * Hosts CarDashboardFragment in the shared base layout and passes the launching intent's extras
 * through as the fragment's arguments.
 */
package com.syvafen.android.presentation.car

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity

class CarDashboardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        // The result is OK as soon as the screen opens, unless something changes it later.
        setResult(Activity.RESULT_OK)

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, so this avoids adding a second one.
        if (savedInstanceState == null) {
            val fragment: Fragment = CarDashboardFragment().apply { arguments = intent.extras }
            setFragment(fragment, null)
        }
    }

    companion object {
        /**
         * Builds the launch intent with the same argument bundle the fragment reads.
         */
        fun create(context: Context, carId: Long, carName: String) =
            Intent(context, CarDashboardActivity::class.java).apply {
                putExtras(CarDashboardFragment.createArgs(carId, carName))
            }
    }
}
