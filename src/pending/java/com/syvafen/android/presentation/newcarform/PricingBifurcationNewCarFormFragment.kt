package com.syvafen.android.presentation.newcarform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.syvafen.android.presentation.newcarform.pricing.smartpricing.UnderstandSmartPricingActivity
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.theme.CobaltTheme

class PricingBifurcationNewCarFormFragment : NewCarFormStepFragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = ComposeView(requireContext()).apply {
    setContent {
      CobaltTheme {
        PricingBifurcation(
          form?.subtitle,
          ActionType.ClickableAction.Override {
            sendAnalytics("pricing_bifurcation/hiw/clicked")
            startActivity(
              UnderstandSmartPricingActivity.create(requireContext(), false)
            )
          }
        )
      }
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    actionButton.setOnClickListener {
      // The primary button picks smart pricing and the secondary one picks variable pricing. Each
      // string is sent as the "pricing_type" value.
      moveNext("smart_pricing")
    }
    secondaryActionButton.setOnClickListener {
      moveNext("variable_pricing")
    }
  }

  private fun moveNext(selected: String) {
    // Shows loading before handing the choice to the form activity. If formActivity is null, no
    // step is sent.
    onLoadStart()
    formActivity?.moveNext(
      formStep, mapOf("pricing_type" to selected)
    )
  }

  companion object {
  }
}
