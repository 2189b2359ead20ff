/*
 * Shows a rental's roadside assistance screen as a section list and ties its footer button to a
 * checkbox. onViewCreated reads the rental id and creates the repository, and
 * getGenericSectionList loads the list for that id. As components are bound, onComponentViewBound
 * keeps the checkbox and footer button. Once both are held, bindFooter links them and installs
 * alert handlers that either close the screen or submit a request and finish with RESULT_OK.
 */
package com.syvafen.android.presentation.rental.show.assistance

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.repository.RoadsideAssistanceRepository
import com.syvafen.android.presentation.common.SectionFragment
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.view.ButtonView
import com.raltatia.cobalt.presentation.view.CheckboxView
import com.raltatia.cobalt.presentation.view.ComponentView
import kotlin.properties.Delegates

class RoadsideAssistanceFragment : SectionFragment() {

    lateinit var repository: RoadsideAssistanceRepository
    /**
     * Reading this before onViewCreated assigns it throws IllegalStateException.
     */
    var rentalId by Delegates.notNull<Long>()
        private set
    /**
     * Kept across separate binding calls so bindFooter runs only once both views are known, in
     * whichever order they arrive.
     */
    private var checkboxView: CheckboxView? = null
    private var buttonView: ButtonView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_roadside_assistance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        val toolbar: Toolbar? = view.findViewById(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        // getLong returns 0 when the key is missing from the arguments.
        rentalId = requireArguments().getLong("RoadsideAssistanceFragment.RENTAL_ID")

        // Both rentalId and the repository are set before super.onViewCreated, because
        // getGenericSectionList reads them.
        repository = RoadsideAssistanceRepository(requireContext())
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onReload() {
    }

    override suspend fun getGenericSectionList(): SectionList? {
        return repository.getRoadsideAssistance(rentalId)
    }

    override fun onError() {
    }

    override fun onComponentViewBound(item: ComponentItem, view: ComponentView<out ComponentItem>) {
        super.onComponentViewBound(item, view)
        // If a matching identifier arrives with a different view type, the cast throws
        // ClassCastException.
        when (item.identifier) {
            "breakdown_only" -> checkboxView = view as CheckboxView
            "sticky_footer_button" -> buttonView = view as ButtonView
        }
        // Each later bind after both are set calls bindFooter again, which replaces the checkbox
        // listener and the alert callback.
        if (checkboxView != null && buttonView != null) {
            bindFooter(checkboxView!!, buttonView!!)
        }
    }

    companion object

    private fun bindFooter(checkboxView: CheckboxView, buttonView: ButtonView) {
        // set the initial state according to the current condition
        buttonView.isEnabled = checkboxView.isChecked

        // enable/disable the button according to user interaction with the checkbox
        checkboxView.setOnCheckedChangeListener { _, isChecked -> buttonView.isEnabled = isChecked }

        //set up the custom action handler for when the alert buttons are clicked
        val buttonActionHandler: ButtonActions = object : ButtonActions {
            // Only the request alert's negative button closes the activity, and it sets no result;
            // other alerts fall back to the default handling.
            override fun onAlertNegativeClick(item: Alert): ActionType {
                return when (item.identifier) {
                    "roadside_assistance_request_alert" -> ActionType.ClickableAction.Override { activity?.finish() }
                    else -> super.onAlertNegativeClick(item)
                }
            }

            override fun onAlertPositiveClick(item: Alert): ActionType {
                return when (item.identifier) {
                    "roadside_assistance_request_alert" -> ActionType.ClickableAction.Override {
                        // The request call and a completion block are passed to execute; the
                        // completion block sets RESULT_OK before finishing so the caller can tell
                        // a request was submitted.
                        execute({
                            repository.createRoadsideAssistanceRequest(rentalId)
                        }, {
                            activity?.setResult(Activity.RESULT_OK)
                            activity?.finish()
                        })
                    }
                    else -> super.onAlertPositiveClick(item)
                }
            }

            // Ordinary button clicks keep the default behaviour.
            override fun onClick(item: ButtonItem): ActionType = super.onClick(item)
        }
        buttonView.setAlertButtonCallback(buttonActionHandler)
    }
}
