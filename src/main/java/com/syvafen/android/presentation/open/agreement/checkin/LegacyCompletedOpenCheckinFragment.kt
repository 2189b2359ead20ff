/*
 * Shows the confirmation screen after an open check-in by overriding hooks of
 * AbstractOpenAgreementFragment. It inflates the layout, slides the car image sideways with a
 * transition, and fills the rules group from the agreement's golden rules section. Views are
 * looked up lazily through bind delegates, so they are touched only from onViewCreated onward.
 * Each rule row shares one analytics callback that maps item codes to view paths.
 */
package com.syvafen.android.presentation.open.agreement.checkin

import android.graphics.Color
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.syvafen.android.R
import com.syvafen.android.data.model.common.items.BasicItem
import com.syvafen.android.data.model.open.agreement.OpenAgreement
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckin
import com.syvafen.android.presentation.common.BasicItemView
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.view.ext.bind

class LegacyCompletedOpenCheckinFragment : AbstractOpenAgreementFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With retainInstance off, the fragment is rebuilt along with its activity on configuration
    // changes.
    retainInstance = false
    Crashlytics.log("completed_open_checkin.")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.completed_open_checkin_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Runs after super.onViewCreated so the bound car view can be resolved from the inflated
    // layout.
    animateCar(carView)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Adds nothing to the agreement at this step and returns it unchanged.
   */
  override fun assemble(agreement: OpenAgreement): OpenAgreement {
    return agreement
  }

  override fun trackAnalyticsStepEvent(agreementId: Long) {
    AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/confirmation",
        agreementId)
  }

  override fun bindAgreement(agreement: OpenAgreement) {
    // If the check-in or its golden rules section is null, nothing is bound and the views keep
    // their layout text.
    agreement.checkin()?.goldenRulesSection()?.let {
      bindRules(it)
    }
  }

  private fun bindRules(goldenRulesSection: OpenAgreementCheckin.GoldenRulesSection) {
    titleView.text = goldenRulesSection.title()
    subTitleView.text = goldenRulesSection.subtitle()

    // Header and footer are only overwritten when present, and rows are added only when items is
    // non-null.
    goldenRulesSection.rulesSection()?.let {
      it.header?.let {
        headerView.text = it
      }

      it.footer?.let {
        footerView.text = it
      }

      // Each rule is inserted before the last child of the group
      it.items?.forEach {
        val itemView = BasicItemView(requireContext(), attrs = null, defStyleAttr = R.attr.disclosureStyleDefault)
        itemView.setItem(it)
        itemView.setIconBackgroundTint(Color.TRANSPARENT)
        itemView.analyticsCallback = analyticsCallback
        // Inserting at childCount - 1 keeps rules in order ahead of the group's last child: with 2
        // children, the first rule goes to index 1 and the next to index 2. On an empty group the
        // index is -1, which ViewGroup.addView treats as append.
        rulesViewGroup.addView(itemView, rulesViewGroup.childCount - 1)
      }
    }
  }

  private val analyticsCallback = object : BasicItemView.AnalyticsCallback {
    override fun onClick(basicItem: BasicItem) {
      // Only the four listed codes get a path; any other code passes null.
      AnalyticsUtils.sendViewWithObjectId(when (basicItem.code) {
        "accessories" -> "/agreement/open/checkin/confirmation/golden_rules/accessories"
        "cleanliness" -> "/agreement/open/checkin/confirmation/golden_rules/cleanliness"
        "fuel" -> "/agreement/open/checkin/confirmation/golden_rules/fuel"
        "punctuality" -> "/agreement/open/checkin/confirmation/golden_rules/punctuality"
        else -> null
      }, rentalId)
    }

    // A positive alert click sends no analytics.
    override fun onAlertPositiveClick(basicItem: BasicItem) {
    }

    override fun onAlertNegativeClick(basicItem: BasicItem) {
      // Only the fuel rule maps its negative alert click to a path; all other codes pass null.
      AnalyticsUtils.sendViewWithObjectId(when (basicItem.code) {
        "fuel" -> "/agreement/open/checkin/confirmation/golden_rules/fuel/fees"
        else -> null
      }, rentalId)
    }
  }

  private fun animateCar(car: View) {
    // Posting defers the constraint change until the view's queued work runs, rather than doing it
    // inside onViewCreated.
    car.post(object : Runnable {
      override fun run() {
        ConstraintSet().let {
          it.clone(constraintLayout)
          // A horizontal bias of 0.8 places the car 80% of the way across its horizontal
          // constraints.
          it.setHorizontalBias(R.id.car_image_view, 0.8F)
          it.applyTo(constraintLayout)
        }

        val transition = ChangeBounds()
        // The move starts after 200 ms, lasts 1000 ms and slows toward its end.
        transition.interpolator = DecelerateInterpolator(1.2F)
        transition.startDelay = 200
        transition.duration = 1000
        TransitionManager.beginDelayedTransition(constraintLayout, transition)
      }
    })
  }

  private val constraintLayout: ConstraintLayout by bind(R.id.open_checkin_root_view)
  private val rulesViewGroup: ViewGroup by bind(R.id.rules_view_group)
  private val titleView: TextView by bind(R.id.title_text_view)
  private val subTitleView: TextView by bind(R.id.subtitle_text_View)
  private val headerView: TextView by bind(R.id.rules_header_text_view)
  private val footerView: TextView by bind(R.id.rules_footer_text_view)
  private val carView: View by bind(R.id.car_image_view)
}
