/*
 * Shows the final step of the order flow and tells the user how many picks the completed order
 * holds. The Order arrives in arguments built by createArgs and is read in onCreate, before
 * onViewCreated uses it for the plural description. Each start sends a screen view and an
 * order-success event keyed by the host activity's order id. Showing the view flags the search
 * repository so that the stored search is reset. As the last step it has no next step, and it
 * relabels the next button.
 */
package com.syvafen.android.presentation.order

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.order.OrderActivity
import com.syvafen.android.data.model.order.Order
import com.syvafen.android.data.repository.SearchRepository
import com.syvafen.android.fragment.order.AbstractOrderFragment
import com.syvafen.android.fragment.order.OrderStep
import com.syvafen.android.utils.AdjustUtils
import com.raltatia.timber.Timber
import rx.Single

class OrderCompletedFragment : AbstractOrderFragment() {

    private lateinit var order: Order
    private lateinit var descriptionTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the fragment, and the order read below, across configuration changes.
        retainInstance = true
        setHasOptionsMenu(true)

        val args = requireArguments()
        // On API 33 and above the typed getParcelable call is used. If it throws, the untyped call
        // is tried instead, and a missing or non-Order value ends in IllegalArgumentException.
        order = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable(ORDER, Order::class.java)
            } else {
                args.getParcelable<Parcelable>(ORDER) as? Order
            }
        } catch (throwable: Throwable) {
            Timber.e(
                throwable,
                "Error while trying to use new getParcelable method"
            )
            args.getParcelable<Parcelable>(ORDER) as? Order
        } ?: throw IllegalArgumentException(
            "Order is null"
        )
    }

    override fun onStart() {
        super.onStart()
        // Requires the host to be an OrderActivity, otherwise this cast throws.
        val activity = activity as OrderActivity<*>
        val data = mapOf("order_id" to activity.orderId.toString())
        sendAnalytics("/order/completed")
        AdjustUtils.sendEvent(AdjustUtils.Event.ORDER_SUCCESS, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        descriptionTextView = view.findViewById(R.id.order_completed_desc)

        setResetSearch()
        // The pick count chooses both the plural form and the number shown: 1 gives the singular
        // text, and 3 gives the plural text with 3 filled in.
        order.picks!!.size.also {
            descriptionTextView.text =
                resources.getQuantityString(
                    R.plurals.order_completed_description,
                    it,
                    it
                )
        }
    }

    private fun setResetSearch() {
        val searchRepository = SearchRepository(requireContext())
        searchRepository.shouldResetSearch = true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        supportActionBar.apply {
            setDisplayHomeAsUpEnabled(false)
            setTitle(R.string.order_completed_title)
            subtitle = null
        }
        setNextButtonText(R.string.order_completed_view_request_action)
    }

    /**
     * There is no next step, so this returns no Single to move on with.
     */
    override fun moveNext(): Single<OrderStep<*>>?  = null

    override fun isLast(): Boolean = true

    companion object {
        private const val ORDER = "OrderCompletedFragment.ORDER"

        @JvmStatic
        fun createArgs(order: Order): Bundle =
            bundleOf(ORDER to order)
    }

}
