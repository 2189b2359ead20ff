/*
 * Turns a HighlightsItem into chips, one per highlight, each with a title and an icon that Picasso
 * loads from a URL. setItem rebuilds the group from scratch, and loadDrawable ties each pending
 * image load to its chip.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.core.view.isVisible

import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.HighlightsItem
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ChipGroupItemView(context: Context, attrs: AttributeSet?) :
    ChipGroup(context, attrs), ComponentView<HighlightsItem> {

    override fun setItem(item: HighlightsItem) {
        val items = item.highlights

        // Removing the old chips first keeps repeated setItem calls from stacking highlights. An
        // empty list leaves the group empty and hidden.
        removeAllViews()
        isVisible = items.isNotEmpty()
        items.forEach {
            val chip = Chip(context, null, R.attr.chipItemViewStyle).apply {
                text = it.title
                loadDrawable(this, it.iconUrl)
            }

            addView(chip)
        }
    }

    companion object {
        fun loadDrawable(chip: Chip, url: String?) {
            // A null or empty URL leaves the chip without an icon.
            if (url.isNullOrEmpty()) {
                return
            }

            // Make sure no targets are garbage collected
            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    chip.chipIcon = BitmapDrawable(chip.context.resources, bitmap)
                    // The icon is shown only once a bitmap arrives, so a chip whose load fails
                    // stays text-only.
                    chip.isChipIconVisible = true
                    // This drops the chip's reference once the bitmap is set, so the target can
                    // then be collected.
                    chip.setTag(R.id.cobalt_picasso_target, null)
                }

                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {}

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            }.also {
                // Picasso keeps Target objects only weakly, so this tag gives the target a strong
                // reference held by the chip while the load is pending.
                chip.setTag(R.id.cobalt_picasso_target, it)
            }

            Picasso.get()
                .load(url)
                .into(target)
        }
    }
}
