/*
 * Hosts a CarLockFragment and lends it a shared bottom bar and action button. Callers build the
 * launching intent with create, and onCreate reads those extras back to build the fragment once.
 * The fragment then drives the bar and button through the Callback methods, and its
 * isBackButtonEnabled flag decides whether system back closes the screen.
 */
package com.syvafen.android.presentation.rental.lock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.addCallback
import androidx.annotation.StringRes
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.system.service.rental.CarConnectionService
import com.raltatia.cobalt.presentation.view.ext.bind

class CarLockActivity : BaseActivity(), CarLockFragment.Callback {

    companion object {
        private const val CAR_PHOTO_URL = "CarLockActivity.CAR_PHOTO_URL"
        private const val CAR_ID = "CarLockActivity.CAR_ID"
        private const val CAR_PLATE_NUMBER = "CarLockActivity.CAR_PLATE_NUMBER"
        private const val CAR_TOKEN = "CarLockActivity.CAR_TOKEN"
        private const val COMMAND = "CarLockActivity.COMMAND"
        private const val FRAGMENT_TAG = "AbstractLockOpenAgreementFragment"

        /**
         * onCreate reads these extras back with matching getters: the token as a Parcelable and
         * the command as a Serializable.
         */
        fun create(context: Context,
                   carPhotoUrl: String?,
                   carId: Long,
                   carPlaceNumber: String,
                   carToken: CarToken,
                   command: CarConnectionService.Command): Intent {
            return Intent(context, CarLockActivity::class.java)
                .putExtra(CAR_PHOTO_URL, carPhotoUrl)
                .putExtra(CAR_ID, carId)
                .putExtra(CAR_PLATE_NUMBER, carPlaceNumber)
                .putExtra(CAR_TOKEN, carToken)
                .putExtra(COMMAND, command)
        }
    }

    private val bottomBar by bind<View>(R.id.bottom_bar)
    private val button by bind<Button>(R.id.check_lock_retry)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs only on a first creation, so recreating the activity after a configuration
        // change does not stop the service again.
        if (savedInstanceState == null) {
            stopService(Intent(this, CarConnectionService::class.java))
        }

        setContentView(R.layout.activity_car_lock)

        // After recreation the fragment manager restores the tagged fragment, so this check avoids
        // adding a second copy.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            val carPhotoUrl = intent.getStringExtra(CAR_PHOTO_URL)
            // A missing plate number or token makes requireNotNull throw. A missing car id becomes
            // -1, and a missing command makes the cast to a non-null type throw.
            val carPlateNumber = requireNotNull(intent.getStringExtra(CAR_PLATE_NUMBER))
            val carId = intent.getLongExtra(CAR_ID, -1L)
            val carToken = requireNotNull(intent.getParcelableExtra<CarToken>(CAR_TOKEN))
            val command = intent.getSerializableExtra(COMMAND) as CarConnectionService.Command
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.content_frame,
                    CarLockFragment.create(
                        carPhotoUrl,
                        carPlateNumber,
                        carId,
                        carToken,
                        command
                    ),
                    FRAGMENT_TAG
                ).commit()
        }

        // Back closes the activity only when the fragment reports isBackButtonEnabled. Otherwise,
        // or when no CarLockFragment is attached, the press is consumed and nothing happens.
        onBackPressedDispatcher.addCallback(this) {
            val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
            if (fragment is CarLockFragment) {
                if (fragment.isBackButtonEnabled) finish()
            }
        }
    }

    override fun setBottomBarVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the bar's space reserved in the layout.
        bottomBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Each call replaces the previous listener, so a click runs only the action the fragment
     * passed last.
     */
    override fun setButton(@StringRes textResId: Int, onClickListener: View.OnClickListener) {
        button.setText(textResId)
        button.setOnClickListener(onClickListener)
    }
}
