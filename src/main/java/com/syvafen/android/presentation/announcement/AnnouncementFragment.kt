/*
 * Shows an announcement inside its host activity: a title, a message, an optional image, two
 * optional action buttons and a list of checkboxes. It then records how the user responds.
 * onCreate reads the data built by createArgs, and onViewCreated fills the fixed views. onStart
 * rebuilds the checkboxes from the model each time it runs, and onSaveInstanceState copies the
 * checkbox states back into that model so they survive recreation. A button with a URL opens it
 * through Router. A button without one sends a validation, either through
 * AcceptTermsOfServicesActivity or as a repository patch carrying the checkbox states. Which
 * analytics events are sent depends on the type of the host activity.
 */
package com.syvafen.android.presentation.announcement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.core.view.children
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.announcement.Announcement
import com.syvafen.android.data.model.announcement.AnnouncementValidation
import com.syvafen.android.data.model.announcement.CheckBoxAnnouncement
import com.syvafen.android.data.repository.AnnouncementRepository
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.common.CheckBoxInfoView
import com.syvafen.android.presentation.common.ProgressButton
import com.syvafen.android.presentation.session.AcceptTermsOfServicesActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ErrorAlertUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.ButtonView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import com.squareup.picasso.Picasso
import java.util.HashMap
import retrofit2.Response

class AnnouncementFragment : BaseFragment() {

    private val titleView: TextView by bind(android.R.id.title)
    private val contentView: TextView by bind(android.R.id.content)
    private val imageView: ImageView by bind(R.id.dialog_announcement_image)
    private val buttonView1: ProgressButton by bind(android.R.id.button1)
    private val buttonView2: ButtonView by bind(android.R.id.button2)
    private val checkboxesLayout: LinearLayout by bind(R.id.dialog_announcement_checkboxes)

    /**
     * Restored in onCreate and re-parcelled in onSaveInstanceState. Its CheckBoxAnnouncement items
     * also carry the checked state between recreations. When it is null, no views are filled and
     * no checkboxes are added.
     */
    private var announcement: Announcement? = null
    /**
     * Stays null unless the bundle holds the key. A non-null value is used only when the
     * announcement has no imageUrl.
     */
    private var imageResId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over the fragment arguments
        val savedState = savedInstanceState ?: arguments
        // With neither saved state nor arguments there is nothing to show, so the host activity is
        // finished and the return skips all reads.
        if (savedState == null) {
            requireActivity().finish()
            return
        }
        announcement = savedState.getParcelable(KEY_ANNOUNCEMENT)
        // The containsKey check matters because getInt returns 0 for a missing key, and that 0
        // would then be treated as a resource id.
        if (savedState.containsKey(KEY_IMAGE_RES_ID)) {
            imageResId = savedState.getInt(KEY_IMAGE_RES_ID)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // addCheckboxes rebuilds the views from the model, so each view's current state must be
        // written into its tagged CheckBoxAnnouncement before parcelling. Otherwise the user's
        // choices would be reset. This assumes every child is a CheckBoxInfoView tagged by
        // addCheckboxes.
        checkboxesLayout.children.forEach {
            val item = it as CheckBoxInfoView
            val announcement = item.tag as CheckBoxAnnouncement
            announcement.isChecked = item.isChecked
        }
        outState.putParcelable(KEY_ANNOUNCEMENT, announcement)
    }

    override fun onStart() {
        super.onStart()

        // Only an AnnouncementActivity host logs the display event.
        if (requireActivity() is AnnouncementActivity) {
            sendAnalytics(announcement, "/announcement")
        }

        // Runs on every start, after onViewCreated, so the checkbox list always reflects the model
        // as it currently stands.
        addCheckboxes()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_announcement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returns early when there is no announcement or no alert, leaving the layout's default
        // texts and buttons as they are.
        val announcement = this.announcement?.alert ?: return

        with(titleView) {
            text = announcement.title
        }
        with(contentView) {
            text = announcement.message
        }

        val imageResId = this.imageResId
        // A remote URL wins, then a local resource, else the image is hidden. For example, a null
        // imageUrl with imageResId set calls setImageResource.
        when {
            announcement.imageUrl != null -> Picasso.get().load(announcement.imageUrl).into(imageView)
            imageResId != null -> imageView.setImageResource(imageResId)
            else -> imageView.visibility = View.GONE
        }

        // A button is shown and wired only when its action exists, because bindButton is what
        // makes it visible.
        announcement.positiveAction?.let {
            buttonView1.text = it.title
            bindButton(buttonView1, it.url) { onPrimaryButtonClickedSendAnalytics() }
        }

        announcement.negativeAction?.let {
            buttonView2.text = it.title
            bindButton(buttonView2, it.url) { onSecondaryButtonClickedSendAnalytics() }
        }
    }

    /**
     * True unless some required box is unchecked, and unchecked optional boxes are ignored. An
     * empty layout gives true. Example: one required unchecked box plus one optional checked box
     * gives false.
     */
    private fun checkIfAllRequiredCheckboxesAreChecked(): Boolean {
        var allCheckBoxAreChecked = true
        checkboxesLayout.children.forEach {
            val item = it as CheckBoxInfoView
            val announcement = item.tag as CheckBoxAnnouncement
            if (!item.isChecked && announcement.required) {
                allCheckBoxAreChecked = false
            }
        }
        return allCheckBoxAreChecked
    }

    /**
     * Keys are checkbox names, so two boxes with the same name keep only the state of the later
     * child.
     */
    private fun getCheckboxesValue(): Map<String, Boolean> {
        val checkboxesMap = HashMap<String, Boolean>()
        checkboxesLayout.children.forEach {
            val item = it as CheckBoxInfoView
            val announcement = item.tag as CheckBoxAnnouncement
            checkboxesMap[announcement.name] = item.isChecked
        }
        return checkboxesMap
    }

    /**
     * On a click, the analytics callback runs first. Then the URL is routed, or, when there is no
     * URL, a validation is sent. Both buttons use this path.
     */
    private fun bindButton(view: View, url: String?, onPositivesClicked: () -> Unit) {
        with(view) {
            visibility = View.VISIBLE
            setOnClickListener {
                onPositivesClicked()
                if (url != null) {
                    Router.open(requireContext(), url)
                } else {
                    sendValidation(announcement?.announcementType)
                }
            }
        }
    }

    private fun sendValidation(announcementType: String?) {
        // The progress shows on buttonView1 whichever button was clicked. Each branch below stops
        // it when its request ends, except that a successful repository patch finishes the
        // activity instead.
        buttonView1.startProgress()

        when (val activity = requireActivity()) {
            is AcceptTermsOfServicesActivity -> {
                // The host activity performs the validation itself, and the callback only stops
                // the progress.
                activity.sendValidation {
                    buttonView1.stopProgress()
                }
            }
            else -> {
                val repository = AnnouncementRepository(requireContext())
                val value = getCheckboxesValue()
                val announcementValidation = AnnouncementValidation(announcementType, value)

                // The patch call is handed to execute together with onResponse and onError as its
                // result handlers.
                execute({
                    repository.patchAnnouncementValidation(announcementValidation)
                }, ::onResponse, ::onError)
            }
        }
    }

    @VisibleForTesting
    fun onResponse(response: Response<Void>) {
        when {
            // A successful response closes the activity. Any other status only stops the progress,
            // showing no message, so the user can press again.
            response.isSuccessful -> requireActivity().finish()
            else -> buttonView1.stopProgress()
        }
    }

    @VisibleForTesting
    fun onError(throwable: Throwable) {
        // The alert is shown first, and then the button is re-enabled for another try.
        ErrorAlertUtils.getErrorAlert(requireContext(), throwable).show()
        buttonView1.stopProgress()
    }

    private fun addCheckboxes() {
        // Clearing first stops repeated onStart calls from stacking duplicate checkboxes.
        checkboxesLayout.removeAllViews()
        announcement?.let { announcement ->
            announcement.checkboxes?.forEach { checkBoxAnnouncement ->
                val checkboxView = layoutInflater.inflate(R.layout.view_checkbox, checkboxesLayout, false)

                // This cast assumes the root of view_checkbox is a CheckBoxInfoView.
                val checkbox = checkboxView as CheckBoxInfoView
                checkbox.setText(checkBoxAnnouncement.title)
                // The info action is wired only when the checkbox has a URL.
                checkBoxAnnouncement.url?.let { url ->
                    checkbox.setOnInfoClick(object : CheckBoxInfoView.OnInfoClick {
                        override fun onInfoClick() {
                            onCheckBoxClickedSendAnalytics(checkBoxAnnouncement)
                            Router.open(requireContext(), url)
                        }
                    })
                }

                // Every checkbox is inflated from the same layout, so each one gets its own
                // generated id.
                checkbox.id = View.generateViewId()
                // The tag links the view to its model, and onSaveInstanceState,
                // checkIfAllRequiredCheckboxesAreChecked and getCheckboxesValue all read it back.
                checkbox.tag = checkBoxAnnouncement

                checkbox.setOnCheckedChangeListener { _, _ ->
                    buttonView1.isEnabled = checkIfAllRequiredCheckboxesAreChecked()
                }

                checkboxesLayout.addView(checkbox)
                checkbox.isChecked = checkBoxAnnouncement.isChecked
                // Recomputed after each box is added, so that primary-button enablement matches
                // the boxes added so far. With no checkboxes, enablement is never changed.
                buttonView1.isEnabled = checkIfAllRequiredCheckboxesAreChecked()
            }
        }
    }

    private fun onCheckBoxClickedSendAnalytics(announcement: CheckBoxAnnouncement) {
        // Only an AcceptTermsOfServicesActivity host sends events here, and only for the names
        // "tos" and "privacy_policy". Any other name sends nothing.
        when (requireActivity()) {
            is AcceptTermsOfServicesActivity -> {
                when (announcement.name) {
                    "tos" -> {
                        AnalyticsUtils.sendView("/signup/import/google/terms_read")
                    }
                    "privacy_policy" -> {
                        AnalyticsUtils.sendView("/signup/import/google/privacy_policy_read")
                    }
                }
            }
        }
    }

    @VisibleForTesting
    fun onPrimaryButtonClickedSendAnalytics() {
        // An AnnouncementActivity host logs the click with the announcement's parameters, an
        // AcceptTermsOfServicesActivity host logs acceptance, and any other host logs nothing.
        when (requireActivity()) {
            is AnnouncementActivity -> sendAnalytics(announcement, "/announcement/positive_action/clicked")
            is AcceptTermsOfServicesActivity -> {
                AnalyticsUtils.sendView("/signup/import/google/terms_accepted")
            }
        }
    }

    @VisibleForTesting
    fun onSecondaryButtonClickedSendAnalytics() {
        when (requireActivity()) {
            is AnnouncementActivity -> sendAnalytics(announcement, "/announcement/negative_action/clicked")
        }
    }

    private fun sendAnalytics(modal: Announcement?, screenName: String) {
        // A null announcement or alert leaves null values for these keys in the map.
        val params = arrayOf(
            "identifier" to modal?.alert?.identifier,
            "announcement_type" to modal?.announcementType
        )

        AnalyticsUtils.sendViewWithValues(screenName, hashMapOf(*params))
    }

    companion object {

        @VisibleForTesting
        const val KEY_ANNOUNCEMENT = "AnnouncementFragment.ANNOUNCEMENT"

        @VisibleForTesting
        const val KEY_IMAGE_RES_ID = "AnnouncementFragment.IMAGE_RES_ID"

        fun createArgs(announcement: Announcement, imageResId: Int?): Bundle {
            return Bundle().apply {

                putParcelable(KEY_ANNOUNCEMENT, announcement)
                // The key is omitted when the value is null, which matches the containsKey check
                // in onCreate.
                imageResId?.let { putInt(KEY_IMAGE_RES_ID, it) }
            }
        }
    }
}
