/*
 * Presents an Alert as a Compose bottom sheet that stays expanded and cannot be dragged or
 * cancelled. create packs the alert and an optional drawable id into the fragment arguments.
 * onCreate reads them back through the overridable getAlert and finishes the host activity when no
 * alert is found. onCreateView then renders AnnouncementMediumScreen. Both action buttons pass
 * their URL to the overridable onUrlActionClick and then dismiss the sheet.
 */
package com.syvafen.android.presentation.announcement

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.compose.ui.platform.ComposeView
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.router.Router
import com.raltatia.timber.Timber
import com.google.android.material.bottomsheet.BottomSheetBehavior

open class AnnouncementMediumFragment : BaseBottomSheetDialogFragment() {

    private lateinit var alert: Alert
    @DrawableRes
    private var imageResId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isCancelable = false

        // On a null alert, onCreate returns early, so alert stays uninitialized and onCreateView
        // must check for that. The image id is read only when its key exists, so a missing one
        // stays null instead of getInt's default of 0.
        alert = getAlert() ?: run { requireActivity().finish() ; return }
        arguments?.let {
            if (it.containsKey(IMAGE_RES_ID)) {
                imageResId = it.getInt(IMAGE_RES_ID)
            }
        }
    }

    @SuppressLint("RestrictedApi", "VisibleForTests")
    override fun onBottomSheetBehaviorReady(bottomSheetBehavior: BottomSheetBehavior<FrameLayout>) {
        super.onBottomSheetBehaviorReady(bottomSheetBehavior)

        // Together with isCancelable, these settings keep the sheet fully open. skipCollapsed
        // stops hiding at the collapsed state, and disabling dragging means the sheet closes only
        // through its buttons.
        bottomSheetBehavior.disableShapeAnimations()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.isDraggable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Returns an empty placeholder view while the activity finishes after a missing alert.
        if (!::alert.isInitialized) return View(requireContext())
        return ComposeView(requireContext()).apply {
            setContent {
                CobaltTheme {
                    AnnouncementMediumScreen(
                        alert = alert,
                        imageRes = imageResId,
                        onCloseClick = { dismiss() },
                        onPositiveActionClick = {
                            onUrlActionClick(it)
                            dismiss()
                        },
                        onNegativeActionClick = {
                            onUrlActionClick(it)
                            dismiss()
                        },
                    )
                }
            }
        }
    }

    open fun getAlert(): Alert? {
        return arguments?.let {
            try {
                // On API 33 and above, the typed getParcelable is used. Below that, the value is
                // cast, and anything that is not an Alert yields null.
                if (Build.VERSION.SDK_INT >= 33) {
                    it.getParcelable(ALERT, Alert::class.java)
                } else {
                    it.getParcelable<Parcelable>(ALERT) as? Alert
                }
            } catch (e: Throwable) {
                // If the typed call throws, the untyped lookup is tried as a fallback.
                Timber.e(e, "Error while trying to use new getParcelable method")
                it.getParcelable<Parcelable>(ALERT) as? Alert
            }
        }
    }

    /**
     * A null URL does nothing here, but the callers still dismiss the sheet.
     */
    open fun onUrlActionClick(url: String?) {
        url?.let {
            Router.open(requireContext(), url)
        }
    }

    companion object {

        /**
         * The argument keys are prefixed with the class name.
         */
        private const val ALERT = "AnnouncementMediumFragment.ALERT"
        private const val IMAGE_RES_ID = "AnnouncementMediumFragment.IMAGE_RES_ID"

        fun create(
            alert: Alert,
            @DrawableRes imageResId: Int? = null
        ): AnnouncementMediumFragment {
            return AnnouncementMediumFragment().apply {
                arguments = bundleOf(ALERT to alert)

                // The key is written only for a non-null id, which lets onCreate tell an absent
                // image from a real resource id.
                imageResId?.run {
                    arguments?.putInt(IMAGE_RES_ID, this)
                }
            }
        }
    }
}
