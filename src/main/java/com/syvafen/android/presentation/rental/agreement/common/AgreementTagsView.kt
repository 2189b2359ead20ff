package com.syvafen.android.presentation.rental.agreement.common

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * A group of checkable chips, one per tag of an agreement step (cleanliness problems, damages,
 * charging problems); [selectedTags] holds the ticked ones. A chip shows its tag's text
 * (`toString()`).
 */
class AgreementTagsView<T : Any> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ChipGroup(context, attrs) {

    interface TagClickListener<T> {
        fun onTagClicked(tag: T, chip: Chip)
    }

    private var listener: TagClickListener<T>? = null

    /**
     * The ticked tags, in the order they were ticked.
     */
    val selectedTags: MutableSet<T> = LinkedHashSet()

    fun setListener(listener: TagClickListener<T>?) {
        this.listener = listener
    }

    /**
     * Shows one chip per tag, ticked when in [selected].
     */
    fun bind(tags: List<T>, selected: Set<T>) {
        removeAllViews()
        selectedTags.clear()
        selectedTags.addAll(selected.filter { it in tags })
        tags.forEach { tag ->
            val chip = Chip(context).apply {
                text = tag.toString()
                isCheckable = true
                isChecked = tag in selectedTags
            }
            chip.setOnClickListener {
                if (chip.isChecked) selectedTags.add(tag) else selectedTags.remove(tag)
                listener?.onTagClicked(tag, chip)
            }
            addView(chip)
        }
    }

    /**
     * Unticks every chip.
     */
    fun reset() {
        selectedTags.clear()
        for (i in 0 until childCount) {
            (getChildAt(i) as? Chip)?.isChecked = false
        }
    }
}
