package com.raltatia.cobalt.domain

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.model.SectionTextItem

/**
 * Shows the components of a section list as rows of a RecyclerView, each built by [factory]: a
 * section's header, its items, then its footer. A screen that filters its rows sets [filter].
 */
open class ComponentRecyclerAdapter(
    private val factory: ComponentViewFactory,
) : RecyclerView.Adapter<ComponentRecyclerAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private val rows = mutableListOf<ComponentItem>()

    /** The anchor of each row: the identifier of its section and its own. */
    private val anchors = mutableListOf<Pair<String?, String?>>()

    val items: List<ComponentItem> get() = rows

    /** The filter of the screen's search over these rows, kept here for it. */
    var filter: Filter? = null

    /**
     * Replaces the rows with the sections of [sectionList].
     */
    fun setItems(sectionList: SectionList) {
        rows.clear()
        anchors.clear()
        sectionList.sections.orEmpty().forEach { section ->
            fun add(item: ComponentItem) {
                rows += item
                anchors += section.identifier to item.identifier
            }
            section.header?.let { add(SectionTextItem(ComponentItem.Type.SECTION_HEADER, text = it)) }
            section.items.orEmpty().forEach { add(it) }
            section.footer?.let { add(SectionTextItem(ComponentItem.Type.SECTION_FOOTER, text = it)) }
        }
        notifyDataSetChanged()
    }

    fun addItems(items: List<ComponentItem>) {
        val start = rows.size
        rows += items
        items.forEach { anchors += null to it.identifier }
        notifyItemRangeInserted(start, items.size)
    }

    fun clear() {
        rows.clear()
        anchors.clear()
        notifyDataSetChanged()
    }

    /**
     * The first row of the section, or else the row of the item, whose identifier is [anchor]; null
     * when none has it.
     */
    fun findSectionOrItemPosition(anchor: String): Int? =
        anchors.indexOfFirst { it.first == anchor }.takeIf { it >= 0 }
            ?: anchors.indexOfFirst { it.second == anchor }.takeIf { it >= 0 }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = rows[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(factory.inflateView(ComponentItem.Type.values()[viewType], parent))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        factory.bindView(rows[position], holder.itemView)
    }
}
