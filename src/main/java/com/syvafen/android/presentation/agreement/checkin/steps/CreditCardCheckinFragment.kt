/*
 * Runs the credit card check step of check-in. The driver ticks two checkable rows, one for the
 * card digits and one for the cardholder name, and the step advances only once both are ticked.
 * bind copies the requirement's digits, name and current validity flags into the rows. assemble
 * writes the rows' checked states back into that same requirement object, and onMoveNext gates
 * navigation with an alert. The requirement held between bind and assemble is the shared state, so
 * bind must have received a non-null requirement before assemble runs.
 */
package com.syvafen.android.presentation.agreement.checkin.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements
import com.syvafen.android.data.model.agreement.checkin.requirements.CreditCardCheckinRequirement
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.view.CheckedTextView
import com.syvafen.android.view.CreditCardCheckedTextView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class CreditCardCheckinFragment : CheckinRequirementFragment() {

    /**
     * Null until bind runs, and stays null if the requirements carry no credit card entry;
     * assemble needs it non-null because it reads it through !!.
     */
    private var requirements: CreditCardCheckinRequirement? = null

    private val checkNumbers: CreditCardCheckedTextView by bind(R.id.checkin_credit_card_numbers)
    private val checkName: CheckedTextView by bind(R.id.checkin_credit_card_name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_checkin_credit_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both rows share this listener: it flips the clicked row's checked state, then notifies
        // the base fragment through onRequirementChange.
        val checkClickListener = View.OnClickListener {
            (it as? CheckedTextView)?.run { isChecked = !isChecked }
            onRequirementChange()
        }
        checkName.setOnClickListener(checkClickListener)
        checkNumbers.setOnClickListener(checkClickListener)
    }

    override fun bind(checkinRequirements: CheckinRequirements) {
        requirements = checkinRequirements.creditCardCheckinRequirement
        requirements?.let {

            checkNumbers.setFirst6Digits(it.first6Digits)
            checkNumbers.setLast2Digits(it.last2Digits)
            checkNumbers.isChecked = it.isNumberValid

            checkName.text = it.fullName
            checkName.isChecked = it.isNameValid
        }
    }

    override fun onFocus() {
        super.onFocus()

        AnalyticsUtils.sendViewWithObjectId(
            "/agreement/mobile/checkin/credit_card_check", rentalId)
    }

    override fun assemble(checkinRequirements: CheckinRequirements): CheckinRequirements {
        with(requirements!!) {
            isNumberValid = checkNumbers.isChecked
            isNameValid = checkName.isChecked
            checkinRequirements.creditCardCheckinRequirement = this
            return checkinRequirements
        }
    }

    override fun onMoveNext(): Boolean {
        when {
            isValid() -> return true
        }

        // Reached only when at least one row is unchecked. The alert's single OK button has no
        // action, and returning false keeps the flow on this step.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.credit_card_check_missing_alert_title)
            .setMessage(R.string.credit_card_check_missing_alert_message)
            .setPositiveButton(R.string.shared_ok, null)
            .show()

        return false
    }

    private fun isValid(): Boolean =
        checkNumbers.isChecked && checkName.isChecked
}
