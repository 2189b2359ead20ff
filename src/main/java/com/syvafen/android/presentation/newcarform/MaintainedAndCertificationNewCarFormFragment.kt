/*
 * Shows a form step whose settings hold a list of items as one section without dividers, built by
 * a component view factory bound to the view's lifecycle. When the step's settings are not of the
 * expected type, the section is bound with null items.
 */
package com.syvafen.android.presentation.newcarform

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.syvafen.android.data.model.newcarform.MaintainedAndCertificationSettings
import com.syvafen.android.presentation.common.form.ViewFormStepFragment
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.SectionItem

open class MaintainedAndCertificationNewCarFormFragment : ViewFormStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sectionItem = SectionItem(items = getStepSettings()?.items)

        sectionLayout.setViewFactory(ComponentViewFactory(requireContext(), viewLifecycleOwner.lifecycle))
        sectionLayout.showDividers = LinearLayout.SHOW_DIVIDER_NONE
        sectionLayout.bindSection(sectionItem)
    }

    /**
     * The safe cast yields null when formStep is null or its settings are of another type.
     */
    private fun getStepSettings() = formStep?.settings as? MaintainedAndCertificationSettings
}
