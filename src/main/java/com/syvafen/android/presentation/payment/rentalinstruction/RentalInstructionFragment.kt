/*
 * Shows the rental instructions carried in a PaymentResult after payment: a title, a subtitle, a
 * list of instruction items and one action button. The result is read in onCreate from the saved
 * state or the arguments built by createArgs. onViewCreated then fills the views from it and sets
 * the repository's reset-search flag. Pressing the button opens the action's URL through Router,
 * when there is one, and then finishes the host activity.
 */
package com.syvafen.android.presentation.payment.rentalinstruction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.PaymentResult
import com.syvafen.android.data.model.payment.RentalInstruction
import com.syvafen.android.data.repository.SearchRepository
import com.syvafen.android.presentation.BaseFragment
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router

class RentalInstructionFragment : BaseFragment() {

  val title by bind<TextView>(R.id.rental_instruction_title)
  val subtitle by bind<TextView>(R.id.rental_instruction_subtitle)
  val recyclerView by bind<RecyclerView>(R.id.list)
  val confirmButton by bind<Button>(R.id.rental_instruction_next)

  private var paymentResult: PaymentResult? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With the instance retained across configuration changes, paymentResult stays in memory and
    // onCreate does not run again for the same instance.
    retainInstance = true
    (savedInstanceState ?: requireArguments()).let {
      // Saved state wins over arguments, so after a process restart the value written by
      // onSaveInstanceState is used and the original arguments are not.
      paymentResult = it.getParcelable(PAYMENT_RESULT)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_payment_confirm, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    confirmButton.setOnClickListener { onButtonNextClick() }

    // A PaymentResult must be present and hold a rental instruction with a non-null instruction
    // list, or the non-null assertions here and in bindRentalInstruction throw.
    bindRentalInstruction(paymentResult!!.rentalInstruction)
    setResetSearch()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putParcelable(PAYMENT_RESULT, paymentResult)
    super.onSaveInstanceState(outState)
  }

  fun onButtonNextClick() {
    paymentResult!!.rentalInstruction!!.action.url?.let {
      Router.open(requireContext(), it)
    }
    // The activity finishes whether or not a URL was opened, so a missing action URL just closes
    // the screen.
    requireActivity().finish()
  }

  private fun setResetSearch() {
    SearchRepository(requireContext()).shouldResetSearch = true
  }

  private fun bindRentalInstruction(rentalInstruction: RentalInstruction?) {
    title.text = rentalInstruction!!.title
    subtitle.text = rentalInstruction.subtitle
    confirmButton.text = rentalInstruction.action.title
    recyclerView.setHasFixedSize(true)
    recyclerView.layoutManager = LinearLayoutManager(requireContext())
    // The activity is passed as the adapter's context, and the instruction list is handed over as
    // is.
    recyclerView.adapter = RentalInstructionAdapter(rentalInstruction.instructions!!, requireActivity())
  }

  companion object {

    private const val PAYMENT_RESULT = "RentalInstructionFragment.PAYMENT_RESULT"

    @JvmStatic
    fun createArgs(paymentResult: PaymentResult?): Bundle {
      // Pass the result of this method as the fragment's arguments, because onCreate reads
      // PAYMENT_RESULT from them when there is no saved state.
      return Bundle().apply {
        putParcelable(PAYMENT_RESULT, paymentResult)
      }
    }

  }
}
