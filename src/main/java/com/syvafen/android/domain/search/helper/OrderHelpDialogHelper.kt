package com.syvafen.android.domain.search.helper

import android.content.Context
import android.text.Html
import androidx.fragment.app.DialogFragment
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.OrderPicksResponse
import com.syvafen.android.data.model.order.OrderCar
import com.syvafen.android.fragment.dialog.OrderPicksHelpDialogFragment

/**
 * The help shown after a pick: on the first pick, the response's "pick more cars" text (its low
 * probability variant for a car of a bad probability level); on a later pick, the probability
 * warning for the car's level, only the first time a bad car joins good ones. No dialog without
 * a response, its meta's bad levels, or a text for the case.
 */
object OrderHelpDialogHelper {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun checkPickForHelpDialog(
        car: OrderCar,
        orderPicksResponse: OrderPicksResponse?,
        pickedCars: List<OrderCar>,
        context: Context
    ): DialogFragment? {
        val meta = orderPicksResponse?.meta ?: return null
        val badProbaLevels = meta.badProbaLevels ?: return null
        val popin = orderPicksResponse.helpPopin ?: return null
        val recommendedPicksCount = meta.recommendedPicksCount

        val isSinglePick = pickedCars.size == 1
        val isBadPick = badProbaLevels.contains(car.probaLevel)
        val isFirstBadPickAfterOtherPicks = !isSinglePick && isBadPick &&
            pickedCars.none { it != car && badProbaLevels.contains(it.probaLevel) }
        if (!isSinglePick && !isFirstBadPickAfterOtherPicks) return null

        val negativeActionTitle: String?
        val positiveActionTitle: String?
        val message: String?
        if (isSinglePick) {
            val pickMoreCars = popin.pickMoreCars ?: return null
            negativeActionTitle = context.getString(R.string.order_picks_help_popin_negative_action_title)
            positiveActionTitle = pickMoreCars.positiveActionTitle
            message = if (isBadPick) pickMoreCars.lowProbaTextHtml else pickMoreCars.textHtml
        } else {
            val probaWarning = popin.probaWarning ?: return null
            negativeActionTitle = null
            positiveActionTitle = probaWarning.positiveActionTitle
            message = probaWarning.textHtml?.get(car.probaLevel)
        }
        message ?: return null

        // The picked cars are shown with the warning, against the recommended count.
        val showPickedCars = isFirstBadPickAfterOtherPicks && recommendedPicksCount != null
        return OrderPicksHelpDialogFragment.create(
            popin.title,
            Html.fromHtml(message),
            positiveActionTitle?.let { Html.fromHtml(it) },
            negativeActionTitle,
            if (showPickedCars) pickedCars else null,
            recommendedPicksCount
        )
    }
}
