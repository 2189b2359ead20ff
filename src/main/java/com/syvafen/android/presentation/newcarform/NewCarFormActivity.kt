/*
 * Hosts the multi-step new-car form on top of FormActivity, reading its starting point from intent
 * extras. A nonzero wizard id loads an existing wizard; an id of zero posts a new one built from
 * the creation flow and estimator values. moveNext then puts each step's values to the wizard, and
 * a 204 response ends the form by opening photo editing for the car. Every step view, resume,
 * finish and up-navigation is reported through sendAnalytic, whose values come from
 * getAnalyticValues.
 */
package com.syvafen.android.presentation.newcarform

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import com.syvafen.android.data.model.estimator.EstimatorValues
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.form.StepName
import com.syvafen.android.data.model.newcarform.NewCarFormBody
import com.syvafen.android.data.repository.NewCarFormRepository
import com.syvafen.android.presentation.car.CarPhotoEditActivity
import com.syvafen.android.presentation.common.form.FormActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.AdjustUtils
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber
import java.util.Locale
import retrofit2.Response

class NewCarFormActivity : FormActivity() {

  companion object {
    private const val KEY_CREATION_FLOW = "NewCarFormActivity.CREATION_FLOW"
    private const val KEY_RENTAL_ID = "NewCarFormActivity.CAR_WIZARD_ID"
    private const val KEY_ESTIMATOR_VALUES = "NewCarFormActivity.ESTIMATOR_VALUES"

    /**
     * Leaves the wizard id out, so onCreate reads it as 0 and loadInitForm posts a new wizard;
     * either argument may be null.
     */
    fun create(
      context: Context,
      creationFlow: NewCarFormRepository.CreationFlow?,
      estimatorValues: EstimatorValues?,
    ): Intent {
      return Intent(context, NewCarFormActivity::class.java).putExtras(
        bundleOf(
          KEY_CREATION_FLOW to creationFlow,
          KEY_ESTIMATOR_VALUES to estimatorValues,
        ),
      )
    }

    /**
     * Passes only the id, so creationFlow stays null and a successful load is reported as a
     * resumed form.
     */
    fun createWithCarWizardId(
      context: Context,
      carWizardId: Long,
    ): Intent {
      return Intent(context, NewCarFormActivity::class.java).putExtras(
        bundleOf(
          KEY_RENTAL_ID to carWizardId,
        ),
      )
    }
  }

  /**
   * These three are read once from the extras in onCreate and are not changed later in this class.
   */
  private var estimatorValues: EstimatorValues? = null
  private var creationFlow: NewCarFormRepository.CreationFlow? = null
  private var carWizardId: Long? = null
  /**
   * Read only by getAnalyticValues; a null or empty value leaves its key out of the analytics
   * values.
   */
  var trackingAppliedRecommendedPrices: Boolean? = null
  var trackingPricingFlowOrigin: String? = null
  var trackingPricingFlow: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The typed getters only exist from API 33; fall back to the deprecated ones if they fail
    creationFlow = intent.extras?.let { extras ->
      try {
        if (Build.VERSION.SDK_INT >= 33) {
          extras.getSerializable(KEY_CREATION_FLOW, NewCarFormRepository.CreationFlow::class.java)
        } else {
          @Suppress("DEPRECATION")
          extras.getSerializable(KEY_CREATION_FLOW) as? NewCarFormRepository.CreationFlow
        }
      } catch (e: Throwable) {
        Timber.e(e, "Error while trying to use new serializable method")
        @Suppress("DEPRECATION")
        extras.getSerializable(KEY_CREATION_FLOW) as? NewCarFormRepository.CreationFlow
      }
    }
    // Bundle.getLong returns 0 when the key is absent, so intents from create give 0 here, not
    // null.
    carWizardId = intent.extras?.getLong(KEY_RENTAL_ID)

    estimatorValues = intent.extras?.let { extras ->
      try {
        if (Build.VERSION.SDK_INT >= 33) {
          extras.getParcelable(KEY_ESTIMATOR_VALUES, EstimatorValues::class.java)
        } else {
          @Suppress("DEPRECATION")
          extras.getParcelable<Parcelable>(KEY_ESTIMATOR_VALUES) as? EstimatorValues
        }
      } catch (e: Throwable) {
        Timber.e(e, "Error while trying to use new getParcelable method")
        @Suppress("DEPRECATION")
        extras.getParcelable<Parcelable>(KEY_ESTIMATOR_VALUES) as? EstimatorValues
      }
    }
  }

  override fun loadInitForm() {
    errorView.visibility = View.GONE
    onStepLoadStart()
    // A nonzero id such as 42 fetches that wizard; an id of 0 falls to the else branch and creates
    // one.
    if (carWizardId == null || carWizardId != 0L) {
      val nonNullCarWizardId = carWizardId
      if (nonNullCarWizardId != null) {
        execute(
          context = this,
          doAsync = {
            NewCarFormRepository(this@NewCarFormActivity).getCarWizard(nonNullCarWizardId)
          },
          onSuccess = ::onSuccess,
          onError = ::onError,
        )
      }
    } else {
      execute(
        context = this,
        doAsync = {
          NewCarFormRepository(this@NewCarFormActivity).postCarWizard(
            creationFlow = creationFlow?.value,
            values = estimatorValues,
          )
        },
        onSuccess = ::onSuccess,
        onError = ::onError,
      )
    }
  }

  /**
   * creationFlow only comes from create's extras, so a non-null value marks a new form and null
   * marks a resumed one.
   */
  override fun onSuccess(formStep: FormStep) {
    super.onSuccess(formStep)

    if (creationFlow != null) {
      AnalyticsUtils.sendViewWithValues(
        "/car/new/start_form",
        getAnalyticValues(formStep),
      )
    } else {
      AnalyticsUtils.sendViewWithValues(
        "/car/new/resume_form",
        getAnalyticValues(formStep),
      )
    }
  }

  override fun moveNext(
    step: FormStep?,
    formValues: Map<String, Any?>,
  ) {
    // Each step's request carries the estimator values from the intent, along with the form
    // values.
    val formBody = NewCarFormBody(formValues, estimatorValues)

    // Without a car id or a step name the method returns without any request, so the form does not
    // advance.
    step?.objectIdentifier?.let { carId ->
      val stepName = step.stepName ?: return
      execute(
        context = this,
        doAsync = {
          NewCarFormRepository(this@NewCarFormActivity).putCarWizard(
            carId,
            stepName,
            formBody,
          )
        },
        onSuccess = ::onSuccessFragment,
        onError = ::onErrorFragment,
      )
    }
  }

  /**
   * Only a 204 is handled here: it marks the form as finished, so the success view is sent and
   * photo editing opens for the current step's car id. A missing id throws instead of starting the
   * activity.
   */
  override fun onResponse(response: Response<FormStep>) {
    if (response.code() == 204) {
      AnalyticsUtils.sendViewWithValues("/car/new/success", getAnalyticValues(formStep))
      startActivity(CarPhotoEditActivity.create(this, formStep?.objectIdentifier ?: throw IllegalArgumentException("carId is null")))
    }
  }

  // region Tracking
  override fun sendAnalytics(
    eventName: String,
    uid: String?,
    values: Map<String, Any?>?,
  ) {
    // Both overrides ignore uid and values; sendAnalytic rebuilds the values from the current
    // step.
    sendAnalytic(eventName = eventName)
  }

  override fun sendAnalytics(
    stepName: StepName,
    uid: String?,
    values: Map<String, Any?>?,
  ) {
    sendAnalytic(name = stepName)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val stepName = formStep?.stepName
    // Up navigation during a step is logged under that step's path with a "/postponed" suffix
    // before the base class handles it.
    if (item.itemId == android.R.id.home && stepName != null) {
      sendAnalytic(name = stepName, postponed = true)
    }
    return super.onOptionsItemSelected(item)
  }

  // endregion

  fun getAnalyticValues(
    step: FormStep? = formStep,
  ): HashMap<String, Any?> {
    // Locale.ENGLISH keeps the lowercasing independent of the device locale. When no creation flow
    // was passed, the step's own tracking parameter is used.
    val creationFlowName =
      creationFlow?.value?.lowercase(Locale.ENGLISH)
        ?: step?.trackingParameters?.get("selected_creation_flow")
    val values =
      hashMapOf<String, Any?>(
        "car_id" to step?.objectIdentifier,
      )
    if (!creationFlowName.isNullOrEmpty()) {
      values["selected_creation_flow"] = creationFlowName
    }
    if (!trackingPricingFlow.isNullOrEmpty()) {
      values["pricing_flow"] = trackingPricingFlow
    }
    if (!trackingPricingFlowOrigin.isNullOrEmpty()) {
      values["pricing_flow_origin"] = trackingPricingFlowOrigin
    }
    trackingAppliedRecommendedPrices?.let { values["applied_recommended_prices"] = it }
    // Merged last, so a step parameter with the same key, such as car_id or
    // selected_creation_flow, replaces the value set above.
    step?.trackingParameters?.let { values += it }
    return values
  }

  /**
   * step names: standard_parking_address, parking_type, model, registration, tos
   */
  private fun sendAnalytic(
    name: StepName? = null,
    eventName: String? = null,
    postponed: Boolean = false,
  ) {
    val lastEventName = name?.name() ?: eventName ?: Timber.e("sendAnalytic without stepName or eventName")
    // For example, name "model" with postponed true gives "/car/new/step/model/postponed".
    val path = "/car/new/step/$lastEventName${if (postponed) "/postponed" else ""}"

    AnalyticsUtils.sendViewWithValues(path, getAnalyticValues())

    // The Adjust event depends only on the step name. Calls made with just an eventName send none,
    // while a postponed call for a mapped step still sends its event.
    val adjustEvent =
      when (name?.name()) {
        "model" -> AdjustUtils.Event.LIST_CAR_BUTTON
        "registration" -> AdjustUtils.Event.NEW_CAR_FIRST_STEP_COMPLETED
        "standard_parking_address", "parking_type" -> AdjustUtils.Event.NEW_CAR_DETAILS_COMPLETED
        "tos" -> AdjustUtils.Event.NEW_CAR_SUCCESS
        else -> null
      }
    val adjustParams = mapOf("car_id" to formStep?.objectIdentifier.toString())

    if (adjustEvent != null) {
      AdjustUtils.sendEvent(adjustEvent, adjustParams)
    }
  }

  /**
   * Names of steps given to FormActivity through this override.
   */
  override val stepExcludedFromBackstack: Array<String> =
    arrayOf(
      "birth_date",
      "billing_address",
    )
}
