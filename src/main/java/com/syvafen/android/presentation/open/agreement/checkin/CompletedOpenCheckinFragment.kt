/*
 * Shows the confirmation screen at the end of an open check-in and renders the agreement's
 * golden-rules sections into a vertical layout. bindAgreement reads the check-in's golden-rules
 * section. bindRules then builds an anonymous GenericViewFactory that creates a
 * GenericSectionLayout for each section. That factory is given analyticsCallback, so taps on a
 * rule item and negative alert answers report a per-rule analytics path against the rental.
 * assemble returns the agreement unchanged, since this screen edits nothing.
 */
package com.syvafen.android.presentation.open.agreement.checkin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.crashlytics.android.Crashlytics
import com.syvafen.android.R
import com.syvafen.android.data.model.common.GenericSection
import com.syvafen.android.data.model.common.items.BasicItem
import com.syvafen.android.data.model.open.agreement.OpenAgreement
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckin
import com.syvafen.android.presentation.common.BasicItemView
import com.syvafen.android.presentation.common.GenericSectionLayout
import com.syvafen.android.presentation.common.generic.GenericViewFactory
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.view.ext.bind

class CompletedOpenCheckinFragment : AbstractOpenAgreementFragment() {
    private val linearLayout by bind<LinearLayout>(R.id.linear_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off instance retention so the fragment is recreated with its activity on
        // configuration changes.
        retainInstance = false
        Crashlytics.log("completed_open_checkin.")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_completed_open_checkin, container, false)

    override fun trackAnalyticsStepEvent(objectId: Long) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/confirmation", objectId)
    }

    override fun bindAgreement(agreement: OpenAgreement) {
        // Nothing is rendered when the check-in or its golden-rules section is null.
        agreement.checkin()?.goldenRulesSection()?.let { bindRules(it) }
    }

    private fun bindRules(goldenRulesSection: OpenAgreementCheckin.GoldenRulesSection) {
        // Returns early when the section has no sub-sections, so inflateGenericSectionList never
        // receives null.
        val sections = goldenRulesSection.sections() ?: return
        object : GenericViewFactory(requireContext(), analyticsCallback) {
            /**
             * Each section gets a GenericSectionLayout styled by genericSectionStyle. The layout
             * is handed the same factory before binding, so any nested items are built with the
             * same analytics callback.
             */
            override fun buildSection(section: GenericSection, viewGroup: ViewGroup, viewFactory: GenericViewFactory): GenericSectionLayout = GenericSectionLayout(
                    viewGroup.context, null, R.attr.genericSectionStyle).apply {
                this.viewFactory = viewFactory
                bindSection(section)
            }
        }.inflateGenericSectionList(linearLayout, sections)
    }

    /**
     * This is a property initialised when the fragment is constructed, so it already exists by the
     * time bindRules passes it to the factory.
     */
    private val analyticsCallback = object : BasicItemView.AnalyticsCallback {
        override fun onClick(item: BasicItem) {
            // Maps the four known rule codes to their own paths, and any other code yields a null
            // path. The object id is the base fragment's rentalId.
            AnalyticsUtils.sendViewWithObjectId(when (item.code) {
                "accessories" -> "/agreement/open/checkin/confirmation/golden_rules/accessories"
                "cleanliness" -> "/agreement/open/checkin/confirmation/golden_rules/cleanliness"
                "fuel" -> "/agreement/open/checkin/confirmation/golden_rules/fuel"
                "punctuality" -> "/agreement/open/checkin/confirmation/golden_rules/punctuality"
                else -> null
            }, rentalId)
        }

        override fun onAlertPositiveClick(item: BasicItem) {}
        override fun onAlertNegativeClick(item: BasicItem) {
            // Only a negative answer on the fuel rule's alert maps to a path, the fees page. Every
            // other code yields null.
            AnalyticsUtils.sendViewWithObjectId(when (item.code) {
                "fuel" -> "/agreement/open/checkin/confirmation/golden_rules/fuel/fees"
                else -> null
            }, rentalId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun assemble(agreement: OpenAgreement): OpenAgreement = agreement
}
