/*
 * Renders a list of chip items as Material chips inside an inflated chip group, hiding the whole
 * view when the list is empty. bindItems clears the old chips, then adds one chip per item in list
 * order and starts an asynchronous Picasso icon load for each item that has a URL. The icon shows
 * up later, when the target stored in the chip's tag receives the bitmap.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.items.ChipItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ChipGroupItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val chipGroup: ChipGroup by bind(R.id.chipGroup)

    init {
        inflate(context, R.layout.view_chip_group_item, this)
    }

    fun bindItems(items: List<ChipItem>) {
        // Clearing first makes a rebind replace the chips instead of appending to them; an empty
        // list leaves the group empty and the view GONE.
        chipGroup.removeAllViews()
        visibility = when {
            items.isEmpty() -> View.GONE
            else -> View.VISIBLE
        }

        for (item in items) {
            // Passing R.attr.chipStyle as the default style attribute gives each chip the themed
            // chip style.
            val chip = Chip(context, null, R.attr.chipStyle)
            chip.text = item.title
            loadDrawable(chip, item.iconUrl)

            chipGroup.addView(chip)
        }
    }

    /**
     * A null or empty URL skips loading entirely, so that chip has no icon.
     */
    private fun loadDrawable(chip: Chip, url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    val resources = context.resources
                    chip.chipIcon = BitmapDrawable(resources, bitmap)
                    // Once the icon is set, the tag is cleared so the chip no longer holds the
                    // target.
                    chip.setTag(R.id.coil_request, null)
                }

                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }

            }

            // Picasso only holds targets weakly, so the chip keeps a reference until the load ends
            chip.setTag(R.id.coil_request, target)
            Picasso.get().load(url)
                    .into(target)
        }
    }
}
