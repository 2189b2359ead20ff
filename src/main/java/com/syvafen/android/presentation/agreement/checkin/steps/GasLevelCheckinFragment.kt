/*
 * Runs the fuel level step of check-in with a gauge view. bind turns the stored level into a gauge
 * position, and falls back to an empty requirement when none is present. assemble converts the
 * gauge reading back into a whole-number level on that same requirement object. bind must run
 * before assemble, because assemble reads the requirement through !!.
 */
package com.syvafen.android.presentation.agreement.checkin.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements
import com.syvafen.android.data.model.agreement.checkin.requirements.GasCheckinRequirements
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.view.GasGaugeView
import com.raltatia.cobalt.presentation.view.ext.bind
import kotlin.math.roundToInt

class GasLevelCheckinFragment : CheckinRequirementFragment() {

    private var requirements: GasCheckinRequirements? = null

    private val isValid = true

    val gasGaugeView: GasGaugeView by bind(R.id.check_gas_level)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_checkin_gas_level, container, false)

    override fun bind(checkinRequirements: CheckinRequirements) {
        requirements = checkinRequirements.gasCheckinRequirements ?: GasCheckinRequirements.empty()
        if (requirements!!.isValid()) {
            // Treats the level as a percentage, so a level of 75 becomes gauge position 0.75.
            gasGaugeView.position = (requirements!!.level).toFloat() / 100f
        } else {
            // When the level is not valid, the gauge starts at its maximum.
            gasGaugeView.position = gasGaugeView.max
        }
    }

    override fun onFocus() {
        super.onFocus()

        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/gas_level", rentalId)
    }

    override fun assemble(checkinRequirements: CheckinRequirements): CheckinRequirements {
        // Rounds to the nearest integer, so a fraction of 0.374 becomes 37.4 and is stored as
        // level 37.
        requirements!!.level = (gasGaugeView.positionFraction * 100f).roundToInt()
        checkinRequirements.gasCheckinRequirements = requirements
        return checkinRequirements
    }

    override fun onMoveNext(): Boolean {
        when {
            // isValid is fixed at true, so this branch always returns and the step always lets the
            // flow advance.
            isValid -> return true
        }

        return false
    }
}
