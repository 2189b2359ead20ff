/*
 * Shows the greetings step of a profile verification as a recycler list of components described by
 * a SectionList. The verification's greetings list and any list pushed by the
 * SectionListController callback both go through bindGenericSectionList. That method copies the
 * list without the button identified as "sticky_footer_button", keeps that button, and shows the
 * rest in the adapter. The button's title becomes the action button text, and a click reloads the
 * verification by id through moveNext. Binding uses componentRecyclerAdapter, which is assigned in
 * onViewCreated.
 */
package com.syvafen.android.presentation.profileverification.steps

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.data.repository.ProfileVerificationRepository
import com.syvafen.android.domain.common.BaseComponentViewFactory
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.domain.ComponentRecyclerAdapter
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.domain.SectionListController
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.timber.Timber

class GreetingsProfileVerificationFragment : AbstractProfileVerificationFragment() {

    private lateinit var sectionListController: SectionListController
    private lateinit var componentViewFactory: ComponentViewFactory
    private lateinit var componentRecyclerAdapter: ComponentRecyclerAdapter
    /**
     * Holds the filtered copy from the latest bind, not the list that was passed in.
     */
    private var sectionList: SectionList? = null
    /**
     * Set only as a side effect of filtering and never cleared, so a later list without the footer
     * button keeps the earlier button.
     */
    private var stickyFooterButton: ButtonItem? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var errorView: ErrorView

    //region SectionList and components management
    private val sectionListControllerCallback = object : SectionListController.Callback {
        override fun bindSections(sectionList: SectionList) {
            bindGenericSectionList(sectionList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built once in onCreate with the fragment lifecycle and passed to each adapter that
        // onViewCreated creates.
        componentViewFactory = object : BaseComponentViewFactory(requireContext(), lifecycle) {}
        // The controller is added as a lifecycle observer and delivers section lists through
        // sectionListControllerCallback.
        sectionListController = SectionListController(requireContext(), lifecycle, sectionListControllerCallback).also {
            lifecycle.addObserver(it)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_profileverification_geetings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.profileverification_greetings)
        errorView = view.findViewById(R.id.error_view)

        componentRecyclerAdapter = ComponentRecyclerAdapter(componentViewFactory)
        recyclerView.adapter = componentRecyclerAdapter
    }

    override fun onStart() {
        super.onStart()

        actionButton.isEnabled = true

        profileVerification.let { profileVerification ->
            // Analytics view
            AnalyticsUtils.sendViewWithObjectId("/profile_verification/greetings", profileVerification.id)
        }
    }
    //endregion

    @SuppressLint("SetTextI18n")
    override fun bindProfileVerification(profileVerification: ProfileVerification, savedInstanceState: Bundle?) {
        // requireNotNull throws IllegalArgumentException when the verification has no greetings
        // list.
        bindGenericSectionList(requireNotNull(profileVerification.greetings))
    }

    override fun getTitle(profileVerification: ProfileVerification): CharSequence? {
        return null
    }

    override fun getSubtitle(profileVerification: ProfileVerification): CharSequence? {
        return null
    }

    override fun getActionNotice(profileVerification: ProfileVerification): CharSequence? {
        return null
    }

    override fun getActionText(profileVerification: ProfileVerification): CharSequence? {
        // Returns null until a bound list has contained the sticky footer button.
        return stickyFooterButton?.title
    }

    override fun isActionButtonEnabled(): Boolean {
        return true
    }

    override fun onActionButtonClick() {
        // A new repository is created on each click, and moveNext runs the lambda that fetches the
        // verification by its id.
        val repository = ProfileVerificationRepository(requireContext())
        moveNext {
            repository.get(profileVerification.id)
        }
    }

    //region Generic SectionList
    private fun bindGenericSectionList(sectionList: SectionList) {
        // Bind generic SectionList
        Timber.v("bindGenericSectionList $sectionList")
        this.sectionList = filterItems(sectionList)
        componentRecyclerAdapter.setItems(this.sectionList!!)
    }

    private fun filterItems(list: SectionList): SectionList {
        // copy keeps every other field, and a null sections list or footer section stays null.
        return list.copy(
                sections = list.sections?.map { filterItems(it) },
                stickyFooterSection = list.stickyFooterSection?.let { filterItems(it) }
        )
    }

    private fun filterItems(section: SectionItem): SectionItem {
        return section.copy(items = section.items?.filter { filterItem(it) })
    }

    // Pulls the sticky footer button out of the list and keeps it for the action button
    private fun filterItem(component: ComponentItem): Boolean {
        var keep = true
        // The safe cast gives null for non-buttons, so the comparison fails and they are kept. For
        // example, [text, button "sticky_footer_button", button "other"] keeps the text and
        // "other" and stores the footer button. If several buttons match, the last one filtered
        // wins, and the sticky footer section is filtered after the sections.
        if ((component as? ButtonItem)?.identifier == "sticky_footer_button") {
            this.stickyFooterButton = component as ButtonItem
            keep = false
        }
        return keep
    }
    //endregion
}
