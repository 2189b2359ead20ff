/*
 * Turns review sections into views inside the form container: a header for each section, one view
 * for each row that has a value, and a footer when there is one. Each view is inserted at a
 * running index, which keeps the generated views in section order and ahead of any children the
 * container already held.
 */
package com.syvafen.android.presentation.agreement.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.rental.presentable.PresentableSection
import com.syvafen.android.presentation.agreement.AgreementFragment
import com.syvafen.android.view.TitleValueTextView
import com.raltatia.cobalt.presentation.view.ext.bind

internal abstract class AbstractReviewFragment : AgreementFragment() {
    private val content by bind<ViewGroup>(R.id.form_content)

    /**
     * This index only grows, so a second bindSections call appends after the views that are
     * already there.
     */
    private var bindPosition: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_agreement_review, container, false)
    }

    protected fun bindSections(sections: List<PresentableSection>) {
        for (section in sections) {
            addHeaderView(section.localizedHeader)
            val sectionRows = section.rows

            // A row whose value is null is skipped. With no label, the value is shown alone;
            // otherwise it is shown as a title-value pair. The last row of a section draws no
            // border. That is judged by its index in rows, so if that row is skipped, the row
            // before it keeps its border.
            sectionRows.forEachIndexed { index, row ->
                val label = row.localizedLabel
                val value = row.localizedValue
                if (value != null) {
                    if (label.isNullOrEmpty()) {
                        addTextView(value)
                    } else {
                        addValueTextView(label, value, index == sectionRows.lastIndex)
                    }
                }
            }

            section.localizedFooter?.let {
                if (it.isNotEmpty())
                    addFooterView(it)
            }
        }
    }

    private fun addHeaderView(header: CharSequence?) {
        // Only the very first view added gets the first-header layout. For example, take section A
        // with two rows, then section B with one row and a footer. They fill positions 0 to 5. A's
        // header uses the first layout, A's second row has no border, and B's header uses the
        // regular layout.
        val layout = if (bindPosition == 0) {
            R.layout.layout_agreement_review_subtitle_accent_first
        } else {
            R.layout.layout_agreement_review_subtitle_accent
        }

        (layoutInflater.inflate(layout, content, false) as TextView).apply {
            text = header
            content.addView(this, bindPosition++)
        }
    }

    private fun addFooterView(footer: CharSequence?) {
        (layoutInflater.inflate(R.layout.layout_agreement_review_caption, content, false) as TextView).apply {
            text = footer
            content.addView(this, bindPosition++)
        }
    }

    private fun addValueTextView(label: CharSequence, value: CharSequence, isLast: Boolean) {
        (layoutInflater.inflate(R.layout.layout_agreement_review_text_value, content, false) as TitleValueTextView).apply {
            setTitle(label)
            setValue(value)
            setBorderVisible(!isLast)

            content.addView(this, bindPosition++)
        }
    }

    private fun addTextView(text: CharSequence) {
        (layoutInflater.inflate(R.layout.layout_agreement_review_text_body1, content, false) as TextView).apply {
            this.text = text
            content.addView(this, bindPosition++)
        }
    }
}
