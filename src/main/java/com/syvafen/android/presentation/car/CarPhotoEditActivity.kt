package com.syvafen.android.presentation.car

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity

/**
 * Hosts the photo editor of one car (CarPhotoEditFragment), opened with a car id or by the deep
 * link /cars/{id}/photos, whose URI the fragment reads for its analytics. A new intent reaching the
 * running screen reloads the car it names.
 */
class CarPhotoEditActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            val carId = intent.data?.pathSegments?.getOrNull(1)?.toLongOrNull()
                ?: intent.getLongExtra(EXTRA_CAR_ID, -1L)
            setFragment(CarPhotoEditFragment.create(carId, intent.data), FRAGMENT_TAG)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? CarPhotoEditFragment)?.onNewIntent(intent)
    }

    /**
     * Up goes to the car's dashboard when the car is known.
     */
    override fun getParentActivityIntent(): Intent? {
        val carId = intent.data?.pathSegments?.getOrNull(1)?.toLongOrNull()
            ?: intent.getLongExtra(EXTRA_CAR_ID, -1L).takeIf { it != -1L }
            ?: return null
        return CarDashboardActivity.create(this, carId, "")
    }

    companion object {
        private const val FRAGMENT_TAG = "CarPhotoEditFragment"
        private const val EXTRA_CAR_ID = "CarPhotoEditFragment.CAR_ID"

        fun create(context: Context, carId: Long): Intent =
            Intent(context, CarPhotoEditActivity::class.java).putExtra(EXTRA_CAR_ID, carId)
    }
}
