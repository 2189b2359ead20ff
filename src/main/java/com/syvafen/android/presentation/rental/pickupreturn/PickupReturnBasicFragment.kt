/*
 * Shows one BasicBigInfoCard as an illustration, a title, body text and a note, taking the card
 * and a rental id from its arguments. create stores both in a bundle, and onViewCreated reads them
 * back and fills the views. The text and note are hidden when they carry nothing.
 */
package com.syvafen.android.presentation.rental.pickupreturn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.model.BasicBigInfoCard
import com.raltatia.cobalt.presentation.view.BasicView
import com.raltatia.cobalt.presentation.view.NoteView
import com.raltatia.cobalt.presentation.view.SectionTextView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.loadUrlOrHide
import com.raltatia.cobalt.presentation.view.ext.setItemOrHide
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.timber.Timber
import kotlin.properties.Delegates

class PickupReturnBasicFragment: Fragment() {
    companion object {
        private const val ITEM = "PickupReturnBigInfoCardBasicBottomSheetFragment.ITEM"
        private const val RENTAL_ID = "PickupReturnBigInfoCardBasicBottomSheetFragment.RENTAL_ID"

        /**
         * The card goes into the bundle as a Parcelable, which is how onViewCreated reads it back.
         */
        fun create(item: BasicBigInfoCard, rentalId: Long) = PickupReturnBasicFragment().apply {
            arguments = bundleOf(
                ITEM to item,
                RENTAL_ID to rentalId
            )
        }
    }

    private val imageView: ImageView by bind(R.id.pickup_return_basic_image)
    private val titleView: SectionTextView by bind(R.id.pickup_return_basic_title)
    private val textView: BasicView by bind(R.id.pickup_return_basic_text)
    private val noteView: NoteView by bind(R.id.pickup_return_basic_note)
    /**
     * Delegates.notNull throws IllegalStateException if this is read before onViewCreated assigns
     * it.
     */
    private var rentalId by Delegates.notNull<Long>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pickup_return_basic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("showing PickupReturnBasicFragment")

        val args = requireArguments()

        // The card is required, and arguments without it make !! throw NullPointerException.
        // getLong returns 0 when the id is absent.
        val item = args.getParcelable<BasicBigInfoCard>(ITEM)!!
        rentalId = args.getLong(RENTAL_ID)

        setImage(item)
        titleView.text = item.title
        textView.setText(item.text)
        // Both null and empty text hide the view, so an empty body takes no space.
        textView.visibility = if (item.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // With URLs clickable and text selectable, links in the body can be opened and its text
        // can be copied.
        textView.setUrlsClickable(true)
        textView.setTextSelectable(true)
        noteView.setItemOrHide(item.note)
    }

    /**
     * A bundled resource id wins over a URL: when both are set, only the resource is shown. With
     * neither, or only a blank URL, the image view keeps whatever the layout inflated.
     */
    private fun setImage(item: BasicBigInfoCard) {
        val illustrationResId = item.illustrationResId
        if (illustrationResId != null) {
            imageView.setImageResource(illustrationResId)
        } else {
            val illustrationUrl = item.illustrationUrl
            if (illustrationUrl != null && illustrationUrl.isNotBlank()) {
                imageView.loadUrlOrHide(item.illustrationUrl)
            }
        }
    }
}
