/*
 * Shows a bottom sheet for one car that offers lock and unlock actions. The car key item and the
 * car token are passed in through the fragment arguments, read once in onCreate and kept in
 * lateinit fields. onViewCreated uses those fields to fill in the title and to wire the two
 * buttons. Each button starts CarLockActivity with a connection command and then closes the sheet.
 */
package com.syvafen.android.presentation.owner.lock

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.CarKeyItem
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment
import com.syvafen.android.presentation.rental.lock.CarLockActivity
import com.syvafen.android.system.service.rental.CarConnectionService
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber

class LockUnlockBottomSheet : BaseBottomSheetDialogFragment() {

	companion object {
		/**
		 * Puts both Parcelables into the arguments bundle. Build the sheet through this method,
		 * because onCreate calls requireArguments and force-unwraps both values.
		 */
		fun create(carKeyItem: CarKeyItem, carToken: CarToken): LockUnlockBottomSheet {
			return LockUnlockBottomSheet().apply {
				arguments = bundleOf(
					ARGUMENT_CAR_KEY_ITEM to carKeyItem,
					ARGUMENT_CAR_TOKEN to carToken,
				)
			}
		}

		private const val ARGUMENT_CAR_KEY_ITEM =
			"LockUnlockBottomSheet.CAR_KEY_ITEM"
		private const val ARGUMENT_CAR_TOKEN =
			"LockUnlockBottomSheet.CAR_TOKEN"
	}

	private val title: TextView by bind(R.id.owner_lock_unlock_title)
	private val lock: TextView by bind(R.id.owner_lock_unlock_lock)
	private val unlock: TextView by bind(R.id.owner_lock_unlock_unlock)
	private lateinit var carKeyItem: CarKeyItem
	private lateinit var carToken: CarToken

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// On API 33 and above the typed getParcelable is tried first. If that call throws, the
		// error is logged and the untyped call with a safe cast is used instead. The trailing !!
		// throws if the argument is missing or has another type, so both lateinit fields are set
		// before onCreateView runs.
		carKeyItem =
			runCatching {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requireArguments().getParcelable(
						ARGUMENT_CAR_KEY_ITEM,
						CarKeyItem::class.java,
					)
				} else {
					requireArguments().getParcelable(
						ARGUMENT_CAR_KEY_ITEM,
					) as? CarKeyItem
				}
			}.getOrElse {
				Timber.e(it, "Error while trying to use new getParcelable method")
				requireArguments().getParcelable(
					ARGUMENT_CAR_KEY_ITEM,
				) as? CarKeyItem
			}!!

		// Reads the token the same way as the key item, with the same fallback and the same
		// failure if it is absent.
		carToken =
			runCatching {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					requireArguments().getParcelable(
						ARGUMENT_CAR_TOKEN,
						CarToken::class.java,
					)
				} else {
					requireArguments().getParcelable(
						ARGUMENT_CAR_TOKEN,
					) as? CarToken
				}
			}.getOrElse {
				Timber.e(it, "Error while trying to use new getParcelable method")
				requireArguments().getParcelable(
					ARGUMENT_CAR_TOKEN,
				) as? CarToken
			}!!
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return inflater.inflate(R.layout.fragment_lock_unlock_bottom_sheets, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// For example, title "Clio" with plate "AB-123" shows as "Clio (AB-123)".
		title.text = carKeyItem.title + " (${carKeyItem.plateNumber})"
		// The context is taken once, when the view is created, and both click listeners capture
		// it.
		val context = requireContext()
		lock.setOnClickListener {
			startActivity(
				CarLockActivity.create(
					context = context,
					carPhotoUrl = carKeyItem.photoUrl,
					carId = carKeyItem.carId,
					carPlaceNumber = carKeyItem.plateNumber.orEmpty(),
					carToken = carToken,
					command = if (carKeyItem.lockImmobilizer) {
						CarConnectionService.Command.CAR_LOCK
					} else {
						CarConnectionService.Command.DOORS_LOCK
					}
				)
			)
			// The sheet is dismissed right after the activity starts, so it does not stay on
			// screen behind it.
			dismiss()
		}
		unlock.setOnClickListener {
			startActivity(
				CarLockActivity.create(
					context = context,
					carPhotoUrl = carKeyItem.photoUrl,
					carId = carKeyItem.carId,
					carPlaceNumber = carKeyItem.plateNumber.orEmpty(),
					carToken = carToken,
					command = CarConnectionService.Command.CAR_UNLOCK
				)
			)
			dismiss()
		}
	}
}
